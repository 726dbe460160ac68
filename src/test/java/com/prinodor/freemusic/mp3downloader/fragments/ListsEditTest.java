/*
 * Tests the playlist editor (type 15) and the track editor (type 20): drag to reorder, delete
 * selected items, and add selected tracks to favourites. Dragging is simulated with raw
 * MotionEvents. center() finds a view's centre in the list's coordinates, send() dispatches one
 * event, and drag() presses a handle, moves in twenty steps and releases. After each action the
 * tests wait on the repository, a toast or the backend.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.ListsTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentEditMusicBinding;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentEditPlaylsitBinding;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The edit screens CA 15 and CA 20, with their bulk actions. */
public class ListsEditTest extends ListsTestBase {

    /**
     * The fragment in the container was inflated with data binding. The caller picks the binding
     * type by the variable it assigns to.
     */
    private static <T extends ViewDataBinding> T binding(CommonActivity screen) {
        return DataBindingUtil.getBinding(screen.getSupportFragmentManager().findFragmentById(R.id.container).getView());
    }

    /**
     * Starts at the view's own centre and adds each ancestor's left and top offsets until it
     * reaches the list. For example, a handle 40 wide with left 10, inside a row with left 0,
     * gives x = 20 + 10 + 0 = 30.
     */
    private static float[] center(RecyclerView list, View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (View v = view; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        return new float[]{x, y};
    }

    private static void send(RecyclerView list, int action, long down, float x, float y) {
        // All events of one gesture share the down time, while each event time is the current
        // moment. The event is recycled once the list has handled it.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses the row's drag handle and moves the finger, in steps, onto the target row. */
    private static void drag(RecyclerView list, String from, String to) {
        float[] start = center(list, row(list, from).findViewById(R.id.iv_drag));
        // Past the target's middle: ItemTouchHelper swaps once the dragged row overlaps it by more.
        float endY = center(list, row(list, to))[1] + row(list, to).getHeight() * 0.6f;
        long down = SystemClock.uptimeMillis();
        send(list, MotionEvent.ACTION_DOWN, down, start[0], start[1]);
        // Step i is at start + (endY - start) * i / 20, so step 20 lands exactly on endY. From 100
        // to 400, step 1 is at 115.
        for (int i = 1; i <= 20; i++) {
            SystemClock.sleep(5);
            // A move asks for a new layout, which the next move waits for: lay the list out.
            row(list, "");
            send(list, MotionEvent.ACTION_MOVE, down, start[0], start[1] + (endY - start[1]) * i / 20);
        }
        // The finger lifts where the last move ended.
        send(list, MotionEvent.ACTION_UP, down, start[0], endY);
        // Lets pending work run so the drop has settled before the caller saves.
        waitFor(() -> true);
    }

    private static List<String> names(List<OnlinePlaylistEntity> playlists) {
        List<String> names = new ArrayList<>();
        for (OnlinePlaylistEntity p : playlists) {
            names.add(p.getName());
        }
        return names;
    }

    private static List<String> ids(List<OnlineMusicVO> songs) {
        List<String> ids = new ArrayList<>();
        for (OnlineMusicVO s : songs) {
            ids.add(s.getVideoId());
        }
        return ids;
    }

    /** Drag the own playlists into a new order and save it; then delete one, on the backend too. */
    @Test
    public void editPlaylists_dragSavesTheOrderAndDeleteRemovesSelected() {
        login("ed@example.com");
        String uid = BasicApp.sLoginUserId;
        for (String name : Arrays.asList("A", "B", "C")) {
            // The three playlists are created directly on the backend. The app then fetches them
            // into the repository.
            serverCall("POST", "api.music-backend.example/api/v2/my_playlist?user_id=" + uid + "&name=" + name);
        }
        PlaylistUtils.getBackEndPlaylist();
        waitFor(() -> io(() -> repo().getPlaylists(3).size()) == 3);
        // A version of -1 means the fetch has not set one yet. Waiting here makes the version + 1
        // check below start from the fetched value.
        waitFor(() -> app().getPlaylistVersion() != -1);
        List<String> before = names(io(() -> repo().getPlaylists(3)));
        int version = app().getPlaylistVersion();
        CommonActivity screen = open(screen(15).putExtra("key_edit_playlist_type", 0));
        FragmentEditPlaylsitBinding edit = binding(screen);
        RecyclerView list = edit.recyclerView;
        waitFor(() -> row(list, "C") != null);

        // Dragging the first playlist onto the third moves it to the end: the order becomes
        // second, third, first.
        drag(list, before.get(0), before.get(2));
        edit.confirmSort.performClick();
        waitFor(() -> screen.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(before.get(1), before.get(2), before.get(0)), names(io(() -> repo().getPlaylists(3))));
        // Saving the order raises the playlist version by exactly one.
        assertEquals(version + 1, app().getPlaylistVersion());

        // A row tap selects it for the bulk delete, which asks for confirmation before it runs.
        row(list, "B").performClick();
        edit.ivDelete.performClick();
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        confirmLatestAlert();
        waitFor(() -> row(list, "B") == null && io(() -> repo().getPlaylistByName("B").isEmpty()));
        waitFor(() -> !backendPlaylists(uid).contains("\"B\""));
    }

    /** Reorder an online playlist's tracks, add one to favourites, delete two (type 0). */
    @Test
    public void editTracks_dragFavoriteAndDeleteSelected() {
        OnlinePlaylistEntity road = new OnlinePlaylistEntity(3);
        road.setName("Road");
        ioRun(() -> {
            repo().insert(road);
            repo().insertOnlineMusic_sync(road.getPlaylistId(),
                    Arrays.asList(track("trk00000001"), track("trk00000002"), track("trk00000003")));
        });
        // The favourite checks below read the type-1 playlist, so the test waits until the app's
        // static favourite id points at it.
        startApp();
        String favorite = io(() -> repo().getPlaylist(1).getPlaylistId());
        waitFor(() -> favorite.equals(UserFragment.sFavoritePlaylistId));
        CommonActivity screen = open(screen(20).putExtra("type", 0).putExtra("playlistId", road.getPlaylistId()));
        FragmentEditMusicBinding edit = binding(screen);
        RecyclerView list = edit.recyclerView;
        waitFor(() -> row(list, "Title trk00000003") != null);

        // As with playlists, the first track dragged onto the third ends last.
        drag(list, "Title trk00000001", "Title trk00000003");
        edit.confirmSort.performClick();
        waitFor(() -> screen.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("trk00000002", "trk00000003", "trk00000001"),
                ids(io(() -> repo().getOnlineMusicDao().getMusics(road.getPlaylistId()))));

        // Selections add up: this track stays selected when the third is selected below, so the
        // delete removes both.
        row(list, "Title trk00000002").performClick();
        edit.ivAddFavorite.performClick();
        confirmLatestAlert();
        waitFor(() -> io(() -> repo().getOnlineMusicDao().getMusics(favorite).size()) == 1);
        assertEquals("trk00000002", io(() -> repo().getOnlineMusicDao().getMusics(favorite).get(0).getVideoId()));

        row(list, "Title trk00000003").performClick();
        edit.ivDelete.performClick();
        confirmLatestAlert();
        waitFor(() -> row(list, "Title trk00000002") == null && row(list, "Title trk00000003") == null);
        waitFor(() -> ids(io(() -> repo().getOnlineMusicDao().getMusics(road.getPlaylistId()))).equals(Arrays.asList("trk00000001")));
        // The playlist's stored song count drops with the deleted tracks.
        assertEquals(1, io(() -> repo().getPlaylist(road.getPlaylistId()).getSongCount()).intValue());
    }

    /** On a local playlist, with the type-1 delete of one selected track. */
    @Test
    public void editLocalTracks_deleteSelected() {
        LocalPlaylistEntity home = new LocalPlaylistEntity();
        home.setName("Home");
        ioRun(() -> {
            repo().getLocalPlaylistDao().insert(home);
            repo().insertLocalMusic_sync(home.getPlaylistId(), Arrays.asList(
                    ListsPlaylistDetailTest.localSong("Alpha"), ListsPlaylistDetailTest.localSong("Beta")));
        });
        CommonActivity screen = open(screen(20).putExtra("type", 1).putExtra("playlistId", home.getPlaylistId()));
        FragmentEditMusicBinding edit = binding(screen);
        waitFor(() -> row(edit.recyclerView, "Beta") != null);
        // Local playlists hide the add-to-favourites button.
        assertEquals(View.GONE, edit.ivAddFavorite.getVisibility());

        row(edit.recyclerView, "Alpha").performClick();
        edit.ivDelete.performClick();
        confirmLatestAlert();
        waitFor(() -> io(() -> repo().getLocalMusicDao().getMusics(home.getPlaylistId()).size()) == 1);
        assertEquals("Beta", io(() -> repo().getLocalMusicDao().getMusics(home.getPlaylistId()).get(0).getTitle()));
        // The local playlist's song count is updated too.
        assertEquals(1, io(() -> repo().getLocalPlaylistDao().getPlaylist(home.getPlaylistId()).getSongCount()).intValue());
    }
}
