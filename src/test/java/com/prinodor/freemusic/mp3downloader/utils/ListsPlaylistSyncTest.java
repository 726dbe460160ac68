package com.prinodor.freemusic.mp3downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.ListsTestBase;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;

import org.junit.Test;

/** The upload rule: only when the backend's version differs, and at most once in 30 minutes. */
public class ListsPlaylistSyncTest extends ListsTestBase {

    @Test
    public void upload_onlyWhenVersionsDiffer_andNotAgainWithinHalfAnHour() {
        login("sync@example.com");
        String uid = BasicApp.sLoginUserId;
        PlaylistUtils.getBackEndPlaylist();
        waitFor(() -> app().getPlaylistVersion() == 0);

        // Same version on both sides: nothing goes up, and the check time is kept.
        PlaylistUtils.uploadMyPlaylist();
        waitFor(() -> PrefsUtils.getLong("key_latest_upload_playlist_time", 0L) > 0 && PlaylistUtils.sCanUpload);

        // A new playlist raises the local version, but the last check was just now.
        OnlinePlaylistEntity trip = new OnlinePlaylistEntity(3);
        trip.setName("Trip");
        ioRun(() -> {
            repo().insert(trip);
            repo().createPlaylist();
        });
        assertEquals(1, app().getPlaylistVersion());
        PlaylistUtils.uploadMyPlaylist();
        assertTrue(PlaylistUtils.sCanUpload);
        assertFalse(backendPlaylists(uid).contains("Trip"));

        // Half an hour later the playlists go up with the backend's version plus one.
        PrefsUtils.putLong("key_latest_upload_playlist_time", System.currentTimeMillis() - 31 * 60 * 1000);
        PlaylistUtils.uploadMyPlaylist();
        waitFor(() -> backendPlaylists(uid).contains("Trip"));
        assertTrue(backendPlaylists(uid).contains("\"playlistVer\":1"));
    }
}
