/*
 * Drives app start-up under Robolectric: BasicApp.onCreate reading stored prefs, then
 * SplashActivity asking for storage, registering a guest or reusing the stored id, loading the
 * remote config and handing over to MainActivity. Each test seeds prefs or the "app.server"
 * property first. It then calls launch, answers the permission request if one is made, and polls
 * with waitFor until MainActivity is started or an error dialog shows. Tests that point
 * "app.server" at a closed port set it back to server.getBaseUrl() in a finally block, so later
 * steps and tests reach the server again. Static fields such as MainActivity.sLastShowAdTime and
 * the DownloadPermissionUtils flags persist between tests and are reset where a test depends on
 * them.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;
import com.prinodor.freemusic.mp3downloader.my.MyApplicationObserver;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.schabi.newpipe.extractor.NewPipe;

import java.net.ServerSocket;
import java.util.Locale;
import java.util.Map;

import io.alterac.blurkit.BlurKit;

/** App start-up and the splash flow against the stand-in server. */
public class StartSplashTest extends AppTestBase {
    /**
     * Set by launch; answerStorage, mainStarted and the assertions all read it, so launch must run
     * first.
     */
    private SplashActivity mSplash;

    /** As in a new process: in the foreground, no interstitial shown yet. */
    @Before
    public void freshProcess() {
        MyApplicationObserver.sIsForeground = true;
        // -1 stands for no interstitial shown; several tests assert it is still -1 to prove no ad
        // appeared.
        MainActivity.sLastShowAdTime = -1;
    }

    /** Opens the launcher activity as the launcher does. */
    private void launch() {
        // setup runs create, start and resume, so the splash has already asked for storage (when
        // not granted) and started its work when this returns.
        mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Answers the splash's storage request as the system dialog does. */
    private void answerStorage(boolean grant) {
        // Null when the splash never asked, which happens if storage was granted before launch;
        // the assert message names that case.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(mSplash).getLastRequestedPermission();
        assertNotNull("storage was not asked", request);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (grant) {
            // Granted on the shadow application before the result is delivered, so any check of
            // the permission inside the callback sees it granted.
            grantStorage();
        }
        // Robolectric shows no system dialog, so the result goes straight to the activity; the
        // single-entry array answers only the first requested permission.
        mSplash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Runs until the splash starts MainActivity (the system's permission screen is skipped). */
    private Intent mainStarted() {
        // A one-element array lets the lambda store the intent, since captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, so intents for other
            // activities are dropped while polling and only the MainActivity one is kept.
            Intent i = Shadows.shadowOf(mSplash).getNextStartedActivity();
            if (i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    private AlertDialog errorDialog() {
        // Waits for a dialog that is showing, not just created; if several were shown, only the
        // latest is returned.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** What a registration on an earlier start left in prefs, for a device the server knows. */
    private void registeredBefore(String guestId) {
        // Registers with the server so it knows this device; the stored guest id comes from the
        // argument, so a later check can tell the splash did not register again.
        UserInfo info = app().getRepository().guestRegister(AppVersionUtils.getAppVersion(app())).blockingGet();
        PrefsUtils.putBoolean("key_first_req", false);
        PrefsUtils.putInt("key_latest_register_version_code", AppVersionUtils.getAppVersion(app()).getVersionCode());
        PrefsUtils.putString("key_guest_user_id", guestId);
        PrefsUtils.putString("key_favorite_playlist_id", info.getFavoriteMusic());
    }

    private static String closedPortUrl() throws Exception {
        // Port 0 gets a free port; the socket closes on return, so nothing listens there and
        // requests to this URL fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    @Test
    public void appStartReadsIdsLanguageAndThemeAndStartsTheLibraries() {
        PrefsUtils.putString("key_guest_user_id", "guest-7");
        // Language and theme live in the "sp_config" file, not the store PrefsUtils writes; commit
        // writes synchronously so onCreate can read them.
        app().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit()
                .putString("key_language", "ja").putBoolean("key_dark_theme", true).commit();

        // Runs onCreate again on the already-created application so it reads the values just
        // written.
        app().onCreate();

        assertEquals("guest-7", BasicApp.sGuestUserId);
        assertEquals(Locale.JAPANESE, app().mLocale);
        assertEquals(R.style.NightTheme, app().getThemeId());
        assertNotNull(NewPipe.getDownloader());
        assertNotNull(BlurKit.getInstance());
    }

    @Test
    public void firstStartAsksStorageRegistersLoadsConfigAndOpensMainOnTheBbTab() {
        launch();
        answerStorage(true);
        Intent main = mainStarted();

        // The guest registration is stored, and the running app uses the new id.
        String guestId = PrefsUtils.getString("key_guest_user_id", "-1");
        assertTrue(guestId.startsWith("guest-"));
        assertTrue(PrefsUtils.getString("key_favorite_playlist_id", "-1").startsWith("fav-"));
        assertEquals(AppVersionUtils.getAppVersion(app()).getVersionCode(),
                PrefsUtils.getInt("key_latest_register_version_code", -1));
        assertFalse(PrefsUtils.getBoolean("key_first_req", true));
        assertEquals(guestId, BasicApp.sGuestUserId);
        // The served config (show_version_check, downloadable, bb_enable) with its update info.
        AppConfig config = app().getAppConfig();
        assertNotNull(config.getUpdateConfig());
        // The served update entry carries version code 2.
        assertEquals(2, config.getUpdateConfig().getData().getVersionCode());
        assertTrue(PrefsUtils.getBoolean("key_last_config_downloadable", false));
        assertTrue(PrefsUtils.getBoolean("key_last_config_bb_enable", false));
        // No fill, so the 3 s timer enters MainActivity without an ad; a launch is counted.
        assertTrue(mSplash.isFinishing());
        // Still -1, so no interstitial was shown before entering MainActivity.
        assertEquals(-1, MainActivity.sLastShowAdTime);
        assertEquals(1, PrefsUtils.getInt("key_launch_count", 0));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Four tabs, with position 1 selected: the tab the test name calls Bb.
        assertEquals(4, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void registeredDeviceSkipsRegisterAndDeniedStorageGoesOn() {
        registeredBefore("guest-earlier");

        launch();
        // Denied storage does not stop the start-up flow.
        answerStorage(false);
        mainStarted();

        // The id is unchanged, so the splash reused the earlier registration.
        assertEquals("guest-earlier", PrefsUtils.getString("key_guest_user_id", "-1"));
        assertNotNull(app().getAppConfig());
    }

    @Test
    public void configCodeOneLeadsBackToRegister() {
        // Prefs say registered, but the server has never seen this device.
        PrefsUtils.putString("key_device_id", "start-unknown-" + System.nanoTime());
        PrefsUtils.putInt("key_latest_register_version_code", AppVersionUtils.getAppVersion(app()).getVersionCode());
        PrefsUtils.putString("key_guest_user_id", "guest-stale");
        PrefsUtils.putString("key_favorite_playlist_id", "fav-stale");
        // Granted up front, so the splash asks for nothing and no answerStorage call is needed.
        grantStorage();

        launch();
        mainStarted();

        // A new id shows the splash registered again after the config request was turned away.
        assertNotEquals("guest-stale", PrefsUtils.getString("key_guest_user_id", "-1"));
        assertNotNull(app().getAppConfig());
    }

    @Test
    public void networkErrorRetryLoadsConfigOnceTheServerIsBack() throws Exception {
        grantStorage();
        // Set before launch so the splash's first request already fails.
        System.setProperty("app.server", closedPortUrl());
        try {
            launch();
            AlertDialog dialog = errorDialog();
            assertEquals(app().getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            // Restored before Retry is pressed, so the retry reaches the server; finally restores
            // it even if an assertion fails.
            System.setProperty("app.server", server.getBaseUrl());
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mainStarted();

        assertNotNull(app().getAppConfig());
        // The retry also completed the guest registration.
        assertNotEquals("-1", PrefsUtils.getString("key_guest_user_id", "-1"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unreadableUpdateConfigOffersRetryInsteadOfCrashing() throws Exception {
        // Replaces the served update entry with a plain string the app cannot read as one, which
        // is expected to show the Retry dialog instead of crashing.
        serveCatalog(catalog -> ((Map<String, Object>) catalog.get("kv")).put("updateConfig", "no update entry"));
        grantStorage();
        launch();
        assertEquals(app().getString(R.string.retry),
                errorDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void networkErrorOfflineEntersMainWithoutConfig() throws Exception {
        grantStorage();
        System.setProperty("app.server", closedPortUrl());
        try {
            launch();
            // The negative button takes the offline path into MainActivity.
            errorDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            mainStarted();
        } finally {
            System.setProperty("app.server", server.getBaseUrl());
        }

        // Offline entry leaves no config loaded.
        assertNull(app().getAppConfig());
        assertTrue(mSplash.isFinishing());
    }

    @Test
    public void remoteFlagsRefreshAtMostOncePerDay() throws InterruptedException {
        AppConfig stale = new AppConfig();
        app().setAppConfig(stale);
        // Clearing both in-flight flags lets hasBbPermission start a request; a last request time
        // of now puts the test inside the 24 h window.
        DownloadPermissionUtils.isRequestingRegister = false;
        DownloadPermissionUtils.isRequestingConfig = false;
        DownloadPermissionUtils.lastRequestConfigTime = System.currentTimeMillis();

        assertFalse(DownloadPermissionUtils.hasBbPermission());
        // Gives a wrongly started refresh time to land; the config must still be the same
        // instance.
        Thread.sleep(500);
        assertEquals(stale, app().getAppConfig());

        // A day later the next call answers from the old config and refreshes in the background:
        // this install has not registered, so it registers first (the id is used at once).
        DownloadPermissionUtils.lastRequestConfigTime -= 24 * 60 * 60 * 1000L + 1;
        assertFalse(DownloadPermissionUtils.hasBbPermission());
        // Compared by identity: a refresh installs a new AppConfig object.
        waitFor(() -> app().getAppConfig() != stale);
        // The served config enables bb, which the stale default did not.
        assertTrue(DownloadPermissionUtils.hasBbPermission());
        assertEquals(PrefsUtils.getString("key_guest_user_id", "-1"), BasicApp.sGuestUserId);
        assertNotEquals("-1", BasicApp.sGuestUserId);
    }
}
