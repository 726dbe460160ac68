/*
 * Tests the downloads screen against real downloads from the test server, driven through the Aria
 * download library. Downloaded-table rows fill the Downloaded tab, and Aria's unfinished tasks
 * fill the Downloading tab. Tests that need a running task slow Aria down with setMaxSpeed, so the
 * task is still running when it is stopped, restarted or cancelled. They then poll state(), which
 * reads the first unfinished task. Clicks that send Aria a command are spaced out with userPause.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.DownloadedAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.DownloadingAdapter;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.DownloadFile;
import com.prinodor.freemusic.mp3downloader.service.DownloadTestBase;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** The downloads screen (CA 5) and the control of its download tasks. */
public class DownloadFragmentTest extends DownloadTestBase {

    /**
     * Inserts a downloaded-table row on the io helper. The row only names a file path; whether
     * that file exists is left to the caller, as with "Gone Song" below.
     */
    private static void record(String title, String filePath) throws Exception {
        DownloadedEntity row = new DownloadedEntity();
        row.setTitle(title);
        row.setAuthor("Bright Harbor");
        row.setFilePath(filePath);
        io(() -> {
            DownloadDatabase.getInstance(app()).downloadedDao().insert(row);
            return null;
        });
    }

    /** Starts a download through the app; unknown tracks fail at once on the server (404). */
    private static String download(String mp3Id, String title) {
        DownloadFile file = new DownloadFile();
        file.setSuffix("mp3");
        file.setStreamUrl(server.getBaseUrl() + "/media/mp3/" + mp3Id + ".mp3");
        // The JSON extra carries the title, and the returned path is built from that same title
        // plus ".mp3". Tests later check that this partial file is removed.
        assertTrue(DownloadUtils.download(app(), file, "{\"title\":\"" + title + "\"}"));
        startRequestedService();
        return DownloadUtils.getDownloadPath(app()) + title + ".mp3";
    }



    /**
     * Reads the count shown in a tab's custom view. The assertions treat tab 0 as Downloaded and
     * tab 1 as Downloading.
     */
    private static String tabCount(Activity screen, int tab) {
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.tv_subtitle)).getText().toString();
    }

    /** Aria drops a command given within 500 ms of the last one; a user's taps are further apart. */
    private static void userPause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The state of Aria's one unfinished task, or -1 when there is none. */
    private static int state() {
        List<DownloadEntity> tasks = Aria.download(app()).getAllNotCompleteTask();
        // Only the first task is read, because each test keeps at most one unfinished task. So -1
        // means Aria holds no task at all, which is what a cancel leaves behind.
        return tasks == null || tasks.isEmpty() ? -1 : tasks.get(0).getState();
    }

    @Test
    public void downloadedTabListsExistingFilesAndDownloadingTabListsUnfinishedTasks() throws Exception {
        String path = DownloadUtils.getDownloadPath(app());
        // Two files are written but three rows are recorded; "Gone Song" has no file. The
        // Downloaded tab counting 2 shows that rows without a file are left out.
        writeFile(path + "Morning Light.mp3", 60_000);
        writeFile(path + "Tidal Steps.mp3", 60_000);
        record("Morning Light", path + "Morning Light.mp3");
        record("Tidal Steps", path + "Tidal Steps.mp3");
        record("Gone Song", path + "Gone Song.mp3");
        // This id is unknown to the server, so the request gets a 404 and the task stays in Aria
        // as failed. It is still unfinished, so the Downloading tab counts it as 1.
        download("trk00000002", "Harbor Lights");
        waitFor(() -> state() == DownloadEntity.STATE_FAIL);

        Activity screen = open(5, null);
        RecyclerView done = list(screen, DownloadedAdapter.class);
        // The list fills asynchronously, so the test waits before reading the tab counts.
        waitFor(() -> done.getAdapter().getItemCount() == 2);
        assertEquals("2", tabCount(screen, 0));
        assertEquals("1", tabCount(screen, 1));
        RecyclerView running = list(screen, DownloadingAdapter.class);
        assertEquals(1, running.getAdapter().getItemCount());

        ((EditText) screen.findViewById(R.id.et_listSearch)).setText("tidal");
        assertEquals(1, done.getAdapter().getItemCount());
    }

    @Test
    public void finishedDownloadMovesFromDownloadingToDownloaded() {
        // A low speed cap keeps the task running until the screen has shown it under Downloading,
        // before it completes.
        Aria.get(app()).getDownloadConfig().setMaxSpeed(4);
        ActivityController<CommonActivity> controller = screen(5, null).setup();
        download("trk00000001", "Morning Light");
        waitFor(() -> state() == DownloadEntity.STATE_RUNNING);
        // The task started after setup, so the screen only sees it once it goes through pause and
        // resume.
        controller.pause().resume();
        Activity screen = controller.get();
        RecyclerView done = list(screen, DownloadedAdapter.class);
        RecyclerView running = list(screen, DownloadingAdapter.class);
        waitFor(() -> running.getAdapter().getItemCount() == 1);
        assertEquals(0, done.getAdapter().getItemCount());

        // When the download completes, the row leaves Downloading for Downloaded, and both tab
        // counts follow.
        waitFor(() -> done.getAdapter().getItemCount() == 1);
        assertEquals(0, running.getAdapter().getItemCount());
        assertEquals("1", tabCount(screen, 0));
        assertEquals("0", tabCount(screen, 1));
    }

    @Test
    public void stopAllStartAllAndCancelAll() {
        // The lowest cap keeps the download from finishing while stop, start and cancel are
        // exercised.
        Aria.get(app()).getDownloadConfig().setMaxSpeed(1);
        ActivityController<CommonActivity> controller = screen(5, null).setup();
        String partial = download("trk00000001", "Morning Light");
        waitFor(() -> state() == DownloadEntity.STATE_RUNNING);
        // Back on the screen: it reloads Aria's unfinished tasks.
        controller.pause().resume();
        Activity screen = controller.get();
        RecyclerView running = list(screen, DownloadingAdapter.class);
        waitFor(() -> running.getAdapter().getItemCount() == 1);

        // Each click is awaited until Aria reports the matching state, then userPause spaces out
        // the next command.
        screen.findViewById(R.id.tv_allStop).performClick();
        waitFor(() -> state() == DownloadEntity.STATE_STOP);
        userPause();
        screen.findViewById(R.id.tv_allStart).performClick();
        waitFor(() -> state() == DownloadEntity.STATE_RUNNING);
        userPause();
        screen.findViewById(R.id.tv_allCancel).performClick();
        waitFor(() -> state() == -1);
        assertEquals(0, running.getAdapter().getItemCount());
        // Cancelling all also deletes the partly written file.
        assertFalse(new File(partial).exists());
    }

    @Test
    public void rowTapStopsAndResumesAndDeleteCancelsTheTask() {
        Aria.get(app()).getDownloadConfig().setMaxSpeed(1);
        ActivityController<CommonActivity> controller = screen(5, null).setup();
        String partial = download("trk00000001", "Morning Light");
        waitFor(() -> state() == DownloadEntity.STATE_RUNNING);
        controller.pause().resume();
        RecyclerView running = list(controller.get(), DownloadingAdapter.class);
        // Waits on laid-out children rather than the adapter count, because the clicks below need
        // a row view that exists.
        waitFor(() -> running.getChildCount() == 1);

        // A row tap toggles the task: the first tap stops it and the second resumes it.
        running.getChildAt(0).performClick();
        waitFor(() -> state() == DownloadEntity.STATE_STOP);
        userPause();
        running.getChildAt(0).performClick();
        waitFor(() -> state() == DownloadEntity.STATE_RUNNING);
        userPause();

        // Delete asks for confirmation first. The positive button cancels the task, and the row
        // and the partial file both go.
        running.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> state() == -1);
        waitFor(() -> running.getAdapter().getItemCount() == 0);
        assertFalse(new File(partial).exists());
    }
}
