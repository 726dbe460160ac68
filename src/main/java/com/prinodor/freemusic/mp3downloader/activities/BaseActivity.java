/*
 * Base screen for the app's activities: it applies the chosen theme and locale, colours the system
 * bars, and places every subclass layout in a shared frame that ends in a bottom control bar. The
 * overridden setContentView loads that frame once from onCreate and inflates every later subclass
 * layout into it. On resume the bottom bar and the floating player window follow the static
 * FloatingPlayerService state. While the activity exists, EventBus messages and soft keyboard
 * changes also drive them, with the window controlled through intent broadcasts.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.RewardedAdDialog;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.SoftKeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    /**
     * Receives subclass layouts; after the first subclass setContentView it also carries the
     * window's content view id.
     */
    private LinearLayout mContainer;
    private LinearLayout mBottomControlBar;
    /**
     * Set from outside; the next BaseActivity to resume shows the rewarded ad dialog and clears
     * the flag, so the dialog appears once per setting.
     */
    public static boolean sIsShowRewardDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The theme has to be in place before the base layout is inflated and before
        // initSystemBarColor reads theme attributes, or both would use the manifest theme.
        setTheme(BasicApp.getInstance().getThemeId());
        setContentView(R.layout.activity_base);
        initSystemBarColor();
        initListener();
    }

    private void initListener() {
        // While the soft keyboard is open, a broadcast hides the floating player window; another
        // shows it again when the keyboard closes.
        SoftKeyboardUtils.setListener(this, new SoftKeyboardUtils.OnSoftKeyboardChangeListener() {
            @Override
            public void keyboardShow(int sofHeight) {
                System.out.println("---- keyboardShow: " + sofHeight);
                sendBroadcast(new Intent("msg_hide_floating_window"));
            }

            @Override
            public void keyboardHide(int sofHeight) {
                System.out.println("---- keyboardHide: " + sofHeight);
                sendBroadcast(new Intent("msg_show_floating_window"));
            }
        });
    }


    @Override
    public void setContentView(int layoutResID) {
        // Only the call from onCreate loads the base layout; any other id is treated as a subclass
        // layout. A subclass must call super.onCreate first, otherwise mContainer is still null
        // here.
        if (layoutResID == R.layout.activity_base) {
            super.setContentView(layoutResID);
            mContainer = findViewById(R.id.base_container);
            mBottomControlBar = findViewById(R.id.bottom_control_bar);
        } else {
            ((ViewGroup) findViewById(Window.ID_ANDROID_CONTENT)).setId(-1);
            // Moving the content id from the window's frame to the container makes later lookups
            // of the content id resolve to the container above the bottom bar.
            mContainer.setId(Window.ID_ANDROID_CONTENT);
            LayoutInflater.from(this).inflate(layoutResID, mContainer, true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume because the service state can change while another screen is in
        // front; the player type then picks which layout the window switches to.
        if (FloatingPlayerService.sIsServiceRunning) {
            mBottomControlBar.setVisibility(View.VISIBLE);
            System.out.println("---- baseResume");
            sendBroadcast(new Intent("msg_show_floating_window"));
            if (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_MINI) {
                sendBroadcast(new Intent("msg_switch_before"));
            } else if (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING) {
                sendBroadcast(new Intent("msg_switch_bottom_bar"));
            }
        } else {
            mBottomControlBar.setVisibility(View.GONE);

        }

        if (sIsShowRewardDialog) {
            RewardedAdDialog dialog =
                    new RewardedAdDialog(BaseActivity.this, RewardedAdDialog.Type.NO_FREE_COUNT);
            dialog.show();
            sIsShowRewardDialog = false;
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered here rather than on pause, so bar messages still reach the activity while
        // it is in the background.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void initSystemBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ColorUtils.getColorByAttributeId(this, R.attr.my_bg_color_primary));
            // Luminance at or above 0.5 asks for dark status icons; the else branch writes 0,
            // which also clears any system UI flags set earlier.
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
            // The current flags are read back so the light status bar flag set above survives when
            // the light navigation flag is added.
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
     * Relative luminance runs from 0 to 1: white gives 1.0 and is light, while mid grey 0xFF808080
     * gives about 0.22 and counts as dark.
     */
    private boolean isLightColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Below Android O the original context is attached and its resources are then updated in
        // place; from O on, a context built with the chosen locale is attached instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.attachBaseContext(newBase);
            initLanguage_7();
        } else {
            initLanguage_8(newBase);
        }
    }

    private void initLanguage_8(Context context) {
        // With no locale chosen, the context is attached unchanged and the system locale stays in
        // effect.
        if (BasicApp.getInstance().mLocale != null) {
            Configuration config = context.getResources().getConfiguration();
            config.setLocale(BasicApp.getInstance().mLocale);
            context = context.createConfigurationContext(config);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(context);
        }
    }

    protected void initLanguage_7() {
        // The version check repeats the one in attachBaseContext, so a subclass calling this on O
        // or later changes nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Configuration config = getResources().getConfiguration();
            //应用用户选择语言
            config.setLocale(BasicApp.getInstance().mLocale);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getResources().updateConfiguration(config, dm);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the overlay permission screen, the floating player service starts only if
        // drawing over other apps is now allowed; below M nothing happens.
        if (requestCode == PlayerUtils.REQUEST_CODE_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    PlayerUtils.startService(this);
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Delivered on the main thread; messages other than these two are ignored.
        if (event.getMsg().equals("msg_show_bottom_bar")) {
            mBottomControlBar.setVisibility(View.VISIBLE);

        } else if (event.getMsg().equals("msg_hide_bottom_bar")) {
            mBottomControlBar.setVisibility(View.GONE);
        }
    }

}
