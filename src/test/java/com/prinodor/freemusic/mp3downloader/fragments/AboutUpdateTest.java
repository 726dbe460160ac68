/*
 * Robolectric tests for the About screen (CommonActivity type 2) and the update flow. @Before
 * resets static process state, because statics survive from test to test in one JVM: the BasicApp
 * flags and MainActivity's non-public sCheckNewVersion, set back through reflection. config
 * installs an AppConfig with version check on and a JSON update entry whose versionCode the tests
 * set relative to INSTALLED. Each test then compares what is served with what is installed and
 * checks for a badge, a dialog, a toast or a started intent.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.UpdateConfig;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.UpdateVersionUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** About (CommonActivity type 2): the version, the update check and its dialog, and rating. */
public class AboutUpdateTest extends AppTestBase {
    /** android:versionCode of the manifest. */
    private static final int INSTALLED = 21092500;
    /**
     * The update link placed in the served config. The forced-update test expects exactly this
     * string in the intent it starts.
     */
    private static final String URL = "https://updates.example/app";
    /**
     * One day in milliseconds. The L suffix makes the product, and 5 * DAY, long arithmetic.
     */
    private static final long DAY = 24 * 3600_000L;

    @Before
    public void freshProcessState() throws Exception {
        // Cleared so that a red point or version name from an earlier test cannot leak in.
        BasicApp.sShowUpdateRedPoint = false;
        BasicApp.sVersionName = "";
        // MainActivity checks for an update once per process.
        Field check = MainActivity.class.getDeclaredField("sCheckNewVersion");
        // The field is not public, so it must be made accessible before set.
        check.setAccessible(true);
        // The null target works because the field is static. Setting it to true lets MainActivity
        // run its once-per-process check again.
        check.set(null, true);
    }

    /** The remote config as the splash sets it (version check on), with this update entry. */
    private static void config(int versionCode, boolean force) {
        AppConfig config = new AppConfig();
        config.setShow_version_check(true);
        // For versionCode INSTALLED + 1 and force false the JSON reads
        // {"data":{"content":"","versionCode":21092501,"url":URL,"forceUpdate":false}}. The
        // content is empty.
        config.setUpdateConfig(new Gson().fromJson("{\"data\":{\"content\":\"\",\"versionCode\":" + versionCode
                + ",\"url\":\"" + URL + "\",\"forceUpdate\":" + force + "}}", UpdateConfig.class));
        app().setAppConfig(config);
        // Set to now, as the time of the last config request.
        DownloadPermissionUtils.lastRequestConfigTime = System.currentTimeMillis();
    }

    private static CommonActivity openAbout() {
        // The type extra 2 selects the About screen. setup() runs the activity through create,
        // start and resume.
        Intent intent = new Intent(app(), CommonActivity.class).putExtra("key_activity_type", 2);
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // getMessage can be null before the text is set. String.valueOf turns that into "null", so
        // the equals inside waitFor never throws.
        return String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    /** Opened from the user tab, the header shows the running version and the badge a newer one. */
    @Test
    public void aboutShowsVersionAndNewVersionBadge() {
        // The served version is one above the manifest's, so the badge must show.
        config(INSTALLED + 1, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicks the about link of the UserFragment among MainActivity's fragments. The started
        // intent is then reused to build the About screen.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                f.getView().findViewById(R.id.btn_about_link).performClick();
            }
        }
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("key_activity_type", 0));
        CommonActivity about = Robolectric.buildActivity(CommonActivity.class, next).setup().get();

        TextView header = about.findViewById(R.id.tv_subtitle);
        assertEquals(about.getString(R.string.current_version) + ": 1.3.4.1", header.getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_newVersion).getVisibility());
    }

    /** The served update is newer than the running version: its dialog opens the update link and closes. */
    @Test
    public void checkUpdateShowsServedNewerVersion() {
        // The installed versionCode is lowered to 1. The message waited for is not in this config,
        // whose content is empty, so it comes from the update the check fetches.
        PackageInfo installed = Shadows.shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        installed.versionCode = 1;
        config(0, false);
        CommonActivity about = openAbout();
        about.findViewById(R.id.item_checkUpdate).performClick();
        waitFor(() -> message(latestDialog()).equals("Bug fixes and a faster player."));
        AlertDialog dialog = latestDialog();

        // The positive button starts a view intent for the app's store listing, not for the
        // config's URL, and dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent browser = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.prinodor.freemusic.mp3downloader", browser.getDataString());
        assertFalse(dialog.isShowing());
    }

    /** The served update is older than the running version: only the "latest version" toast. */
    @Test
    public void checkUpdateAtLatestVersionOnlyToasts() {
        // INSTALLED stays as it is and the served code 0 is below it, so the check only reports
        // the latest version.
        config(0, false);
        CommonActivity about = openAbout();
        about.findViewById(R.id.item_checkUpdate).performClick();
        // Taken right after the click, this newest dialog is the loading dialog.
        AlertDialog loading = latestDialog();
        waitFor(() -> about.getString(R.string.msg_already_latest_version).equals(ShadowToast.getTextOfLatestToast()));

        // No other dialog appeared, and the loading dialog closed.
        assertSame(loading, latestDialog());
        assertFalse(loading.isShowing());
    }

    /** At start the dialog shows for a forced update, a version newer than the recorded one, or after 5 days. */
    @Test
    public void updateDialogAtStartFollowsRecordOfLastShow() {
        // A plain Activity is enough to host the start-up check.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis();
        // The served code equals the installed one, so there is no red point and no dialog.
        config(INSTALLED, false);
        UpdateVersionUtils.shouldShowUpdateVersionDialog(activity);
        assertFalse(BasicApp.sShowUpdateRedPoint);
        assertEquals(null, latestDialog());

        config(INSTALLED + 1, false);
        // The record has the form "<versionCode>-<millis>". Here it names this same newer version,
        // shown five days before now, and the check sets only the red point.
        PrefsUtils.putString("key_show_new_version_dialog_date", (INSTALLED + 1) + "-" + (now - 5 * DAY));
        UpdateVersionUtils.shouldShowUpdateVersionDialog(activity);
        assertTrue(BasicApp.sShowUpdateRedPoint);
        assertEquals(null, latestDialog());

        // The record now names the older INSTALLED version. The newer served code shows the
        // dialog, clears the red point, and rewrites the record with the served versionCode.
        PrefsUtils.putString("key_show_new_version_dialog_date", INSTALLED + "-" + now);
        UpdateVersionUtils.shouldShowUpdateVersionDialog(activity);
        assertTrue(latestDialog().isShowing());
        assertFalse(BasicApp.sShowUpdateRedPoint);
        assertTrue(PrefsUtils.getString("key_show_new_version_dialog_date", "").startsWith((INSTALLED + 1) + "-"));
    }

    /** A forced update shown at start can be neither ignored nor backed out of. */
    @Test
    public void forcedUpdateCannotBeSkipped() {
        // A forced update newer than the installed version, shown by MainActivity at start.
        config(INSTALLED + 1, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());

        // Only the negative button's visibility is checked. It must not be offered.
        assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        // Confirming opens the update link, yet the dialog stays up, so there is no way past a
        // forced update.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(URL, Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
    }

    /** The rating row opens the app's store page. */
    @Test
    public void ratingRowOpensStorePage() {
        CommonActivity about = openAbout();
        about.findViewById(R.id.item_rating).performClick();

        Intent store = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rating row uses the market scheme, unlike the web address the update dialog opened.
        assertEquals("market://details?id=com.prinodor.freemusic.mp3downloader", store.getDataString());
    }
}
