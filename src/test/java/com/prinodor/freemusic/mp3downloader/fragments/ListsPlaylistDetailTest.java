/*
 * Tests the playlist detail screens: local (type 6), online (7), favourites (8) and history (9).
 * Each test seeds the repository, opens the screen with a playlist id, and waits for the rows, the
 * title and the "N songs" subtitle. It then checks what a row tap starts and which toolbar menu
 * entries are shown or what they open. localSong is also used by the edit tests.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.ListsTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

/** The local, online, favourites and history playlist screens. */
public class ListsPlaylistDetailTest extends ListsTestBase {

    /**
     * The file path is derived from the title, so a player intent can be matched to the tapped
     * song by its path.
     */
    static LocalMusicVO localSong(String title) {
        LocalMusicVO song = new LocalMusicVO();
        song.setTitle(title);
        song.setAuthor("Me");
        song.setFilePath("/sdcard/Music/" + title + ".mp3");
        song.setCoverUrl("null");
        return song;
    }

    private static String title(CommonActivity screen) {
        return ((TextView) screen.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    private static String subtitle(CommonActivity screen) {
        return ((TextView) screen.findViewById(R.id.collapsingSubtitle)).getText().toString();
    }

    /**
     * The toolbar's menu icon opens a dialog, and the latest dialog is returned as that menu.
     */
    private static Dialog toolbarMenu(CommonActivity screen) {
        screen.findViewById(R.id.toolbar).findViewById(R.id.iv_menu).performClick();
        return latestDialog();
    }

    /**
     * Each call takes the next recorded service start, so it returns the start caused by the most
     * recent tap.
     */
    private static Intent startedPlayer() {
        return Shadows.shadowOf(app()).getNextStartedService();
    }

    @Test
    public void localPlaylist_showsItsSongsPlaysOneAndOffersRenameAndEdit() {
        LocalPlaylistEntity home = new LocalPlaylistEntity();
        home.setName("Home");
        ioRun(() -> {
            repo().getLocalPlaylistDao().insert(home);
            repo().insertLocalMusic_sync(home.getPlaylistId(), Arrays.asList(localSong("Alpha"), localSong("Beta")));
        });
        // Overlay drawing is granted so the row tap can start FloatingPlayerService.
        ShadowSettings.setCanDrawOverlays(true);
        CommonActivity screen = open(screen(6).putExtra("playlistId", home.getPlaylistId()));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "Alpha") != null && row(list, "Beta") != null && "Home".equals(title(screen)));
        assertEquals("2 songs", subtitle(screen));

        row(list, "Beta").performClick();
        Intent player = startedPlayer();
        assertEquals(FloatingPlayerService.class.getName(), player.getComponent().getClassName());
        // The path is Beta's, not Alpha's, so the player received the tapped row rather than the
        // first one.
        assertEquals("/sdcard/Music/Beta.mp3", player.<LocalMusicVO>getParcelableExtra("localMusic").getFilePath());

        Dialog menu = toolbarMenu(screen);
        // A local playlist offers rename but not delete.
        assertEquals(View.GONE, menu.findViewById(R.id.menu_delete).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_change_name).getVisibility());
        // Edit opens screen 20 with type 1 for a local playlist, plus this playlist's id.
        menu.findViewById(R.id.menu_editMusic).performClick();
        Intent edit = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(20, edit.getIntExtra("key_activity_type", 0));
        assertEquals(1, edit.getIntExtra("type", -1));
        assertEquals(home.getPlaylistId(), edit.getStringExtra("playlistId"));
    }

    @Test
    public void onlinePlaylist_showsItsSongsPlaysOneAndOffersEdit() {
        OnlinePlaylistEntity road = new OnlinePlaylistEntity(3);
        road.setName("Road");
        ioRun(() -> {
            repo().insert(road);
            repo().insertOnlineMusic_sync(road.getPlaylistId(), Arrays.asList(track("trk00000001"), track("trk00000002")));
        });
        ShadowSettings.setCanDrawOverlays(true);
        CommonActivity screen = open(screen(7).putExtra("playlistId", road.getPlaylistId()));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "Title trk00000002") != null && "Road".equals(title(screen)));
        assertEquals("2 songs", subtitle(screen));

        row(list, "Title trk00000002").performClick();
        assertEquals("trk00000002", startedPlayer().<OnlineMusicVO>getParcelableExtra("onlineMusic").getVideoId());

        Dialog menu = toolbarMenu(screen);
        assertEquals(View.GONE, menu.findViewById(R.id.menu_delete).getVisibility());
        menu.findViewById(R.id.menu_editMusic).performClick();
        Intent edit = Shadows.shadowOf(screen).getNextStartedActivity();
        // An online playlist opens the editor with type 0.
        assertEquals(0, edit.getIntExtra("type", -1));
        assertEquals(road.getPlaylistId(), edit.getStringExtra("playlistId"));
    }

    @Test
    public void favorites_showTheFavoriteSongsAndOfferOnlyEdit() {
        // blockingGet waits until the favourite is stored, before the screen is opened.
        ioRun(() -> repo().addFavorite(track("trk00000003")).blockingGet());
        // The favourites playlist is type 1, and history below is type 2.
        String favorite = io(() -> repo().getPlaylist(1).getPlaylistId());
        CommonActivity screen = open(screen(8).putExtra("playlistId", favorite));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The subtitle has no singular form: one song shows as "1 songs".
        waitFor(() -> row(list, "Title trk00000003") != null && "1 songs".equals(subtitle(screen)));
        assertEquals(screen.getString(R.string.favorite), title(screen));

        Dialog menu = toolbarMenu(screen);
        assertEquals(View.GONE, menu.findViewById(R.id.menu_delete).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.menu_change_name).getVisibility());
        menu.findViewById(R.id.menu_editMusic).performClick();
        assertEquals(favorite, Shadows.shadowOf(screen).getNextStartedActivity().getStringExtra("playlistId"));
    }

    @Test
    public void history_isClearedFromTheToolbarMenu() {
        String history = io(() -> repo().getPlaylist(2).getPlaylistId());
        // History inserts are not wrapped in io, so each one is awaited until the count grows
        // before the next is added.
        repo().insertPlayHistory(track("trk00000004"));
        waitFor(() -> io(() -> repo().getPlaylist(2).getSongCount()) == 1);
        repo().insertPlayHistory(track("trk00000005"));
        waitFor(() -> io(() -> repo().getPlaylist(2).getSongCount()) == 2);
        CommonActivity screen = open(screen(9).putExtra("playlistId", history));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "Title trk00000005") != null && "2 songs".equals(subtitle(screen)));

        // On the history screen the menu icon opens a confirmation alert instead of the menu
        // dialog.
        screen.findViewById(R.id.toolbar).findViewById(R.id.iv_menu).performClick();
        confirmLatestAlert();
        waitFor(() -> row(list, "Title trk00000004") == null && "0 songs".equals(subtitle(screen)));
        // Clearing empties the stored history, not only the list on screen.
        assertEquals(0, (int) io(() -> repo().getOnlineMusicDao().getMusics(history).size()));
    }
}
