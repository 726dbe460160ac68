/*
 * Tests the settings screen, CommonActivity type 3. The tests cover its floating-window switch,
 * which depends on the remote download config, and its theme and language changes. Those changes
 * are saved to sp_config, mirrored in app fields, broadcast a floating-player close and restart
 * the main screen. A five-tap header gesture copies the device id to the clipboard. The running
 * flag of the static player service is reset around every test, because two tests set it.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The settings screen (CommonActivity type 3): floating window, theme, language and the device id. */
public class SettingsScreenTest extends AppTestBase {

    @Before
    @After
    public void playerNotRunning() {
        // sIsServiceRunning is static, so a value left true would carry over into other tests.
        FloatingPlayerService.sIsServiceRunning = false;
    }

    /** The remote config as the splash sets it, held for the next 24 h. */
    private static void config(boolean downloadable) {
        AppConfig config = new AppConfig();
        config.setDownloadable(downloadable);
        // Stamping the request time as now makes the config count as fresh, so the settings screen
        // and main screen use it as set here.
        app().setAppConfig(config);
        DownloadPermissionUtils.lastRequestConfigTime = System.currentTimeMillis();
    }

    private static SharedPreferences sp() {
        return app().getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }

    /** Opens the settings screen as NavigationHelper.openCommonActivity(ctx, 3) does. */
    private static CommonActivity openSettings() {
        // Built directly with key_activity_type 3 instead of through NavigationHelper.
        Intent intent = new Intent(app(), CommonActivity.class).putExtra("key_activity_type", 3);
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /**
     * Scans every broadcast sent by the app so far for the floating-player close action.
     */
    private static boolean playerCloseSent() {
        for (Intent i : Shadows.shadowOf(app()).getBroadcastIntents()) {
            if ("com.kuri.music.floating_player_close".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static MainActivity restartedMain(CommonActivity settings) {
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the started intent keeps whatever extras the restart put on
        // it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** With dl the row switches floating playback on and off, for now and for later launches. */
    @Test
    public void floatingWindowRowSwitchesFloatingPlayback() {
        config(true);
        CommonActivity settings = openSettings();
        View row = settings.findViewById(R.id.item_switchFloatingWindow);
        SwitchCompat toggle = settings.findViewById(R.id.switch_floatingWindow);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertFalse(toggle.isChecked());

        // Each click flips both the stored key_floating_window and BasicApp.sIsOpenFloatingWindow,
        // so two clicks return to off.
        row.performClick();
        assertTrue(sp().getBoolean("key_floating_window", false));
        assertTrue(BasicApp.sIsOpenFloatingWindow);
        row.performClick();
        assertFalse(sp().getBoolean("key_floating_window", true));
        assertFalse(BasicApp.sIsOpenFloatingWindow);
    }

    /** Without dl: no row, and the main screen turns floating playback on whatever was stored. */
    @Test
    public void withoutDownloadPermissionFloatingPlaybackIsForcedOn() {
        config(false);
        sp().edit().putBoolean("key_floating_window", false).apply();
        CommonActivity settings = openSettings();
        assertEquals(View.GONE, settings.findViewById(R.id.item_switchFloatingWindow).getVisibility());

        // With the config disallowing downloads, creating the main screen turns the flag on
        // despite the stored false.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(BasicApp.sIsOpenFloatingWindow);
    }

    /** The dark theme is stored, the player closed and the main screen started again in the night theme. */
    @Test
    public void darkThemeRestartsMainScreenInNightTheme() {
        // Marked running so the theme change has a player to close and must send the close
        // broadcast.
        FloatingPlayerService.sIsServiceRunning = true;
        CommonActivity settings = openSettings();
        settings.findViewById(R.id.item_changeTheme).performClick();

        assertTrue(sp().getBoolean("key_dark_theme", false));
        assertTrue(app().mIsDarkTheme);
        assertTrue(playerCloseSent());
        MainActivity main = restartedMain(settings);
        // Resolves the theme's primary background attribute in the restarted main screen; it must
        // equal the night background color.
        assertEquals(main.getColor(R.color.app_night_bg), ColorUtils.getColorByAttributeId(main, R.attr.my_bg_color_primary));
    }

    /** Japanese is stored, the player closed and the main screen started again in Japanese. */
    @Test
    public void languageChangeRestartsMainScreenInThatLocale() {
        FloatingPlayerService.sIsServiceRunning = true;
        CommonActivity settings = openSettings();
        settings.findViewById(R.id.item_changeLanguage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 4 is the fifth entry in the language list, which the asserts expect to be Japanese
        // with code ja. Idling the main looper runs the work posted by the confirm.
        Shadows.shadowOf(dialog).clickOnItem(4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("ja", sp().getString("key_language", ""));
        assertEquals(Locale.JAPANESE, app().mLocale);
        assertTrue(playerCloseSent());
        MainActivity main = restartedMain(settings);
        assertEquals("ja", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The restarted main screen's tab 1 label must come from the Japanese resources.
        assertEquals("発見", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.textView)).getText().toString());
    }

    /** Confirm without a new choice keeps the stored language and restarts nothing. */
    @Test
    public void languageConfirmWithoutChoiceChangesNothing() {
        // Japanese is stored first, so confirming without a pick must leave ja in place and start
        // no activity.
        sp().edit().putString("key_language", "ja").apply();
        CommonActivity settings = openSettings();
        settings.findViewById(R.id.item_changeLanguage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("ja", sp().getString("key_language", ""));
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
    }

    /** Five taps on the header within 3 s copy the device id; four do not. */
    @Test
    public void fiveHeaderTapsCopyDeviceId() {
        CommonActivity settings = openSettings();
        // Moves the clock 4 s on, past the 3 s window, before the first tap.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        View header = settings.findViewById(R.id.collapsing_toolbar);
        for (int i = 0; i < 4; i++) {
            header.performClick();
        }
        // Four taps are one short, so nothing is copied yet.
        assertFalse(clipboard.hasPrimaryClip());

        header.performClick();
        // The fifth tap copies getDeviceId_2 as the clipboard's first item.
        assertEquals(app().getDeviceId_2(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
