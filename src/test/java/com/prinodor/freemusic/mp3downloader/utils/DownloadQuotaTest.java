/*
 * Drives DownloadUtils' daily quota through two preference keys: a yyyyMMdd day stamp and the
 * number of downloads left. The tests expect a stamp older than today to reset the count to the
 * configured value, which is 20 before loadConfig() and 3 after it. They expect the same day to
 * keep the count, and a count of zero to show the rewarded-video dialog.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.service.DownloadTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The daily free-download quota, and the download icon behind it. */
public class DownloadQuotaTest extends DownloadTestBase {

    /**
     * Today shifted by offset days, written as a yyyyMMdd integer; Calendar rolls across month and
     * year ends, so day(-1) is always the previous calendar day.
     */
    private static int day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime()));
    }

    @Test
    public void newDayResetsTheQuotaToTheConfiguredCount() {
        // Before any config the day starts with 20.
        assertEquals(20, DownloadUtils.updateFreeDownloadCount());
        // The first call stamps today, so a second call on the same day would not reset again.
        assertEquals(day(0), PrefsUtils.getInt("key_free_download_count_time", 0));

        loadConfig();
        // Yesterday's stamp with nothing left must still reset, to 3 and not to the 20 used
        // without a config.
        PrefsUtils.putInt("key_free_download_count_time", day(-1));
        PrefsUtils.putInt("key_free_download_count", 0);
        assertEquals(3, DownloadUtils.updateFreeDownloadCount());
        assertEquals(3, PrefsUtils.getInt("key_free_download_count", -1));
        assertEquals(day(0), PrefsUtils.getInt("key_free_download_count_time", 0));
    }

    @Test
    public void sameDayKeepsWhatIsLeft() {
        loadConfig();
        PrefsUtils.putInt("key_free_download_count_time", day(0));
        // Today's stamp with one left: the 1 must survive rather than being refilled to 3.
        PrefsUtils.putInt("key_free_download_count", 1);

        assertEquals(1, DownloadUtils.updateFreeDownloadCount());
        assertEquals(1, PrefsUtils.getInt("key_free_download_count", -1));
    }

    @Test
    public void noneLeftOffersTheRewardedVideoInsteadOfTheDownloadDialog() {
        loadConfig();
        PrefsUtils.putInt("key_free_download_count_time", day(0));
        PrefsUtils.putInt("key_free_download_count", 0);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        // The quota is zero, so the dialog expected is the reward offer rather than the download
        // one.
        DownloadUtils.downloadWithCount(screen, new OnlineMusicVO("", "quota000001", "Quota", "Bright Harbor", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Get 5 more downloads", Shadows.shadowOf(dialog).getTitle().toString());
    }
}
