/*
 * Drives the download dialog under Robolectric against the test server and the extractor's
 * InfoCache. The first test goes from an album screen's download icon through the format list and
 * the confirm button, then checks the counters, the event statistics, and the row the download
 * service writes. The other two seed InfoCache with chosen streams through cache() and check what
 * the dialog lists for them and what confirming does. track() builds the track handed to
 * downloadWithCount, and text() reads a label from a format row.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.extract.InfoCache;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.service.DownloadTestBase;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.VideoStream;

import java.util.Collections;
import java.util.List;

/** Download an online track through the download dialog, and the dialog's list of formats. */
public class DownloadDialogTest extends DownloadTestBase {

    @Test
    public void downloadIconOfAnAlbumTrackDownloadsTheCheckedFormat() throws Exception {
        // The config is loaded before the album screen opens.
        loadConfig();
        Activity album = open(11, new AlbumSummary("bl-hotsongs01", "Hot Songs", "", ""));
        RecyclerView tracks = album.findViewById(R.id.recyclerView);
        // Album tracks load asynchronously, so the test waits until a row is bound before reading
        // it.
        waitFor(() -> tracks.getChildCount() > 0);
        View first = tracks.getChildAt(0);
        assertEquals("Morning Light", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

        first.findViewById(R.id.iv_download).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title shows 3 free downloads before confirming; confirming drops the free count to 2
        // and raises the download count to 1.
        assertEquals("Download (3 free left)", Shadows.shadowOf(dialog).getTitle().toString());
        RecyclerView formats = dialog.findViewById(R.id.recyclerView);
        // M4A audio first and checked, then the video stream; sizes come from the server.
        waitFor(() -> formats.getChildCount() == 2 && "0.0M".equals(text(formats.getChildAt(1), R.id.tv_size)));
        // The audio row is labelled by bitrate (32k) and the video row by height (144p); only the
        // first row's check mark is visible.
        assertEquals("32k", text(formats.getChildAt(0), R.id.tv_subtitle));
        assertEquals(View.VISIBLE, formats.getChildAt(0).findViewById(R.id.iv_check).getVisibility());
        assertEquals("144p", text(formats.getChildAt(1), R.id.tv_subtitle));

        // Confirming queues the checked format and reports it with a toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Added to downloads", ShadowToast.getTextOfLatestToast());
        assertEquals(2, PrefsUtils.getInt("key_free_download_count", -1));
        assertEquals(1, PrefsUtils.getInt("key_download_count", -1));
        // The server's event statistics record the track id.
        assertTrue(serverGet("/api.music-backend.example/api/event_statistics").contains("trk00000001"));

        // The download service starts only when the test runs the requested service, and the row
        // appears after that.
        startRequestedService();
        waitFor(() -> downloaded().size() == 1);
        DownloadedEntity row = downloaded().get(0);
        // The file is named from the track title plus the checked format's extension, inside the
        // app's download path.
        assertEquals(DownloadUtils.getDownloadPath(app()) + "Morning Light.m4a", row.getFilePath());
        assertEquals("trk00000001", row.getVideoId());
    }

    @Test
    public void videoLabelWithFrameRateIsListedByItsHeight() throws Exception {
        // Every stream url points under the test server's /media/ path.
        String media = server.getBaseUrl() + "/media/";
        cache("slip14fps01", Collections.singletonList(new AudioStream(media + "tune1.m4a", MediaFormat.M4A, 128)),
                Collections.singletonList(new VideoStream(media + "clip144.mp4", MediaFormat.MPEG_4, "720p60")));
        Activity screen = open(1, null);

        // downloadWithCount opens the dialog directly for the track, without an album screen.
        DownloadUtils.downloadWithCount(screen, track("slip14fps01"));
        RecyclerView formats = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerView);
        waitFor(() -> formats.getChildCount() == 2);
        // Bitrate 128 is shown as "128k"; the frame-rate suffix is dropped, leaving "720p".
        assertEquals("128k", text(formats.getChildAt(0), R.id.tv_subtitle));
        assertEquals("720p", text(formats.getChildAt(1), R.id.tv_subtitle));
    }

    @Test
    public void trackWithoutM4aOrVideoOffersNothingAndConfirmStartsNothing() throws Exception {
        // The only audio stream is MPEG-4 and there is no video, so the dialog has nothing to
        // offer.
        cache("slip14none1", Collections.singletonList(
                new AudioStream(server.getBaseUrl() + "/media/clip144.mp4", MediaFormat.MPEG_4, 96)),
                Collections.emptyList());
        Activity screen = open(1, null);

        DownloadUtils.downloadWithCount(screen, track("slip14none1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View spinner = dialog.findViewById(R.id.avi_loading);
        // The spinner turning invisible marks the end of loading; counting rows before that could
        // pass while streams are still loading.
        waitFor(() -> spinner.getVisibility() == View.INVISIBLE);
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.recyclerView)).getChildCount());

        // Confirming with no format keeps the dialog open, and Aria holds no unfinished task; a
        // null or an empty list are both accepted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        List<DownloadEntity> tasks = Aria.download(app()).getAllNotCompleteTask();
        assertTrue(tasks == null || tasks.isEmpty());
    }

    /** A watch page the extractor already read: the app's extractor cache holds its streams. */
    private static void cache(String videoId, List<AudioStream> audio, List<VideoStream> video) {
        // The StreamInfo is stored under the watch url built from the video id, as a STREAM, with
        // its cover on the test server.
        InfoCache.getInstance().putInfo("http://youtube.com/watch?v=" + videoId,
                new StreamInfo(videoId, "Slip", server.getBaseUrl() + "/media/cover1.png", audio, video),
                InfoItem.InfoType.STREAM);
    }

    /**
     * Track with the given video id, title "Slip", author "Bright Harbor", and a cover on the test
     * server.
     */
    private static OnlineMusicVO track(String videoId) {
        return new OnlineMusicVO("", videoId, "Slip", "Bright Harbor", server.getBaseUrl() + "/media/cover1.png");
    }

    /**
     * Reads the text of one labelled view inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
