/*
 * Hosts the app's main screen: a four-page pager (FM, discovery, playlist, user) tied to an icon
 * tab bar, plus startup dialogs, an interstitial ad and home-slideshow control. onCreate starts
 * the ad load, builds the pager and tabs, reads the floating-window setting, runs the
 * once-per-process update check and may show the download guide. Lifecycle callbacks drive the
 * rest: onStart tries to show the ad, onResume and onPause post slideshow start and stop events
 * over EventBus, and back press sends the task to the home screen. Static fields share the ad and
 * liveness state with other code.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.AdUtils;
import com.prinodor.freemusic.mp3downloader.adapters.TitleTabFragmentAdapter;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.fragments.FMFragment;
import com.prinodor.freemusic.mp3downloader.fragments.HomeFragment;
import com.prinodor.freemusic.mp3downloader.fragments.PlaylistFragment;
import com.prinodor.freemusic.mp3downloader.fragments.UserFragment;
import com.prinodor.freemusic.mp3downloader.my.MyRoundedCornersTransformation;
import com.prinodor.freemusic.mp3downloader.utils.DeviceUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.ImageTextTabLayoutUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.UpdateVersionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends SearchToolBarActivity {
    /**
     * Static, so the update check runs only once per process even if the activity is recreated.
     */
    private static boolean sCheckNewVersion = true;
    public static boolean sIsAdOpened;
    /**
     * Static, so the ad interval spans activity instances; the initial -1 makes the first interval
     * huge, letting the first loaded ad show.
     */
    public static long sLastShowAdTime = -1;
    /**
     * Minutes between interstitials; showAd turns it into 10 * 60 * 1000 = 600000 ms.
     */
    private static final int AD_INTERVAL = 10;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private InterstitialAd mInterstitialAd;
    private static final int MAX_RETRY_COUNT = 1;
    /**
     * Only ever incremented in the shown code, so each activity instance retries a failed load at
     * most MAX_RETRY_COUNT (one) time.
     */
    private int mRetryCount = 0;
    /**
     * Set true in onCreate and false in onDestroy.
     */
    public static boolean sIsAlive;


    /**
     * loadAd runs before the layout is set so the ad request starts as early as possible; onStart
     * can only show it once loading has finished.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sIsAlive = true;
        loadAd();
        setContentView(R.layout.activity_main);
        initComponent();
        initConfig();
        checkNewVersion();
        showDownloadGuide();
    }

    private void showImportDataDialog() {
        try {
            if (!DownloadUtils.hasExternalStoragePermission(this)) {
                return;
            }
            if (!DownloadPermissionUtils.hasBbPermission()) {
                return;
            }
            // check if the old version of the app has been installed, show import data dialog if installed.
            PackageManager packageManager = getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is absent, so the
            // dialog code below is reached only when that package is installed.
            packageManager.getPackageInfo("com.freemusic.himusic.light", 0);
            boolean isFirstUse = PrefsUtils.getBoolean("key_first_use", true);
            if (isFirstUse) {
                new BaseAlertDialogBuilder(this)
                        .setMessage("这是一个全新的应用，是否需要导入旧的Hi Music数据？")
                        .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

                        })
                        .setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                            NavigationHelper.openCommonActivity(this, CommonActivity.FLAG_MERGE_DATA);
                        }).show();
                // The flag is cleared as soon as the dialog is shown, whichever button is chosen,
                // so it appears at most once.
                PrefsUtils.putBoolean("key_first_use", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void initComponent() {
        super.initComponent();
        mTabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.homeViewPager);
        // With four pages the farthest neighbour is three away, so a limit of 4 keeps every
        // fragment alive instead of recreating it on swipe.
        mViewPager.setOffscreenPageLimit(4);
        // Must run before initMainTabLayout: the custom tab views are created here, and without
        // them getCustomView returns null and the requireNonNull calls there throw.
        initViewPager();
        initMainTabLayout();
    }

    private void initMainTabLayout() {
        // Tapping the tab that is already selected posts a scroll-to-top event for that page;
        // otherwise the tab is just selected. The fourth tab gets no such listener.
        Objects.requireNonNull(Objects.requireNonNull(mTabLayout.getTabAt(0)).getCustomView()).setOnClickListener(view -> {
            int currentPos = mTabLayout.getSelectedTabPosition();
            if (currentPos == 0) {
                EventBus.getDefault().post(new MessageEvent("mp3_page_scroll_top"));
            }
            Objects.requireNonNull(mTabLayout.getTabAt(0)).select();
        });

        Objects.requireNonNull(Objects.requireNonNull(mTabLayout.getTabAt(1)).getCustomView()).setOnClickListener(view -> {
            int currentPos = mTabLayout.getSelectedTabPosition();
            if (currentPos == 1) {
                EventBus.getDefault().post(new MessageEvent("homepage_scroll_top"));
            }
            Objects.requireNonNull(mTabLayout.getTabAt(1)).select();
        });

        Objects.requireNonNull(Objects.requireNonNull(mTabLayout.getTabAt(2)).getCustomView()).setOnClickListener(view -> {
            int currentPos = mTabLayout.getSelectedTabPosition();
            if (currentPos == 2) {
                EventBus.getDefault().post(new MessageEvent("playlist_scroll_top"));
            }
            Objects.requireNonNull(mTabLayout.getTabAt(2)).select();
        });
    }

    private void initViewPager() {
        // The title, fragment and icon lists are matched by index, so an entry added to one must
        // be added at the same position in the others.
        List<String> titleList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        titleList.add("FM");
        titleList.add(getString(R.string.discovery));
        titleList.add(getString(R.string.player_playlist));
        titleList.add(getString(R.string.user));
        fragmentList.add(new FMFragment());
        fragmentList.add(new HomeFragment());
        fragmentList.add(new PlaylistFragment());
        fragmentList.add(new UserFragment());
        List<Drawable> iconList = new ArrayList<>();
        iconList.add(getDrawable(R.drawable.ic_fm));
        iconList.add(getDrawable(R.drawable.ic_icon_discover));
        iconList.add(getDrawable(R.drawable.ic_icon_playlist));
        iconList.add(getDrawable(R.drawable.ic_icon_my));
        // Opens on discovery (1) when hasBbPermission is true, otherwise on FM (0).
        int defPage = DownloadPermissionUtils.hasBbPermission() ? 1 : 0;
        TitleTabFragmentAdapter adapter = new TitleTabFragmentAdapter(getSupportFragmentManager(), titleList, fragmentList);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Replaces the tab views that setupWithViewPager created, so it has to come after that
        // call.
        ImageTextTabLayoutUtils.setCustomTab(this, mTabLayout, titleList, iconList, defPage);
        mViewPager.setCurrentItem(defPage);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The slideshow is on the discovery page (1), whichever page the app opened on.
                if (position == 1) {
                    slideshowStart();
                } else {
                    slideshowStop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initConfig() {
        getLocalConfig();
    }

    private void checkNewVersion() {
        if (sCheckNewVersion) {
            // The flag is cleared after the call whatever it decides, so the check is not retried
            // later in the same process.
            UpdateVersionUtils.shouldShowUpdateVersionDialog(this);
            sCheckNewVersion = false;
        }
    }

    private void showDownloadGuide() {
        // Without download permission the guide is never shown.
        if (!DownloadPermissionUtils.hasDownloadPermission()) {
            // not have download permission
            return;
        }
        if (PrefsUtils.getBoolean("key_download_guide", true)) {
            // The dialog cannot be cancelled, so the OK button is the only way to close it, and
            // only that button clears key_download_guide; closing the app another way shows the
            // guide again next time.
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.TransparentDialog).create();
            View view = View.inflate(this, R.layout.dialog_guide, null);
            ImageView imageView = view.findViewById(R.id.imageView);
            Picasso.get().load(R.drawable.download_guide).transform(new MyRoundedCornersTransformation()).into(imageView);
            view.findViewById(R.id.ok).setOnClickListener(v -> {
                PrefsUtils.putBoolean("key_download_guide", false);
                dialog.dismiss();
            });
            dialog.setView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void getLocalConfig() {
        // When download permission is present, the stored key_floating_window preference in
        // sp_config decides the global floating-window flag.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            boolean defaultVal = !DownloadPermissionUtils.hasDownloadPermission();
            SharedPreferences sharedPreferences = getSharedPreferences("sp_config", MODE_PRIVATE);
            BasicApp.sIsOpenFloatingWindow = sharedPreferences.getBoolean("key_floating_window", defaultVal);
        } else {
            // if has not download permission, open floating window always.
            BasicApp.sIsOpenFloatingWindow = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        slideshowStop();
    }

    @Override
    protected void onStart() {
        // Called before super.onStart so the ad attempt happens on each return to the foreground,
        // subject to the interval in showAd.
        showAd();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        initLanguage_7();
        // Posts only when the discovery page is current; see slideshowStart.
        slideshowStart();
    }


    @Override
    protected void onDestroy() {
        sIsAlive = false;
        // Releases the interstitial so it is not held after the activity is gone.
        destroyAd();
        super.onDestroy();
    }

    private void destroyAd() {
        if (mInterstitialAd == null) {
            return;
        }
        mInterstitialAd.destroy();
        mInterstitialAd = null;
    }

    /**
     * Checks run cheapest first: interval elapsed, ads not removed, ad loaded. For example, an ad
     * dismissed at time T is next allowed at T + 600000 ms. An invalidated ad is replaced by a new
     * load instead of being shown.
     */
    private void showAd() {
        long curTime = System.currentTimeMillis();
        long timeInterval = curTime - sLastShowAdTime;
        boolean isShowAd = timeInterval >= AD_INTERVAL * 60 * 1000L;
        if (!isShowAd) {
            return;
        }
        boolean isRemoveAd = AdUtils.removeAd();
        if (isRemoveAd) {
            return;
        }
        if (mInterstitialAd==null||!mInterstitialAd.isAdLoaded()) {
            return;
        }
        if (mInterstitialAd.isAdInvalidated()) {
            loadAd();
        } else {
            mInterstitialAd.show();
        }
    }

    private void loadAd() {
        // Any previous ad object is destroyed first, so only one interstitial exists per activity.
        destroyAd();
        mInterstitialAd = new InterstitialAd(this, AdUtils.AD_INTERSTITIAL);
        AdSettings.addTestDevice("TEST_DEVICE_ID_1");
        AdSettings.addTestDevice("TEST_DEVICE_ID_2");
        InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = mInterstitialAd.buildLoadAdConfig()
                .withAdListener(new AbstractAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // interstitial ad opened.
                        sIsAdOpened = true;
                        // Other components learn about the ad through this broadcast and the
                        // sIsAdOpened flag.
                        sendBroadcast(new Intent("msg_ad_opened"));
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // interstitial ad closed.
                        sIsAdOpened = false;
                        // The interval is measured from dismissal, not from display, and a fresh
                        // ad is loaded because a shown interstitial is not reused.
                        sLastShowAdTime = System.currentTimeMillis();
                        loadAd();
                        sendBroadcast(new Intent("msg_ad_closed"));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        System.out.println("---- ad failed: " + adError.getErrorMessage());
                        // ad error callback.
                        if (mRetryCount < MAX_RETRY_COUNT && DeviceUtils.isNetworkAvailable()) {
                            loadAd();
                            mRetryCount++;
                        }
                    }
                })
                .build();
        mInterstitialAd.loadAd(interstitialLoadAdConfig);
    }

    private void slideshowStart() {
        // Start is posted only while the discovery page (1) is current; stop is posted from any
        // page.
        if (mViewPager.getCurrentItem() == 1) {
            EventBus.getDefault().post(new MessageEvent("homepage_slideshow_start"));
        }
    }

    private void slideshowStop() {
        EventBus.getDefault().post(new MessageEvent("homepage_slideshow_stop"));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity is not finished; the app is sent to
        // the background by launching the home screen, after a broadcast asking for the mini mode.
        sendBroadcast(new Intent("msg_switch_mini"));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
