/*
 * Settings screen for floating-window playback, dark theme and language. getConfig loads the saved
 * values from the "sp_config" preferences before the layout is inflated, so each switch starts in
 * its stored state. Each switch writes its key back as soon as it changes and mirrors the value
 * into a BasicApp field. Changing the theme either way starts MainActivity and closes the floating
 * player if its service is running. onResume shows the floating-window row only while
 * DownloadPermissionUtils reports the permission.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.dialogs.ChangeLanguageDialog;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;

public class SettingsFragment extends BaseFragment {

    /**
     * Assigned in getConfig, which must run before the switch listeners can write through it.
     */
    private SharedPreferences sp;
    private boolean mIsOpenFloatingWindow;//是否开启悬浮窗播放
    private boolean mIsOpenEdgeAdsorption;//是否开启边缘吸附
    private boolean mIsDarkTheme;

    private ViewGroup mItem_switchFloatingWindow;
    private ViewGroup mItem_switchEdgeAdsorption;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This runs first so that sp and the cached flags are set before the switches read them
        // below.
        getConfig();
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // 悬浮窗播放开关
        SwitchCompat switchFloatingWindow = view.findViewById(R.id.switch_floatingWindow);
        switchFloatingWindow.setChecked(mIsOpenFloatingWindow);
        switchFloatingWindow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // apply() saves in the background, while the static flag changes at once for code that
            // reads it during this session.
            sp.edit().putBoolean("key_floating_window", isChecked).apply();
            BasicApp.sIsOpenFloatingWindow = isChecked;
        });
        mItem_switchFloatingWindow = view.findViewById(R.id.item_switchFloatingWindow);
        // Tapping the row toggles the switch, which fires the checked listener above, so row taps
        // and switch taps share one save path.
        mItem_switchFloatingWindow.setOnClickListener(v -> switchFloatingWindow.toggle());

        ViewGroup item_changeTheme = view.findViewById(R.id.item_changeTheme);// 修改主题
        SwitchCompat switchDarkTheme = view.findViewById(R.id.switch_darkTheme);// 白天到黑夜主题切换开关
        switchDarkTheme.setChecked(mIsDarkTheme);
        // As with the floating window, the row only toggles the switch; the saving happens in the
        // switch listener below.
        item_changeTheme.setOnClickListener(v -> switchDarkTheme.toggle());
        switchDarkTheme.setOnCheckedChangeListener((compoundButton, b) -> {
            // The two branches differ only in the stored value; both save, update BasicApp and
            // start MainActivity with the new setting.
            if (b) {
                sp.edit().putBoolean("key_dark_theme", true).apply();
                BasicApp.getInstance().mIsDarkTheme = true;
                activity.startActivity(new Intent(activity, MainActivity.class));
            } else {
                sp.edit().putBoolean("key_dark_theme", false).apply();
                BasicApp.getInstance().mIsDarkTheme = false;
                activity.startActivity(new Intent(activity, MainActivity.class));
            }
            // 关闭悬浮播放器
            if (FloatingPlayerService.sIsServiceRunning) {
                Intent intent = new Intent("com.kuri.music.floating_player_close");
                activity.sendBroadcast(intent);
            }
        });

        // 切换语言
        ViewGroup item_changeLanguage = view.findViewById(R.id.item_changeLanguage);
        item_changeLanguage.setOnClickListener(v -> new ChangeLanguageDialog(activity).show());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is checked on every resume, so a permission change made while the screen was paused
        // is shown when it returns.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            mItem_switchFloatingWindow.setVisibility(View.VISIBLE);
        } else {
            mItem_switchFloatingWindow.setVisibility(View.GONE);
        }
    }

    private void getConfig() {
        sp = activity.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        boolean hasPermission = DownloadPermissionUtils.hasDownloadPermission();
        // With no saved value the default is the inverse of the permission: true when the
        // permission is missing, false when it is granted.
        mIsOpenFloatingWindow = sp.getBoolean("key_floating_window", !hasPermission);
        // Dark theme is off until the user has turned it on once.
        mIsDarkTheme = sp.getBoolean("key_dark_theme", false);
    }
}
