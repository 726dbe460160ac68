/*
 * Exercises the repository's backend calls end to end: guest registration and the remote config,
 * song search, and a playlist round trip. In the round trip, local rows are uploaded, wiped, and
 * then rebuilt from the backend's copy. newDevice gives every test a fresh random device id, and
 * register() then creates the guest for that id and returns its user info. The round-trip test
 * seeds preferences and static fields the way app start-up does, writes rows through the io
 * helper, and polls with waitFor until the asynchronous upload and restore have finished.
 */
package com.prinodor.freemusic.mp3downloader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;


import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** DataRepository against the backend stand-in. */
public class DataRepositoryServerTest extends AppTestBase {

    /** The server keeps its guests for the whole run: each test is a new device. */
    @Before
    public void newDevice() {
        // A random UUID is a device id the server has not seen, so registration in one test never
        // finds a guest made by another.
        PrefsUtils.putString(Constants.KEY_DEVICE_ID, UUID.randomUUID().toString());
    }

    /**
     * Registers the current device id as a guest, sending the app version, and blocks until the
     * reply arrives; the device id must already be stored, which newDevice does before each test.
     */
    private static UserInfo register() {
        return repo().guestRegister(AppVersionUtils.getAppVersion(app())).blockingGet();
    }

    @Test
    public void guestRegisterThenRemoteConfig() {
        // Before registration the config call answers with code 1, so the config the server
        // returns depends on whether this device is registered.
        assertEquals(1, repo().getRemoteConfig().blockingGet().getCode());
        UserInfo user = register();
        assertNotNull(user.getId());
        assertNotNull(user.getFavoriteMusic());

        // Once registered, the same call answers code 0, with downloads and bb_enable switched on.
        AppConfig config = repo().getRemoteConfig().blockingGet();
        assertEquals(0, config.getCode());
        assertTrue(config.isDownloadable());
        assertTrue(config.isBb_enable());
    }

    @Test
    public void searchMP3ReturnsOnlyMatchingSongs() {
        // Page 0 with at most 50 results; the test needs at least one hit to check anything.
        List<Album.Song> songs = repo().searchMP3(0, 50, "lantern").blockingGet().getData().getSongs();
        assertFalse(songs.isEmpty());
        for (Album.Song s : songs) {
            // Title and channel title are joined and lower-cased under Locale.ROOT, so the match
            // does not depend on the machine's default locale; the query may appear in either
            // field.
            String text = (s.getTitle() + " " + s.getChannelTitle()).toLowerCase(Locale.ROOT);
            assertTrue(text, text.contains("lantern"));
            // Every returned song must carry a download url, not only the matching text.
            assertNotNull(s.getDownloadUrl());
        }
    }

    @Test
    public void playlistUploadThenDownloadKeepsSongsAndVersion() {
        // What SplashActivity stores after registering, as the next start reads it.
        UserInfo user = register();
        // Both the preference keys and the static guest id are set, because later code may read
        // either one.
        PrefsUtils.putString("key_guest_user_id", user.getId());
        PrefsUtils.putString("key_favorite_playlist_id", user.getFavoriteMusic());
        BasicApp.sGuestUserId = user.getId();
        // The upload flag is switched on before uploadMyPlaylist is called below.
        PlaylistUtils.sCanUpload = true;

        // Songs as the album screens hand them on: backend songs through parseOnlineMusic.
        List<Album.Song> found = repo().searchMP3(0, 50, "lantern").blockingGet().getData().getSongs();
        // Backend songs become OnlineMusicVO rows, keeping their sid as video id, so they can be
        // stored in playlists.
        List<OnlineMusicVO> songs = new ArrayList<>();
        for (Album.Song s : found) {
            songs.add(OnlineMusicVO.parseOnlineMusic(s));
        }
        // The type-1 playlist must be the favourite playlist the server gave at registration,
        // which ties local favourites to the backend's.
        String favouriteId = io(() -> repo().getPlaylist(1)).getPlaylistId();
        assertEquals(user.getFavoriteMusic(), favouriteId);
        // A user playlist of type 3; its playlist id is read after insert and reused after the
        // restore to find it again.
        OnlinePlaylistEntity mine = new OnlinePlaylistEntity(3);
        mine.setName("Walks");
        // All inserts run as one io job: the first song goes into favourites and every other song
        // into Walks. With five found songs, that is one favourite and four in Walks. found must
        // hold at least one song, or get(0) throws.
        io(() -> {
            repo().insert(mine);
            songs.get(0).setPlaylistId(favouriteId);
            repo().getOnlineMusicDao().insert(songs.get(0));
            for (OnlineMusicVO m : songs.subList(1, songs.size())) {
                m.setPlaylistId(mine.getPlaylistId());
            }
            repo().getOnlineMusicDao().insertAll(songs.subList(1, songs.size()));
            return true;
        });
        // Walks' songs in stored order, kept to compare with the rebuilt rows.
        List<OnlineMusicVO> mineBefore = io(() -> repo().getOnlineMusicDao().getMusics(mine.getPlaylistId()));

        PlaylistUtils.uploadMyPlaylist();
        // The upload runs asynchronously; a server playlist version of 1 shows it has landed for
        // this new guest.
        waitFor(() -> repo().userInfo().blockingGet().getPlaylistVer() == 1);

        // A fresh install of the same guest: nothing local, then the backend copy.
        io(() -> {
            // Deleting favourites and every user-created playlist leaves the device as empty as a
            // fresh install.
            repo().delete(favouriteId);
            repo().deleteAllUserCreated();
            return true;
        });
        PlaylistUtils.getBackEndPlaylist();
        // The restore is asynchronous too; the stored playlist version reaching 1 marks it
        // finished.
        waitFor(() -> PrefsUtils.getInt("key_playlist_version", -1) == 1);

        // Favourites must come back with exactly the one song put there, looked up through the
        // type-1 playlist again.
        List<OnlineMusicVO> favourites = io(() -> repo().getOnlineMusicDao().getMusics(repo().getPlaylist(1).getPlaylistId()));
        assertEquals(1, favourites.size());
        assertSameSong(found.get(0), favourites.get(0));
        // Walks is found under its old playlist id, with its name and type 3 restored.
        OnlinePlaylistEntity restored = io(() -> repo().getPlaylist(mine.getPlaylistId()));
        assertEquals("Walks", restored.getName());
        assertEquals(3, restored.getType());
        List<OnlineMusicVO> mineAfter = io(() -> repo().getOnlineMusicDao().getMusics(mine.getPlaylistId()));
        // Same count and same video ids position by position, so the backend keeps the song order.
        assertEquals(mineBefore.size(), mineAfter.size());
        for (int i = 0; i < mineAfter.size(); i++) {
            assertEquals(mineBefore.get(i).getVideoId(), mineAfter.get(i).getVideoId());
        }
        // The last found song ended up in Walks and is checked field by field after the restore.
        assertSameSong(found.get(found.size() - 1), findSong(mineAfter, found.get(found.size() - 1).getSid()));
    }

    /**
     * Linear search by video id; a missing song raises AssertionError listing the whole list, so
     * it fails as a test failure rather than a null.
     */
    private static OnlineMusicVO findSong(List<OnlineMusicVO> list, String videoId) {
        for (OnlineMusicVO m : list) {
            if (m.getVideoId().equals(videoId)) {
                return m;
            }
        }
        throw new AssertionError("no " + videoId + " in " + list);
    }

    /**
     * The four fields are compared as lists so one failure shows every mismatch. sid pairs with
     * video id and channel title with author, as parseOnlineMusic maps them.
     */
    private static void assertSameSong(Album.Song expected, OnlineMusicVO actual) {
        assertEquals(Arrays.asList(expected.getSid(), expected.getTitle(), expected.getChannelTitle(), expected.getCoverUrl()),
                Arrays.asList(actual.getVideoId(), actual.getTitle(), actual.getAuthor(), actual.getCoverUrl()));
    }
}
