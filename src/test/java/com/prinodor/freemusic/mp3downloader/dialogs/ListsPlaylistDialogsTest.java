/*
 * Opens the create, rename, delete, add-to-playlist, and favourite dialogs from the same screens
 * and menus the app uses, and taps their buttons. It then checks the local rows and, for a
 * logged-in user, the backend's copy too. Dialog actions finish asynchronously, so each step acts
 * on the UI and then polls with waitFor until the io work or the backend sync has landed. create()
 * fills in and confirms a PlaylistCreateDialog. loggedInWithBackendPlaylist() logs in and restores
 * a backend playlist. tapTrackMenu() opens a track row's menu and taps one item.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.ListsTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The playlist and track dialogs, opened as the app's screens open them. */
public class ListsPlaylistDialogsTest extends ListsTestBase {

    /**
     * Video id of the single track every test here adds, moves, or removes.
     */
    private static final String SONG = "trk00000001";

    /**
     * Shows the create dialog, local or online, types the name, and confirms. It returns the
     * dialog so callers can read its error or see whether it closed.
     */
    private static AlertDialog create(CommonActivity host, boolean local, String name) {
        AlertDialog dialog = new PlaylistCreateDialog(host, local).show();
        ((EditText) dialog.findViewById(R.id.input_title)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return dialog;
    }

    /**
     * EditText reports null while no error is set, which callers wait on.
     */
    private static CharSequence error(AlertDialog dialog) {
        return ((EditText) dialog.findViewById(R.id.input_title)).getError();
    }

    /** A logged-in user whose backend holds the playlist "Road", restored into the app. */
    private static OnlinePlaylistEntity loggedInWithBackendPlaylist(String email) {
        // Login sets the static login user id that the backend calls below use.
        login(email);
        // "Road" is created on the backend only; the restore then brings it into the app's rows.
        serverCall("POST", "api.music-backend.example/api/v2/my_playlist?user_id=" + BasicApp.sLoginUserId + "&name=Road");
        PlaylistUtils.getBackEndPlaylist();
        // Backend changes made while the restore runs are not sent, so it must have ended.
        waitFor(() -> !PlaylistUtils.sIsRecoveringPlaylist && io(() -> repo().getPlaylistByName("Road").size()) == 1);
        // The restored row, with the local playlist id the later menus act on.
        return io(() -> repo().getPlaylistByName("Road").get(0));
    }

    /**
     * Waits for the row titled "Title " plus the video id, opens its menu, and taps the given item
     * in the newest dialog.
     */
    private static void tapTrackMenu(CommonActivity screen, String videoId, int item) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "Title " + videoId) != null);
        row(list, "Title " + videoId).findViewById(R.id.iv_menu).performClick();
        latestDialog().findViewById(item).performClick();
        waitFor(() -> true);
    }

    @Test
    public void createPlaylist_refusesEmptyAndTakenNames() {
        CommonActivity host = open(screen(15));

        // A name of only spaces counts as empty: the error is set and the dialog stays open.
        AlertDialog empty = create(host, false, "   ");
        assertEquals(host.getString(R.string.msg_name_empty), String.valueOf(error(empty)));
        assertTrue(empty.isShowing());

        // A free name is stored as a type-3 playlist and the dialog closes.
        AlertDialog road = create(host, false, "Road");
        waitFor(() -> io(() -> repo().getPlaylistByName("Road").size()) == 1);
        assertEquals(3, (int) io(() -> repo().getPlaylistByName("Road").get(0).getType()));
        assertFalse(road.isShowing());

        // Reusing the name shows the name-exists error and adds no second row.
        AlertDialog again = create(host, false, "Road");
        waitFor(() -> error(again) != null);
        assertEquals(host.getString(R.string.msg_name_exist), error(again).toString());
        assertEquals(1, (int) io(() -> repo().getPlaylistByName("Road").size()));

        // Local playlists are checked in their own DAO, and a repeated local name is refused the
        // same way.
        create(host, true, "Home");
        waitFor(() -> io(() -> repo().getLocalPlaylistDao().getPlaylistByName("Home").size()) == 1);
        AlertDialog localAgain = create(host, true, "Home");
        waitFor(() -> error(localAgain) != null);
        assertEquals(host.getString(R.string.msg_name_exist), error(localAgain).toString());
    }

    @Test
    public void renamePlaylist_fromPlaylistMenu_refusesTakenName() {
        // Two type-3 playlists, A and B, inserted in one call, so the rename can collide with B.
        OnlinePlaylistEntity a = new OnlinePlaylistEntity(3);
        a.setName("A");
        OnlinePlaylistEntity b = new OnlinePlaylistEntity(3);
        b.setName("B");
        ioRun(() -> repo().insertAll(java.util.Arrays.asList(a, b)));
        CommonActivity host = open(screen(15));

        // The menu's change-name item opens the rename alert, which becomes the latest alert.
        new PlaylistMenuDialog(host, a, PlaylistMenuDialog.TYPE_ONLINE).show();
        latestDialog().findViewById(R.id.menu_change_name).performClick();
        AlertDialog rename = latestAlert();
        ((EditText) rename.findViewById(R.id.input_title)).setText("B");
        // B is taken, so the rename dialog shows the name-exists error and stays open.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> error(rename) != null);
        assertEquals(host.getString(R.string.msg_name_exist), error(rename).toString());

        ((EditText) rename.findViewById(R.id.input_title)).setText("C");
        // C is free: the stored name changes and the dialog closes.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "C".equals(io(() -> repo().getPlaylist(a.getPlaylistId()).getName())));
        assertFalse(rename.isShowing());
    }

    @Test
    public void deletePlaylists_ownAndCollection_fromPlaylistMenu() {
        OnlinePlaylistEntity road = loggedInWithBackendPlaylist("road1@example.com");
        // The login user id is kept for the backend checks after the deletes.
        String uid = BasicApp.sLoginUserId;
        // A collection is added on the backend and restored, giving a second kind of playlist to
        // delete.
        serverCall("POST", "api.music-backend.example/api/v2/collection?user_id=" + uid + "&song_list_id=PLquieteveningsmix");
        PlaylistUtils.getBackEndPlaylist();
        waitFor(() -> io(() -> repo().getCollections().size()) == 1);
        OnlinePlaylistEntity collection = io(() -> repo().getCollections().get(0));
        CommonActivity host = open(screen(15));

        // Deleting your own playlist removes the local row and the backend's "Road".
        new PlaylistMenuDialog(host, road, PlaylistMenuDialog.TYPE_ONLINE).show();
        latestDialog().findViewById(R.id.menu_delete).performClick();
        confirmLatestAlert();
        waitFor(() -> io(() -> repo().getPlaylist(road.getPlaylistId())) == null);
        waitFor(() -> !backendPlaylists(uid).contains("Road"));

        // The collection path deletes by the collection's id, which then leaves the backend's
        // list.
        new PlaylistMenuDialog(host, collection, PlaylistMenuDialog.TYPE_COLLECTION).show();
        latestDialog().findViewById(R.id.menu_delete).performClick();
        confirmLatestAlert();
        waitFor(() -> io(() -> repo().getCollections().isEmpty()));
        waitFor(() -> !backendPlaylists(uid).contains("PLquieteveningsmix"));

        // A local playlist has no backend copy, so only the local DAO is checked.
        LocalPlaylistEntity home = new LocalPlaylistEntity();
        home.setName("Home");
        ioRun(() -> repo().getLocalPlaylistDao().insert(home));
        new PlaylistMenuDialog(host, home, PlaylistMenuDialog.TYPE_LOCAL).show();
        latestDialog().findViewById(R.id.menu_delete).performClick();
        confirmLatestAlert();
        waitFor(() -> io(() -> repo().getLocalPlaylistDao().getAll().isEmpty()));
    }

    /** From Add2PlaylistDialog's "create": the new playlist starts with the tracks handed over. */
    @Test
    public void createFromAddToPlaylist_startsWithTheTracks() {
        CommonActivity host = open(screen(15));
        new Add2PlaylistDialog(host, Collections.singletonList(track(SONG))).showDialog();
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        // On the add dialog, the negative button leads to the create dialog, which becomes the
        // next alert.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        AlertDialog create = latestAlert();
        ((EditText) create.findViewById(R.id.input_title)).setText("Road");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The success toast is awaited first, so the playlist and its track exist before they are
        // read.
        waitFor(() -> host.getString(R.string.msg_add_success).equals(ShadowToast.getTextOfLatestToast()));
        OnlinePlaylistEntity road = io(() -> repo().getPlaylistByName("Road").get(0));
        assertEquals(SONG, io(() -> repo().getOnlineMusicDao().getMusics(road.getPlaylistId()).get(0).getVideoId()));
        // The playlist's stored song count already includes the handed-over track.
        assertEquals(1, road.getSongCount());
    }

    /** For a local track: added to a local playlist once, then reported as already there. */
    @Test
    public void addLocalTrackToPlaylist_reportsAddedThenAlreadyThere() {
        LocalPlaylistEntity home = new LocalPlaylistEntity();
        home.setName("Home");
        ioRun(() -> repo().getLocalPlaylistDao().insert(home));
        LocalMusicVO song = new LocalMusicVO();
        song.setTitle("Alpha");
        song.setFilePath("/sdcard/Music/Alpha.mp3");
        song.setCoverUrl("null");
        // The local music screen gets its title and the one song through intent extras.
        CommonActivity local = open(screen(14).putExtra("title", "Music")
                .putParcelableArrayListExtra("data", new ArrayList<>(Collections.singletonList(song))));
        RecyclerView list = local.findViewById(R.id.recyclerView);
        // Two passes: the first add reports success, and the second reports the song as already
        // there. Toasts are reset each pass, so the latest toast belongs to that pass.
        for (String expected : new String[]{local.getString(R.string.msg_add_success),
                local.getString(R.string.msg_playlist_already_exist)}) {
            ShadowToast.reset();
            waitFor(() -> row(list, "Alpha") != null);
            row(list, "Alpha").findViewById(R.id.iv_menu).performClick();
            latestDialog().findViewById(R.id.menu_add2playlist).performClick();
            // Waits for the chooser alert and its list before confirming it.
            waitFor(() -> latestAlert() != null && latestAlert().isShowing() && latestAlert().getListView() != null);
            confirmLatestAlert();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
        // A count of 1 after two attempts shows the second add did not duplicate the song.
        assertEquals(1, io(() -> repo().getLocalPlaylistDao().getPlaylist(home.getPlaylistId()).getSongCount()).intValue());
    }

    /** A track already in the playlist is reported as such, not as added. */
    @Test
    public void addTrackToPlaylist_fromTrackMenu_reportsAddedThenAlreadyThere() {
        OnlinePlaylistEntity road = loggedInWithBackendPlaylist("road2@example.com");
        // Playing a track adds it to the type-2 playlist used as history; that call is not
        // awaited, so the test polls for the row.
        repo().insertPlayHistory(track(SONG));
        String history = io(() -> repo().getPlaylist(2).getPlaylistId());
        waitFor(() -> io(() -> repo().getOnlineMusicDao().getMusics(history).size()) == 1);
        CommonActivity historyScreen = open(screen(9).putExtra("playlistId", history));

        // Both passes offer "Road" as the first choice in the chooser list.
        for (int i = 0; i < 2; i++) {
            tapTrackMenu(historyScreen, SONG, R.id.menu_add2playlist);
            waitFor(() -> latestAlert() != null && latestAlert().isShowing()
                    && latestAlert().getListView() != null);
            assertEquals("Road", latestAlert().getListView().getAdapter().getItem(0));
            confirmLatestAlert();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // Only the first toast is checked inside the loop; the toast checked after the loop
            // comes from the second pass.
            if (i == 0) {
                assertEquals(historyScreen.getString(R.string.msg_add_success), ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
        }
        assertEquals(historyScreen.getString(R.string.msg_playlist_already_exist), ShadowToast.getTextOfLatestToast());
        // Road holds the song once, and the backend's copy of the playlist lists it.
        assertEquals(1, (int) io(() -> repo().getOnlineMusicDao().getMusics(road.getPlaylistId()).size()));
        waitFor(() -> backendPlaylists(BasicApp.sLoginUserId).contains(SONG));
    }

    /** From the track menu, then removed again on the favourites screen. */
    @Test
    public void favorite_addFromTrackMenu_removeOnFavoritesScreen() {
        login("fan1@example.com");
        String uid = BasicApp.sLoginUserId;
        repo().insertPlayHistory(track(SONG));
        String history = io(() -> repo().getPlaylist(2).getPlaylistId());
        waitFor(() -> io(() -> repo().getOnlineMusicDao().getMusics(history).size()) == 1);
        CommonActivity historyScreen = open(screen(9).putExtra("playlistId", history));

        // Adding to favourites from the history menu reports success, stores one row, and reaches
        // the backend.
        tapTrackMenu(historyScreen, SONG, R.id.menu_add2favorite);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(historyScreen.getString(R.string.msg_add_success), ShadowToast.getTextOfLatestToast());
        String favorite = io(() -> repo().getPlaylist(1).getPlaylistId());
        assertEquals(1, (int) io(() -> repo().getOnlineMusicDao().getMusics(favorite).size()));
        waitFor(() -> backendPlaylists(uid).contains(SONG));

        CommonActivity favorites = open(screen(8).putExtra("playlistId", favorite));
        RecyclerView list = favorites.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "Title " + SONG) != null);
        row(list, "Title " + SONG).findViewById(R.id.iv_menu).performClick();
        Dialog menu = latestDialog();
        // On the favourites screen, the add-to-favourite item is hidden for a track already there.
        assertEquals(android.view.View.GONE, menu.findViewById(R.id.menu_add2favorite).getVisibility());
        // Deleting from favourites clears the local row and then the backend entry.
        menu.findViewById(R.id.menu_delete).performClick();
        confirmLatestAlert();
        waitFor(() -> io(() -> repo().getOnlineMusicDao().getMusics(favorite).isEmpty()));
        waitFor(() -> !backendPlaylists(uid).contains(SONG));
    }

    /** A track leaves an online playlist (and the backend), and the history. */
    @Test
    public void removeTrack_fromOnlinePlaylistAndFromHistory() {
        OnlinePlaylistEntity road = loggedInWithBackendPlaylist("road3@example.com");
        // The song is inserted synchronously into Road, and the backend sync is awaited before the
        // screen opens.
        ioRun(() -> repo().insertOnlineMusic_sync(road.getPlaylistId(), Collections.singletonList(track(SONG))));
        waitFor(() -> backendPlaylists(BasicApp.sLoginUserId).contains(SONG));
        CommonActivity detail = open(screen(7).putExtra("playlistId", road.getPlaylistId()));
        // Removing from the playlist's detail screen clears the row locally and on the backend.
        tapTrackMenu(detail, SONG, R.id.menu_delete);
        confirmLatestAlert();
        waitFor(() -> io(() -> repo().getOnlineMusicDao().getMusics(road.getPlaylistId()).isEmpty()));
        waitFor(() -> !backendPlaylists(BasicApp.sLoginUserId).contains(SONG));
        // The count is written after the row is deleted, on the same io work.
        waitFor(() -> io(() -> repo().getPlaylist(road.getPlaylistId()).getSongCount()) == 0);

        // The same track is played again so it lands in history, then removed there through the
        // track menu.
        repo().insertPlayHistory(track(SONG));
        String history = io(() -> repo().getPlaylist(2).getPlaylistId());
        waitFor(() -> io(() -> repo().getOnlineMusicDao().getMusics(history).size()) == 1);
        CommonActivity historyScreen = open(screen(9).putExtra("playlistId", history));
        tapTrackMenu(historyScreen, SONG, R.id.menu_delete);
        confirmLatestAlert();
        waitFor(() -> io(() -> repo().getOnlineMusicDao().getMusics(history).isEmpty()));
    }
}
