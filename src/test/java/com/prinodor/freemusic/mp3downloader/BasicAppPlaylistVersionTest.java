package com.prinodor.freemusic.mp3downloader;

import static org.junit.Assert.assertEquals;

import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.junit.Test;

/** The local playlist version that decides whether playlists are recovered from or uploaded to the backend. */
public class BasicAppPlaylistVersionTest extends AppTestBase {

    /** Until the guest's playlists are recovered, nothing writes a version; afterwards each edit bumps it. */
    @Test
    public void guestVersionIsWrittenOnlyAfterRecovery() {
        app().setPlaylistVersion(4);
        app().playlistVersionPlusOne();
        assertEquals(-1, app().getPlaylistVersion());

        PrefsUtils.putBoolean("key_guest_has_recovered_playlist", true);
        app().setPlaylistVersion(4);
        app().playlistVersionPlusOne();
        assertEquals(5, PrefsUtils.getInt("key_playlist_version", -1));
        assertEquals(-1, PrefsUtils.getInt("key_login_user_playlist_version", -1));
    }

    /** An edit made before anything read the version in this run bumps the stored one. */
    @Test
    public void firstEditAfterStartBumpsTheStoredVersion() {
        PrefsUtils.putBoolean("key_guest_has_recovered_playlist", true);
        PrefsUtils.putInt("key_playlist_version", 5);

        app().playlistVersionPlusOne();

        assertEquals(6, app().getPlaylistVersion());
    }

    /** A logged-in user has a version of their own, with its own recovery flag. */
    @Test
    public void loggedInUserKeepsOwnVersion() {
        PrefsUtils.putBoolean("key_guest_has_recovered_playlist", true);
        PrefsUtils.putInt("key_playlist_version", 9);
        app().getPlaylistVersion();
        BasicApp.sLoginUserId = "user-1";

        app().playlistVersionPlusOne();
        assertEquals(-1, app().getPlaylistVersion());

        PrefsUtils.putBoolean("key_login_user_has_recovered_playlist", true);
        PrefsUtils.putInt("key_login_user_playlist_version", 3);
        app().playlistVersionPlusOne();
        assertEquals(4, app().getPlaylistVersion());
        assertEquals(9, PrefsUtils.getInt("key_playlist_version", -1));
    }
}
