/*
 * Runs the app's launch sequence: it counts the launch, starts loading an interstitial ad and asks
 * for storage write permission. Whatever the permission outcome, it then runs guest registration
 * if needed, the remote config and an optional update config in turn, and finally moves to
 * MainActivity. Each network step observes on the main thread and is bound to this activity's
 * lifecycle through AutoDispose, and any failure opens a retry/offline dialog. Once config is
 * ready, showAdPre arms a timer, so the main screen opens either with the interstitial as soon as
 * it is ready or without it when the delay runs out. onStop and onResume pause and rearm that
 * timer from the time it had left.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.AdUtils;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.models.AppVersion;
import com.prinodor.freemusic.mp3downloader.models.UpdateConfig;
import com.prinodor.freemusic.mp3downloader.my.MyApplicationObserver;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.RatingUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code passed to requestPermissions and compared again in onPermissionsGranted and
     * onPermissionsDenied; it only has to match between those places.
     */
    static final int WRITE_EXTERNAL_STORAGE = 0;

    /**
     * Milliseconds to wait for the interstitial before the timer opens the main screen without it.
     */
    private static final long AD_DELAY_TIME = 3000;

    private AppVersion mAppVersion;
    private InterstitialAd mInterstitialAd;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private boolean mHasWritePermission = false;
    /**
     * Set when the ad is shown from showAdPre or onResume, so neither path shows it a second time;
     * the timer path does not set it.
     */
    private boolean mHasShowAd = false;
    /**
     * Becomes true only in showAdPre, after config loading has finished, so onStop and onResume
     * leave the timer alone while the network steps are still running.
     */
    private boolean mShouldShowAd = false;
    /**
     * Milliseconds the timer had left when onStop paused it; -1 means it was never paused, so
     * onResume starts a full delay.
     */
    private long mRemainingTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RatingUtils.countLaunch();
        // Ad loading starts before the permission request and the network calls, so the
        // interstitial can load during all of them.
        loadAd();
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        // Below Android M, permissions are granted at install time, so the runtime request is
        // skipped; it is also skipped when the permission is already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The result arrives in onRequestPermissionsResult, which hands it to EasyPermissions,
            // which then calls onPermissionsGranted or onPermissionsDenied.
            requestPermissions(perms, WRITE_EXTERNAL_STORAGE);
        } else {
            mHasWritePermission = true;
            getConfig();
        }
    }

    private void getConfig() {
        // Read here because register sends this version and stores its version code after success.
        mAppVersion = AppVersionUtils.getAppVersion(this);
        if (DownloadPermissionUtils.shouldRegister()) {
            register();
        } else {
            remoteConfig();
        }
    }

    public void register() {
        // On success, stores the guest id (in prefs and in BasicApp.sGuestUserId), the favorite
        // playlist id and the registered version code, marks the first request as done, and
        // continues to remoteConfig; any error opens the network-error dialog.
        BasicApp.getInstance().getRepository().guestRegister(mAppVersion)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(info -> {
                    System.out.println("---- 游客注册成功");
                    PrefsUtils.putBoolean("key_first_req", false);
                    PrefsUtils.putInt("key_latest_register_version_code", mAppVersion.getVersionCode());
                    PrefsUtils.putString("key_guest_user_id", info.getId());
                    BasicApp.sGuestUserId = info.getId();
                    PrefsUtils.putString("key_favorite_playlist_id", info.getFavoriteMusic());
                    remoteConfig();
                }, e -> {
                    System.out.println("---- 游客注册失败");
                    e.printStackTrace();
                    onErrorEvent();
                });
    }

    private void remoteConfig() {
        BasicApp.getInstance().getRepository().getRemoteConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(config -> {
                    // Code 1 sends the flow back to register, which calls remoteConfig again on
                    // success, so the two alternate for as long as the server keeps answering 1.
                    if (config.getCode() == 1) { // 游客未注册过，去注册
                        register();
                    } else {
                        System.out.println("---- remoteConfig: " + new Gson().toJson(config));
                        // Stored on BasicApp before getUpdateConfig runs, because that step
                        // attaches the update config to this same object.
                        BasicApp.getInstance().setAppConfig(config);
                        if (config.isShow_version_check()) {
                            getUpdateConfig();
                        } else {
                            showAdPre();
                        }
                    }
                }, e -> {
                    System.out.println("---- remoteConfig: error");
                    e.printStackTrace();
                    onErrorEvent();
                });
    }

    private void getUpdateConfig() {
        // Reads the raw body stored under the updateConfig key and parses it with Gson; an I/O or
        // parse error is handled like a failed request.
        BasicApp.getInstance().getRepository().keyValue("updateConfig")
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new DisposableSingleObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull ResponseBody responseBody) {
                        try {
                            UpdateConfig config = new Gson().fromJson(responseBody.string(), UpdateConfig.class);
                            BasicApp.getInstance().getAppConfig().setUpdateConfig(config);
                            System.out.println("---- updateConfig: " + new Gson().toJson(config));
                            showAdPre();
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            onErrorEvent();
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        e.printStackTrace();
                        onErrorEvent();
                    }
                });
    }

    private void onErrorEvent() {
        // Posted to the app's main handler so the dialog is built on the main thread; Retry
        // restarts at getConfig, so the registration check runs again, and offline mode goes
        // straight to MainActivity.
        BasicApp.getInstance().mHandler.post(() -> {
            AlertDialog dialog = new BaseAlertDialogBuilder(this)
                    .setTitle(R.string.network_error)
                    .setMessage(R.string.msg_network_error)
                    .setPositiveButton(R.string.retry, (dialog1, which) -> getConfig())
                    .setNegativeButton(R.string.offline_mode, (dialog1, which) -> enterMainActivity())
                    .create();
            // Outside taps cannot dismiss it, because dismissing would leave the splash with no
            // step in progress.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        });
    }

    private void showAdPre() {
        mShouldShowAd = true;
        // set timer
        if (MyApplicationObserver.sIsForeground) {
            // The countdown starts only in the foreground; otherwise onResume starts it later,
            // since mShouldShowAd is already true.
            setTimer(AD_DELAY_TIME);
        }
        if (!mHasShowAd && MyApplicationObserver.sIsForeground) {
            // Shows the ad at once only if it has loaded and is still valid; otherwise the timer
            // or onResume decides later.
            if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                if (!mInterstitialAd.isAdInvalidated()) {
                    System.out.println("---- 展示插页广告");
                    // MainActivity is started and this activity finished before the ad is shown,
                    // and the show time goes to MainActivity.sLastShowAdTime.
                    enterMainActivity();
                    showAdNow();
                    mHasShowAd = true;
                    MainActivity.sLastShowAdTime = System.currentTimeMillis();
                }
            }
        }
    }

    private void showAdNow() {
        // Nothing is shown while AdUtils.removeAd reports the remove-ad window as active.
        if (!AdUtils.removeAd()) {
            mInterstitialAd.show();
        }
    }

    private void setTimer(long time) {
        // The previous Timer is cancelled so only one countdown runs, since both showAdPre and
        // onResume call this.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's thread, so the UI work is posted to the main
                // handler; when it fires in the foreground before the ad was shown, it leaves the
                // splash and shows the ad only if it is ready and valid.
                if (!mHasShowAd && MyApplicationObserver.sIsForeground) {
                    BasicApp.getInstance().mHandler.post(() -> {
                        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded() && !mInterstitialAd.isAdInvalidated()) {
                            System.out.println("---- 展示插页广告");
                            enterMainActivity();
                            showAdNow();
                            MainActivity.sLastShowAdTime = System.currentTimeMillis();
                        } else {
                            enterMainActivity();
                            System.out.println("---- 插页广告超时，直接进入主页");
                        }
                    });
                }
            }
        };
        // onStop later reads this task's scheduledExecutionTime to work out how much delay is
        // left.
        mTimer.schedule(mTimerTask, time);
    }

    private void loadAd() {
        // Any earlier interstitial is destroyed first so only one instance is held.
        destroyAd();
        mInterstitialAd = new InterstitialAd(this, AdUtils.AD_INTERSTITIAL);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_1");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_2");
        mInterstitialAd.loadAd();
    }

    private void destroyAd() {
        if (mInterstitialAd == null) {
            return;
        }
        mInterstitialAd.destroy();
        mInterstitialAd = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mShouldShowAd && mTimerTask != null) {
            // Keeps the scheduled time minus now as the remaining delay, for example 10000 − 8800
            // = 1200 ms, then cancels the task so it cannot open MainActivity while the app is in
            // the background.
            mRemainingTime = mTimerTask.scheduledExecutionTime() - System.currentTimeMillis();
            mTimerTask.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShouldShowAd) {
            if (!mHasShowAd) {
                // Returning to the foreground shows a ready, valid ad at once.
                if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                    if (!mInterstitialAd.isAdInvalidated()) {
                        System.out.println("---- 展示插页广告 onResume");
                        mHasShowAd = true;
                        enterMainActivity();
                        showAdNow();
                        MainActivity.sLastShowAdTime = System.currentTimeMillis();
                    }
                }
            }
            // -1 starts the full 3000 ms. A zero or negative remainder means the deadline passed
            // while stopped, so it waits 1000 ms instead; otherwise it continues with the saved
            // remainder, such as 1200 ms.
            if (mRemainingTime == -1) {
                setTimer(AD_DELAY_TIME);
            } else {
                if (mRemainingTime <= 0) {
                    setTimer(1000);
                } else {
                    setTimer(mRemainingTime);
                }
            }
        }
    }

    private void enterMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the splash off the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both the Timer and its task are cancelled so a pending run cannot call enterMainActivity
        // after the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        destroyAd();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            mHasWritePermission = true;
            getConfig();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial still continues to getConfig, with mHasWritePermission false, so startup goes
        // ahead either way.
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            mHasWritePermission = false;
            getConfig();
        }
    }
}
