/*
 * Tests the playlists tab of the main screen. Each test seeds the database or leaves storage
 * ungranted, starts the app, switches to tab 2 and drives its list or buttons through the
 * base-class helpers. The first test covers the section header counts, the screen each kind of
 * playlist opens and collapsing a section. The second covers the storage permission prompt behind
 * the local music button.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.ListsTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The playlists tab and its storage buttons. */
public class ListsPlaylistTabTest extends ListsTestBase {

    /**
     * Returns the count label of each visible child that has a tv_count view, in child order; rows
     * without that view are skipped, so only the section headers contribute.
     */
    private static List<String> headerCounts(RecyclerView list) {
        row(list, "");
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView count = list.getChildAt(i).findViewById(R.id.tv_count);
            if (count != null) {
                counts.add(count.getText().toString());
            }
        }
        return counts;
    }

    /**
     * Clicks the row with this title and returns the intent it started. Robolectric's
     * getNextStartedActivity removes the intent from the queue, so consecutive taps each read
     * their own screen.
     */
    private static Intent tap(MainActivity main, RecyclerView list, String title) {
        row(list, title).performClick();
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sections_showCountsCollapseAndOpenEachKindOfPlaylist() {
        // Seeds three online playlists and one local one. Two are built with an id and a stored
        // count of zero, so their song counts must come from elsewhere, while Road is built from
        // an int only.
        OnlinePlaylistEntity road = new OnlinePlaylistEntity(3);
        road.setName("Road");
        OnlinePlaylistEntity hot = new OnlinePlaylistEntity("bl-hotsongs01", "Hot Songs", "", "null", 5, 0);
        OnlinePlaylistEntity best = new OnlinePlaylistEntity("PLbrightharborbest", "Bright Harbor Best", "", "null", 4, 0);
        LocalPlaylistEntity home = new LocalPlaylistEntity();
        home.setName("Home");
        ioRun(() -> {
            repo().insertAll(Arrays.asList(road, hot, best));
            repo().getLocalPlaylistDao().insert(home);
        });
        MainActivity main = startApp();
        RecyclerView list = tab(main, 2, PlaylistFragment.class).getView().findViewById(R.id.recyclerView);

        // Collections stored without a count get it from the backend and from YouTube.
        waitFor(() -> row(list, "Hot Songs") != null && row(list, "Bright Harbor Best") != null
                && "14 songs".contentEquals(((TextView) row(list, "Hot Songs").findViewById(R.id.tv_subtitle)).getText())
                && "12 songs".contentEquals(((TextView) row(list, "Bright Harbor Best").findViewById(R.id.tv_subtitle)).getText()));
        // The four stored playlists fall under three headers, expected to show 1, 1 and 2 in that
        // order.
        assertEquals(Arrays.asList("1", "1", "2"), headerCounts(list));

        // Each kind opens the common screen with its own key_activity_type: 7 for Road, 6 for the
        // local playlist, 11 for the first collection and 12 for the second. The first three are
        // also checked for the id they pass.
        Intent open = tap(main, list, "Road");
        assertEquals(7, open.getIntExtra("key_activity_type", 0));
        assertEquals(road.getPlaylistId(), open.getStringExtra("playlistId"));
        open = tap(main, list, "Home");
        assertEquals(6, open.getIntExtra("key_activity_type", 0));
        assertEquals(home.getPlaylistId(), open.getStringExtra("playlistId"));
        open = tap(main, list, "Hot Songs");
        assertEquals(11, open.getIntExtra("key_activity_type", 0));
        assertEquals("bl-hotsongs01", open.<AlbumSummary>getParcelableExtra("key_data").getId());
        open = tap(main, list, "Bright Harbor Best");
        assertEquals(12, open.getIntExtra("key_activity_type", 0));

        // The online header collapses its section, and the choice is kept.
        row(list, "Road");
        // Clicking child 0 is expected to collapse the online section: Road disappears while the
        // local playlist stays, and the collapsed state is written to sp_config.
        list.getChildAt(0).performClick();
        waitFor(() -> row(list, "Road") == null);
        assertNotNull(row(list, "Home"));
        assertTrue(main.getSharedPreferences("sp_config", Context.MODE_PRIVATE).getBoolean("key_online_playlist_hide", false));
    }

    /**
     * The first tap on "Local music" without storage asks for it with the system prompt;
     * a denial after which the system won't ask again opens the settings guide.
     */
    @Test
    public void localMusicButton_withoutStorage_asksForStorageThenGuides() {
        MainActivity main = startAppController().get();
        View playlists = tab(main, 2, PlaylistFragment.class).getView();
        playlists.findViewById(R.id.btn_localMusic).performClick();
        waitFor(() -> true);
        // The first tap must show the system request for WRITE_EXTERNAL_STORAGE and no
        // settings-guide alert yet; any other alert is accepted.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertTrue(latestAlert() == null || !main.getString(R.string.msg_guide_open_setting)
                .contentEquals(Shadows.shadowOf(latestAlert()).getMessage()));
        // Feeds a denial straight into the activity's result callback, standing in for the system
        // dialog, after which the guide message must be the latest alert.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> true);
        assertEquals(main.getString(R.string.msg_guide_open_setting), Shadows.shadowOf(latestAlert()).getMessage().toString());
    }
}
