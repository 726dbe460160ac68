/*
 * Hosts the full-screen player, opened either by the app or by a shared plain-text link that is
 * resolved to a YouTube video and handed to PlayerUtils. When rotation is not locked, a sensor
 * listener releases the requested orientation each time the device enters a new band.
 * onConfigurationChanged then switches immersive mode, tells the floating player which layout to
 * use, and locks the orientation again. EventBus messages lock or unlock rotation, force an
 * orientation or close the screen. Static flags record whether the screen is alive and whether it
 * was last in landscape.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.YtVideoInfo;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.schabi.newpipe.extractor.services.youtube.linkHandler.YoutubeStreamLinkHandlerFactory;

public class FullScreenPlayerActivity extends AppCompatActivity {

    /**
     * True from onCreate until onDestroy.
     */
    public static boolean sIsALive;
    /**
     * Updated on each orientation configuration change and read in onCreate, so a recreated
     * activity starts in sensor landscape with the bars hidden.
     */
    public static boolean sIsBeforeDestroyLandscape;
    private boolean mIsLockOrientation = false;
    /**
     * Last band the sensor reached: 0 portrait, 1 and 2 the two landscape sides; it starts at 0,
     * so the first portrait reading requests nothing.
     */
    private int mOrientation = 0;
    private OrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        setTheme(BasicApp.getInstance().getThemeId());
        initSystemBarColor();
        EventBus.getDefault().register(this);
        sIsALive = true;
        // Rotation stays locked unless the preference was turned off; EventBus messages can change
        // this later.
        mIsLockOrientation = PrefsUtils.getBoolean("key_lock_player_orientation", true);

        // 翻转（旋转）监听器
        mOrientationListener = new OrientationEventListener(this){
            // 这里的rotation参数就是手机的角度（0~359）
            @Override
            public void onOrientationChanged(int rotation) {
                if (mIsLockOrientation) {
                    return;
                }
                orientationChanged(rotation);
            }
        };
        // The listener keeps running for the activity's lifetime; a lock only makes the callback
        // return early.
        mOrientationListener.enable();

        // 上次销毁前是横屏时恢复横屏全屏
        if (sIsBeforeDestroyLandscape) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Readings outside the three bands, such as 45, 180 or the -1 reported when the device lies
     * flat, leave the orientation alone.
     */
    private void orientationChanged(int rotation) {
        // 横屏
        if ((80 <= rotation && rotation <= 100)) {  // 注意不能写成200<=rotation<=250那种，必须要写两个完整的判断
            // For example, a reading of 90 enters this band, releases the orientation once and
            // records 1; further readings between 80 and 100 skip the call until another band is
            // reached.
            if (mOrientation != 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mOrientation = 1;
            }
        }
        // 横屏
        if (260 <= rotation && rotation <= 280) {
            if (mOrientation != 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mOrientation = 2;
            }
            // 竖屏
        } else if ((0 <= rotation && rotation <= 10) || (350 <= rotation && rotation <= 359)) {
            if (mOrientation != 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mOrientation = 0;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {   //竖屏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            initSystemBarColor();
            sendBroadcast(new Intent("msg_switch_full"));
            sIsBeforeDestroyLandscape = false;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE){     // 横屏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            sendBroadcast(new Intent("msg_switch_video_full"));
            sIsBeforeDestroyLandscape = true;
        }

        // Locking after each change holds the new orientation until orientationChanged releases it
        // for the next band, so turning the device between bands does not rotate the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("---- fullScreenResume");
        // Sent on every resume without checking whether the service is running; the player type
        // decides which layout the window switches to.
        sendBroadcast(new Intent("msg_show_floating_window"));
        if (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_MINI) {
            sendBroadcast(new Intent("msg_switch_before"));
        } else if (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING) {
            sendBroadcast(new Intent("msg_switch_bottom_bar"));
        }
    }

    @Override
    protected void onDestroy() {
        sIsALive = false;
        // Stops the sensor callbacks, which would otherwise keep arriving after the activity is
        // gone.
        mOrientationListener.disable();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        String msg = event.getMsg();
        // Delivered on the main thread; unknown messages fall through unchanged. The finish case
        // goes through the override below, so it may also close the whole task.
        switch (msg) {
            case "lock_player_orientation":
                mIsLockOrientation = true;
                break;
            case "un_lock_player_orientation":
                mIsLockOrientation = false;
                break;
            case "full_screen_activity_finish":
                finish();
                break;
            case "full_screen_activity_landscape":
                // A forced orientation replaces the lock from onConfigurationChanged, and the
                // configuration change it causes locks the orientation again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case "full_screen_activity_portrait":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A shared link asks for overlay permission through PlayerUtils (request 100); as in
        // BaseActivity, the service starts on return if drawing over apps is now allowed.
        if (requestCode == PlayerUtils.REQUEST_CODE_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    PlayerUtils.startService(this);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape only rotates to portrait and keeps the screen open; in portrait, the
        // floating window is first told to return to the bottom bar and then the screen finishes.
        // Returning true consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                sendBroadcast(new Intent("msg_switch_bottom_bar"));    // 切换bottom bar 不在全屏！
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same bar colouring as BaseActivity; it is also rerun on return to portrait because landscape
     * hid the bars with different flags.
     */
    protected void initSystemBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary));
            if (isLightColor(
                    ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary))) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        } else {
            getWindow().setStatusBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow()
                    .setNavigationBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary));
            // Reading the current flags keeps the light status bar flag set above when the
            // navigation flag is added.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            if (isLightColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary))) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        } else {
            getWindow()
                    .setNavigationBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_primary_color));
        }
    }

    /**
     * Luminance of 0.5 or more counts as light, so white at 1.0 is light and black at 0.0 is dark.
     */
    private boolean isLightColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
    }


    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only plain-text shares are handled; any other launch leaves the player as it is.
        if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) { // Handle text being sent
            String content = intent.getStringExtra(Intent.EXTRA_TEXT);
            System.out.println("---- share: " + content);
            handleText(content);
        }
    }

    private void handleText(String content) {

        // getId runs on an io thread and throws for text that is not a recognised YouTube link,
        // which ends in onError; otherwise the id feeds the repository lookup and the result
        // returns on the main thread. Because the subscription is made from onCreate, AutoDispose
        // cancels it at onDestroy and no callback reaches a destroyed activity.
        Single.fromCallable(() -> YoutubeStreamLinkHandlerFactory.getInstance().getId(content))
                .flatMap(videoId -> BasicApp.getInstance().getRepository().ytVideoInfo(videoId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new DisposableSingleObserver<YtVideoInfo.Data>() {
                    @Override
                    public void onSuccess(YtVideoInfo.Data data) {
                        System.out.println("---- play");
                        // The video info is converted to the player's track model and played, and
                        // the floating player is then switched to full mode.
                        PlayerUtils.play(FullScreenPlayerActivity.this, OnlineMusicVO.parseOnlineMusic(data));
                        sendBroadcast(new Intent("msg_switch_full"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A link that fails to resolve, or a failed lookup, closes the screen
                        // through the overridden finish.
                        finish();
                        System.out.println("---- handle failed");
                    }
                });


    }

    @Override
    public void finish() {
        // When MainActivity is alive, finishing returns to it; otherwise the floating player is
        // told to close by broadcast and the whole task is finished and removed.
        if (MainActivity.sIsAlive) {
            super.finish();
        } else {
            sendBroadcast(new Intent("com.kuri.music.floating_player_close"));
            finishAndRemoveTask();
        }
    }

}
