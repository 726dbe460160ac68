/*
 * The application object, kept as a static singleton that onCreate fills in. onCreate restores the
 * stored guest and login user ids and starts tracking the current activity. It then starts
 * analytics, crash reporting and ads, and reads the language and theme choice. Last, it
 * initializes the extractor, download and blur libraries and a process lifecycle observer.
 * getTheme and getThemeContext build on the stored locale and theme flag. The playlist version is
 * kept in preferences under a separate key for guests and for logged-in users, and writes are held
 * back until that user's playlist has been recovered.
 */
package com.prinodor.freemusic.mp3downloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.arialyy.aria.core.Aria;
import com.facebook.ads.AudienceNetworkAds;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.prinodor.freemusic.mp3downloader.api.RetrofitClient;
import com.prinodor.freemusic.mp3downloader.db.AppDatabase;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.extract.DownloaderImpl;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.my.MyApplicationObserver;
import com.prinodor.freemusic.mp3downloader.utils.CommonUtil;
import com.prinodor.freemusic.mp3downloader.utils.DeviceUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.alterac.blurkit.BlurKit;

import java.util.Locale;

import org.schabi.newpipe.extractor.NewPipe;

public class BasicApp extends Application {
    /**
     * Set in onCreate; null until then.
     */
    public static BasicApp sInstance;
    public static String sAppId = "";
    private String mDeviceId = "";
    /**游客身份时的userId*/
    public static String sGuestUserId = "-1";
    public static String sLoginUserId = "";
    public static boolean sIsOpenFloatingWindow = false;
    public static boolean sShowUpdateRedPoint = false;
    /**
     * -1 means no version is stored; each getPlaylistVersion call overwrites this from
     * preferences, and setPlaylistVersion checks it.
     */
    private int mPlaylistVersion = -1;
    public static String sVersionName = "";

    /**
     * Both this and mIsDarkTheme are filled by initConfig from the sp_config preferences.
     */
    public Locale mLocale;
    public boolean mIsDarkTheme;

    public Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized BasicApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sAppId = getPackageName();

        // Must come before every other PrefsUtils call here, since the user ids below are read
        // through it.
        PrefsUtils.initPrefs(this);

        sGuestUserId = PrefsUtils.getString("key_guest_user_id", "-1");
        sLoginUserId = PrefsUtils.getString("key_login_user_id", "");

        // Registered in onCreate, which runs before any activity is created, so the first activity
        // is tracked too.
        initGlobeActivity();
        initAd();
        // Sets mLocale and mIsDarkTheme, which getThemeId and getThemeContext read later.
        initConfig();

        NewPipe.init(DownloaderImpl.init(null));
        Aria.init(this);
        BlurKit.init(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new MyApplicationObserver(this));
    }

    public int getThemeId() {
        return mIsDarkTheme ? R.style.NightTheme : R.style.LightTheme;
    }

    @Override
    public Resources.Theme getTheme() {
        // Passing true to applyStyle overrides attributes already set in the theme, so the chosen
        // light or dark style takes effect on every call.
        final Resources.Theme theme = super.getTheme();
        theme.applyStyle(getThemeId(), true);
        return theme;
    }

    /**
     * @return 带有当前语言与主题的Context
     */
    public Context getThemeContext() {
        // Puts the locale chosen in initConfig on the configuration, builds a context from it,
        // then wraps that context with the current theme.
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(mLocale);
        Context newContext = createConfigurationContext(configuration);
        return new ContextThemeWrapper(newContext, getThemeId());
    }

    public AppDatabase getDatabase() {
        return AppDatabase.getInstance(this);
    }

    public DataRepository getRepository() {
        return DataRepository.getInstance(getDatabase(), RetrofitClient.getInstance().getAPIService());
    }

    public String getDeviceId_2() {
        // The id is worked out on first use, or again while it is blank, from whether storage
        // permission is granted. Once it is non-blank, the cached value is returned even if the
        // permission changes later.
        if (mDeviceId == null || mDeviceId.trim().isEmpty()) {
            boolean hasStoragePermission = DownloadUtils.hasExternalStoragePermission(this);
            mDeviceId = DeviceUtils.getDeviceId(this, hasStoragePermission);
        }
        return mDeviceId;
    }

    public int getPlaylistVersion() {
        // An empty login id selects the guest key, otherwise the login-user key; both default to
        // -1.
        if (sLoginUserId.isEmpty()) {
            mPlaylistVersion = PrefsUtils.getInt("key_playlist_version", -1);
        } else {
            mPlaylistVersion = PrefsUtils.getInt("key_login_user_playlist_version", -1);
        }
        System.out.println("---- 当前本地歌单版本号：" + mPlaylistVersion);
        return mPlaylistVersion;
    }

    public void setPlaylistVersion(int playlistVersion) {
        if (sLoginUserId.isEmpty()) {
            // A guest write is dropped while the last value read is -1 and the guest playlist is
            // not marked recovered. Example: a read of -1 with the flag false means
            // setPlaylistVersion(0) stores nothing; with the flag true, 0 is stored.
            if (mPlaylistVersion == -1 && !PrefsUtils.getBoolean("key_guest_has_recovered_playlist", false)) {
                return;
            }
            System.out.println("---- 本地歌单版本号更改为：" + playlistVersion);
            mPlaylistVersion = playlistVersion;
            PrefsUtils.putInt("key_playlist_version", playlistVersion);
        } else {
            // Same guard for a logged-in user, using that user's own recovered flag and version
            // key.
            if (mPlaylistVersion == -1 && !PrefsUtils.getBoolean("key_login_user_has_recovered_playlist", false)) {
                return;
            }
            System.out.println("---- 本地歌单版本号更改为：" + playlistVersion);
            mPlaylistVersion = playlistVersion;
            PrefsUtils.putInt("key_login_user_playlist_version", playlistVersion);
        }
    }

    public void playlistVersionPlusOne() {
        // Works from the stored value of the current user: a stored 5 stores 6, while -1 on an
        // unrecovered playlist stores nothing.
        setPlaylistVersion(getPlaylistVersion() + 1);
    }

    private AppConfig mAppConfig;

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    public void setAppConfig(AppConfig config) {
        // The field is assigned before the config is read, so a null config leaves mAppConfig null
        // and then throws at the next line.
        mAppConfig = config;
        PrefsUtils.putBoolean("key_last_config_downloadable", config.isDownloadable());
        PrefsUtils.putBoolean("key_last_config_bb_enable", config.isBb_enable());
    }

    private void initAd() {
        // Starts analytics and crash reporting, then initializes the ad SDK.
        AppCenter.start(this, "YOUR_APPCENTER_APP_SECRET", Analytics.class, Crashes.class);
        AudienceNetworkAds.initialize(this);
    }

    private void initConfig() {
        SharedPreferences sharedPreferences = getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        String lang = sharedPreferences.getString("key_language", "");
        // "en", "ja", "zh" and "zh_TW" map to fixed locales. The empty default and any other code,
        // such as "fr", fall back to the system locale.
        switch (lang) {
            case "en":
                mLocale = Locale.ENGLISH;
                break;
            case "ja":
                mLocale = Locale.JAPANESE;
                break;
            case "zh":
                mLocale = Locale.CHINESE;
                break;
            case "zh_TW":
                mLocale = Locale.TRADITIONAL_CHINESE;
                break;
            default:
                mLocale = CommonUtil.getSystemLocale();
                break;
        }
        // With no stored value the light theme is used.
        mIsDarkTheme = sharedPreferences.getBoolean("key_dark_theme", false);
    }

    private void initGlobeActivity() {
        // Creating, starting or resuming an activity sets mCurrentActivity; it is cleared when
        // that activity is destroyed.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is the tracked one. Example: after A and
                // then B is resumed, destroying A leaves B tracked.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }
        });
    }

    /**
     * Null before any activity is created and after the tracked one is destroyed. Pausing and
     * stopping don't change it, so it can refer to a stopped activity.
     */
    private Activity mCurrentActivity;

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
}
