/*
 * Checks that logging in switches the repository to a separate set of playlist rows, and that
 * signing out brings the guest's set back untouched. playlist() inserts a named playlist of a
 * given type for whichever user is current. names() reduces query results to names for short
 * comparisons. The test builds guest rows, logs in and builds account rows, signs out through the
 * screen's menu, and then checks each guest query and one account query.
 */
package com.prinodor.freemusic.mp3downloader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.ListsTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rule the playlist jobs rest on: the logged-in user's rows and the guest's stay apart. */
public class ListsPlaylistScopeTest extends ListsTestBase {

    /**
     * The insert runs synchronously on the io helper, so the row and its playlist id exist when
     * this returns; the row belongs to whoever is logged in at that moment.
     */
    private static OnlinePlaylistEntity playlist(String name, int type) {
        OnlinePlaylistEntity p = new OnlinePlaylistEntity(type);
        p.setName(name);
        ioRun(() -> repo().insert(p));
        return p;
    }

    /**
     * Keeps the query's order, so list equality also checks order.
     */
    private static List<String> names(List<OnlinePlaylistEntity> list) {
        List<String> names = new ArrayList<>();
        for (OnlinePlaylistEntity p : list) {
            names.add(p.getName());
        }
        return names;
    }

    @Test
    public void guestAndAccount_seeOnlyTheirOwnPlaylistsFavoritesAndCollections() {
        playlist("Mine", 3);
        String guestFavorite = io(() -> repo().getPlaylist(1).getPlaylistId());
        login("scope@example.com");
        // Right after login, no type-3 playlists are visible, so the guest's "Mine" is hidden from
        // the account.
        assertEquals(Collections.emptyList(), names(io(() -> repo().getPlaylists(3))));
        playlist("Work", 3);
        playlist("Hot Songs", 5);
        // The account gets its own type-1 playlist, with an id different from the guest's.
        OnlinePlaylistEntity accountFavorite = io(() -> repo().getPlaylist(1));
        assertNotEquals(guestFavorite, accountFavorite.getPlaylistId());
        // One track in the account's favourites gives it data of its own that must not leak to the
        // guest after sign-out.
        ioRun(() -> repo().insertOnlineMusic_sync(accountFavorite.getPlaylistId(), Collections.singletonList(track("trk00000001"))));

        // Signs out the way a user does: the sign-out item, then its confirmation alert.
        CommonActivity account = open(screen(16));
        account.findViewById(R.id.item_signOut).performClick();
        confirmLatestAlert();

        // Only the guest's playlist is listed. The account's type-5 playlist does not show in
        // getCollections, and "Work" cannot be found by name.
        assertEquals(Collections.singletonList("Mine"), names(io(() -> repo().getPlaylists(3))));
        assertTrue(io(() -> repo().getCollections()).isEmpty());
        assertTrue(io(() -> repo().getPlaylistByName("Work")).isEmpty());
        assertEquals(guestFavorite, io(() -> repo().getPlaylist(1).getPlaylistId()));
        // The guest favourite is the same row as before login, and it has no user id.
        assertNull(io(() -> repo().getPlaylist(1)).getUserId());

        // A guest reorder rewrites the guest's playlists only.
        ioRun(() -> repo().updateOnlinePlaylistOrder(new ArrayList<>(repo().getPlaylists(3))).blockingAwait());
        assertEquals(1L, (long) io(() -> repo().getLoginAllPlaylist(accountFavorite.getUserId()).stream()
                .filter(p -> p.getType() == 3).count()));
        // Sign-out leaves the login user id as an empty string, not null.
        assertEquals("", BasicApp.sLoginUserId);
    }
}
