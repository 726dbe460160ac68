package com.prinodor.freemusic.mp3downloader.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prinodor.freemusic.mp3downloader.dialogs.RatingDialog;

import java.util.TimeZone;

/**
 * Decides when RatingDialog appears and counts the launches it reads.
 * Thresholds: the prompt shows once DOWNLOAD_COUNT (3) downloads have been counted, or once the
 * app has been launched LAUNCH_COUNT (5) times and on CONTINUE_LAUNCH_DAY_COUNT (3) days in a row.
 * After "rate now" (key_last_rate_time set) it never shows again. "Later" resets the counters in
 * RatingDialog, so the prompt returns only when a threshold is reached again.
 */
public class RatingUtils {

    private static final int DOWNLOAD_COUNT = 3;
    private static final int LAUNCH_COUNT = 5;
    private static final int CONTINUE_LAUNCH_DAY_COUNT = 3;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Shows RatingDialog when a threshold above is reached and the user has not rated yet.
     */
    public static void shouldRate(Context context) {
        if (PrefsUtils.getLong(Constants.KEY_LAST_RATE_TIME, 0) != 0) {
            return;
        }
        boolean enoughDownloads = PrefsUtils.getInt(Constants.KEY_DOWNLOAD_COUNT, 0) >= DOWNLOAD_COUNT;
        boolean enoughLaunches = PrefsUtils.getInt(Constants.KEY_LAUNCH_COUNT, 0) >= LAUNCH_COUNT
                && PrefsUtils.getInt(Constants.KEY_CONTINUE_LAUNCH_DAY_COUNT, 0) >= CONTINUE_LAUNCH_DAY_COUNT;
        if (enoughDownloads || enoughLaunches) {
            new RatingDialog(context).show();
        }
    }

    /**
     * Counts one launch: key_launch_count +1, and key_continue_launch_day_count +1 on the calendar
     * day after the last launch, unchanged on the same day (at least 1), back to 1 after a gap.
     */
    public static void countLaunch() {
        long now = System.currentTimeMillis();
        long lastLaunchTime = PrefsUtils.getLong(Constants.KEY_LAST_LAUNCH_TIME, 0);
        int dayCount = PrefsUtils.getInt(Constants.KEY_CONTINUE_LAUNCH_DAY_COUNT, 0);
        long days = dayIndex(now) - dayIndex(lastLaunchTime);
        if (lastLaunchTime != 0 && days == 0) {
            dayCount = Math.max(dayCount, 1);
        } else if (lastLaunchTime != 0 && days == 1) {
            dayCount++;
        } else {
            dayCount = 1;
        }
        PrefsUtils.putInt(Constants.KEY_LAUNCH_COUNT, PrefsUtils.getInt(Constants.KEY_LAUNCH_COUNT, 0) + 1);
        PrefsUtils.putInt(Constants.KEY_CONTINUE_LAUNCH_DAY_COUNT, dayCount);
        PrefsUtils.putLong(Constants.KEY_LAST_LAUNCH_TIME, now);
    }

    /**
     * Opens this app's store page: the store app through market://, or the web page when no app
     * handles that link. NEW_TASK lets it start from non-activity contexts too.
     */
    public static void rateNow(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Number of the local calendar day of a time in ms.
     */
    private static long dayIndex(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / DAY_MILLIS;
    }
}
