/*
 * Tests the favourite toggle for a logged-in user, on two album screen types and on the channel
 * view model. Each test checks that the first toggle stores a collection and the second removes
 * it. collected() looks the row up under the id plus "+" plus the login user id. toggle() clicks
 * the button and waits until both the store and the button's activated state match.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertTrue;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.ListsTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.viewmodel.ChannelViewModel;

import org.junit.Test;

/**
 * A logged-in user's collections (types 4 and 5) are stored under
 * "id+userId"; the favourite button must find that row to take the playlist out again.
 */
public class ListsCollectionFavoriteTest extends ListsTestBase {

    private static boolean collected(String id) {
        return io(() -> repo().getPlaylist(id + "+" + BasicApp.sLoginUserId)) != null;
    }

    private static void toggle(CommonActivity album, String id, boolean expected) {
        album.findViewById(R.id.fab).performClick();
        waitFor(() -> collected(id) == expected && album.findViewById(R.id.fab).isActivated() == expected);
    }

    @Test
    public void loggedIn_favoriteButtonAddsThenRemovesTheCollection() {
        login("col@example.com");
        String uid = BasicApp.sLoginUserId;
        // Screen types 11 and 12 each get their own id and go through the same add-then-remove
        // sequence.
        for (int type : new int[]{11, 12}) {
            String id = type == 11 ? "bl-hotsongs01" : "PLbrightharborbest";
            CommonActivity album = open(screen(type).putExtra("key_data", new AlbumSummary(id, "Name", "", "null")));
            toggle(album, id, true);
            // The backend lists the playlist by its bare id, without the user suffix used locally.
            waitFor(() -> backendPlaylists(uid).contains("\"id\":\"" + id + "\""));
            toggle(album, id, false);
            waitFor(() -> !backendPlaylists(uid).contains("\"id\":\"" + id + "\""));
        }
    }

    /** The channel screen's view model has the same toggle (its screen has no opener). */
    @Test
    public void loggedIn_channelToggleRemovesWhatItAdded() {
        login("chan@example.com");
        ChannelViewModel channel = new ChannelViewModel(app());
        AlbumSummary summary = new AlbumSummary("UCpaperlantern0002", "Paper Lantern", "", "null");
        // The view model is built directly on the application, with no activity or screen around
        // it.
        channel.toggleFavorite(summary);
        waitFor(() -> collected("UCpaperlantern0002"));
        channel.toggleFavorite(summary);
        waitFor(() -> !collected("UCpaperlantern0002"));
        // No collection remains, so the second toggle removed the row rather than adding another
        // one.
        assertTrue(io(() -> repo().getCollections().isEmpty()));
    }
}
