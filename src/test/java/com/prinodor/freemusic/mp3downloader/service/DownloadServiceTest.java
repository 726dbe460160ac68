/*
 * Drives real Aria downloads from the local HTTP server through DownloadUtils and DownloadService,
 * then checks the downloads database and the media scanner. start queues an m4a stream with its
 * track data as JSON and creates the service the app asked for. The tests then wait for the result
 * on Aria's threads.
 */
package com.prinodor.freemusic.mp3downloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.DownloadFile;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A finished Aria download reaches DownloadService through its listener proxy and is recorded. */
public class DownloadServiceTest extends DownloadTestBase {

    /**
     * Builds an m4a request for the server's audio of videoId, with the title, author, cover and
     * id serialised as the track JSON. It returns the path the finished file is expected at: the
     * download folder plus the title plus ".m4a".
     */
    private String start(String videoId, String title) {
        DownloadFile file = new DownloadFile();
        file.setSuffix("m4a");
        file.setStreamUrl(server.getBaseUrl() + "/media/audio/" + videoId + ".m4a");
        Map<String, String> track = new HashMap<>();
        track.put("title", title);
        track.put("author", "Bright Harbor");
        track.put("coverUrl", server.getBaseUrl() + "/media/cover1.png");
        track.put("videoId", videoId);
        assertTrue(DownloadUtils.download(app(), file, JSON.toJSONString(track)));
        // The service is created only after the download is queued, so the service sees the queued
        // task.
        startRequestedService();
        return DownloadUtils.getDownloadPath(app()) + title + ".m4a";
    }

    @Test
    public void finishedDownloadIsRecordedWithItsTrack() throws Exception {
        String path = start("trk00000001", "Morning Light");

        // The download finishes on Aria's threads, so the test polls until exactly one row exists.
        waitFor(() -> downloaded().size() == 1);
        DownloadedEntity row = downloaded().get(0);
        assertEquals(path, row.getFilePath());
        assertEquals("Morning Light", row.getTitle());
        assertEquals("Bright Harbor", row.getAuthor());
        assertEquals("trk00000001", row.getVideoId());
        assertEquals(server.getBaseUrl() + "/media/cover1.png", row.getCoverUrl());
        // The saved file must be as long as the file the server sends for this id.
        assertEquals(new File("stubs/server/media/tune1.m4a").length(), new File(path).length());
        // Scoped storage: the file stays in the app's folder and is not scanned.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void legacyStorageScansTheFinishedFile() throws Exception {
        // With legacy external storage the download folder changes and finished files are handed
        // to the media scanner.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        String path = start("trk00000002", "Harbor Lights");

        waitFor(() -> downloaded().size() == 1);
        assertTrue(path, path.contains("/MusicBox/Download/"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void failedDownloadIsNotRecorded() throws Exception {
        // trk00000002 has no MP3 on the server: the request ends in 404.
        DownloadFile file = new DownloadFile();
        file.setSuffix("mp3");
        file.setStreamUrl(server.getBaseUrl() + "/media/mp3/trk00000002.mp3");
        // The track JSON holds only a title. The call still returns true, so queuing does not
        // depend on the server answering.
        assertTrue(DownloadUtils.download(app(), file, "{\"title\":\"Harbor Lights\"}"));
        startRequestedService();

        // Waits until Aria lists exactly one unfinished task and that task has failed. Only then
        // is the empty table a result and not a race.
        waitFor(() -> {
            List<DownloadEntity> tasks = Aria.download(app()).getAllNotCompleteTask();
            return tasks != null && tasks.size() == 1 && tasks.get(0).getState() == DownloadEntity.STATE_FAIL;
        });
        assertTrue(downloaded().isEmpty());
    }
}
