/*
 * Checks when RatingUtils.shouldRate shows the rating prompt and what its two buttons store.
 * Counters are seeded in preferences through Constants keys. Launches are counted by creating
 * SplashActivity, and the prompt is read as the latest AlertDialog. When prompt() returns the same
 * dialog as before, no new prompt was shown.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** When the rating prompt appears (RatingUtils.shouldRate, as DownloadDialog calls it) and what its buttons store. */
public class RatingUtilsTest extends AppTestBase {

    private static AlertDialog prompt() {
        // Null when no alert dialog has been shown yet.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Local noon, days ago, as the last launch. */
    private static long noonDaysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // Noon keeps the time far from midnight, so an hour-long clock change cannot move days-ago
        // onto a different calendar day.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTimeInMillis();
    }

    private static void launch() {
        // Only create() runs; the tests expect the launch counters to be updated by then.
        Robolectric.buildActivity(SplashActivity.class).create();
    }

    /** The third counted download opens the prompt; "rate now" opens the store page and the prompt never returns. */
    @Test
    public void thirdDownloadOpensPromptAndRatingEndsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrefsUtils.putInt(Constants.KEY_DOWNLOAD_COUNT, 2);
        RatingUtils.shouldRate(activity);
        // Two downloads are below the threshold, so no dialog exists yet.
        assertNull(prompt());

        PrefsUtils.putInt(Constants.KEY_DOWNLOAD_COUNT, 3);
        RatingUtils.shouldRate(activity);
        AlertDialog dialog = prompt();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted on the main looper before the started intent is
        // read.
        ShadowLooper.idleMainLooper();
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertNotEquals(0L, PrefsUtils.getLong(Constants.KEY_LAST_RATE_TIME, 0));

        // Even ten downloads after rating must not bring back a prompt.
        PrefsUtils.putInt(Constants.KEY_DOWNLOAD_COUNT, 10);
        RatingUtils.shouldRate(activity);
        assertSame(dialog, prompt());
    }

    /** The fifth launch on the third day in a row opens the prompt; "later" starts every count again. */
    @Test
    public void launchesOnThreeDaysInARowOpenPromptAndLaterResets() {
        PrefsUtils.putInt(Constants.KEY_LAUNCH_COUNT, 4);
        PrefsUtils.putInt(Constants.KEY_CONTINUE_LAUNCH_DAY_COUNT, 2);
        // Only one download, so any prompt here has to come from the launch counts.
        PrefsUtils.putInt(Constants.KEY_DOWNLOAD_COUNT, 1);
        // Four launches and a two-day run ending yesterday, so today's launch should make 5
        // launches and 3 days.
        PrefsUtils.putLong(Constants.KEY_LAST_LAUNCH_TIME, noonDaysAgo(1));
        launch();
        assertEquals(5, PrefsUtils.getInt(Constants.KEY_LAUNCH_COUNT, 0));
        assertEquals(3, PrefsUtils.getInt(Constants.KEY_CONTINUE_LAUNCH_DAY_COUNT, 0));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatingUtils.shouldRate(activity);
        AlertDialog dialog = prompt();
        // The negative button is "later": it zeroes all three counters and stores no rate time.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, PrefsUtils.getInt(Constants.KEY_LAUNCH_COUNT, -1));
        assertEquals(0, PrefsUtils.getInt(Constants.KEY_CONTINUE_LAUNCH_DAY_COUNT, -1));
        assertEquals(0, PrefsUtils.getInt(Constants.KEY_DOWNLOAD_COUNT, -1));
        assertEquals(0L, PrefsUtils.getLong(Constants.KEY_LAST_RATE_TIME, 0));

        // With every counter at zero, calling again must not show a new prompt.
        RatingUtils.shouldRate(activity);
        assertSame(dialog, prompt());
    }

    /** A day without a launch breaks the run of days, however many launches there were. */
    @Test
    public void launchAfterAGapStartsTheRunOfDaysAgain() {
        PrefsUtils.putInt(Constants.KEY_LAUNCH_COUNT, 9);
        PrefsUtils.putInt(Constants.KEY_CONTINUE_LAUNCH_DAY_COUNT, 5);
        // The last launch was two days ago, so yesterday had no launch and the run of 5 falls back
        // to 1.
        PrefsUtils.putLong(Constants.KEY_LAST_LAUNCH_TIME, noonDaysAgo(2));
        launch();
        assertEquals(1, PrefsUtils.getInt(Constants.KEY_CONTINUE_LAUNCH_DAY_COUNT, 0));

        RatingUtils.shouldRate(Robolectric.buildActivity(Activity.class).setup().get());
        // Ten launches but a run of only one day: no prompt.
        assertNull(prompt());
    }
}
