/*
 * Checks the download icon on an MP3 list row with DownloadTestBase's open, startRequestedService
 * and downloaded helpers. openHotSongs opens the list screen for an album summary, waits for rows
 * from the server and checks the first title, so later steps act on a known track. The drawable
 * resource id read by icon tells the idle and done states apart. With storage granted, a click
 * leads to a stored file and a download record; without it, the click only shows the settings
 * guide and queues no task.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.service.DownloadTestBase;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The download icon of a backend MP3 row (MP3Adapter on the MP3 list screen, CA 17). */
public class Mp3DownloadTest extends DownloadTestBase {

    private RecyclerView openHotSongs() {
        Activity screen = open(17, new AlbumSummary("bl-hotsongs01", "Hot Songs", "", ""));
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals("Morning Light", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        return rows;
    }

    private static int icon(View row) {
        // Compares the resource id the drawable was created from, since drawables themselves are
        // not compared by resource.
        return Shadows.shadowOf(((ImageView) row.findViewById(R.id.download)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadIconSpinsThenShowsDone() {
        RecyclerView rows = openHotSongs();
        assertEquals(R.drawable.ic_get_app_24px, icon(rows.getChildAt(0)));

        rows.getChildAt(0).findViewById(R.id.download).performClick();
        // The row turns to the spinner (status 1) until the finished download is recorded.
        assertEquals(1, ((MP3Adapter) rows.getAdapter()).getData().get(0).getDownloadStatus());
        assertEquals("Added to downloads", ShadowToast.getTextOfLatestToast());
        // Runs the service the click asked to start, which performs the download.
        startRequestedService();

        waitFor(() -> rows.getChildAt(0).findViewById(R.id.downloading).getVisibility() == View.INVISIBLE
                && icon(rows.getChildAt(0)) == R.drawable.ic_done_24px);
        // The file is named after the title with ".mp3" in the app's download folder.
        assertTrue(new java.io.File(DownloadUtils.getDownloadPath(app()) + "Morning Light.mp3").length() > 0);
        assertEquals("trk00000001", downloaded().get(0).getVideoId());
    }

    @Test
    public void withoutStorageTheIconOnlyOpensTheSettingsGuide() {
        // Denied before the screen opens, so the row's click sees no storage permission.
        Shadows.shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView rows = openHotSongs();

        rows.getChildAt(0).findViewById(R.id.download).performClick();
        assertEquals(app().getString(R.string.msg_guide_open_setting),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(R.drawable.ic_get_app_24px, icon(rows.getChildAt(0)));
        // A null task list means no download task was created at all.
        assertEquals(null, Aria.download(app()).getTaskList());
    }
}
