/*
 * Robolectric tests drive the track menu of the playlist and local-music screens through the base
 * class's helpers: data is seeded with ioRun and repo(), a screen is opened, a row is tapped to
 * queue its list, and then the row's menu item is clicked. The play-next test reads the queue
 * order from the PlayerDataLocalMusic and PlayerData singletons. The delete test checks which of
 * the file, the playlist rows and the download record are removed, depending on the screen the
 * delete came from. The player singletons and FloatingPlayerService.sIsServiceRunning are
 * process-wide, so a test that sets the static flag resets it in a finally block.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.ListsTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Play next and delete a local track from the track menus. */
public class ListsTrackMenuTest extends ListsTestBase {

    /**
     * Builds an in-memory track with a fixed author. The cover is the four-letter string "null",
     * not a null reference.
     */
    private static LocalMusicVO song(String title, String path) {
        LocalMusicVO song = new LocalMusicVO();
        song.setTitle(title);
        song.setAuthor("Me");
        song.setFilePath(path);
        song.setCoverUrl("null");
        return song;
    }

    /**
     * Robolectric keeps every broadcast sent during the test, so the result is a running total.
     * Callers compare it with a count taken earlier rather than with a fixed number.
     */
    private static int broadcasts(String action) {
        int n = 0;
        for (Intent i : Shadows.shadowOf(app()).getBroadcastIntents()) {
            n += action.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Waits until the row with this title is bound, opens its menu through the row's menu icon,
     * then clicks the given item in the newest dialog, which is the menu that just opened.
     */
    private static void menu(RecyclerView list, String title, int item) {
        waitFor(() -> row(list, title) != null);
        row(list, title).findViewById(R.id.iv_menu).performClick();
        latestDialog().findViewById(item).performClick();
        waitFor(() -> true);
    }

    @Test
    public void playNext_queuesTheTrackAfterThePlayingOne() {
        // The music insert reads home.getPlaylistId() right after the playlist insert, so it
        // relies on that insert having set the id on this entity.
        LocalPlaylistEntity home = new LocalPlaylistEntity();
        home.setName("Home");
        ioRun(() -> {
            repo().getLocalPlaylistDao().insert(home);
            repo().insertLocalMusic_sync(home.getPlaylistId(), Arrays.asList(
                    song("Alpha", "/sdcard/a.mp3"), song("Beta", "/sdcard/b.mp3"), song("Gamma", "/sdcard/c.mp3")));
        });
        // The overlay grant lets the row tap start playback. The next test denies it to see the
        // queue-only path.
        ShadowSettings.setCanDrawOverlays(true);
        // Screen type 6 with a playlistId extra is the local playlist screen used throughout this
        // class.
        CommonActivity screen = open(screen(6).putExtra("playlistId", home.getPlaylistId()));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "Alpha") != null);
        row(list, "Alpha").performClick();
        // Marking Alpha as playing gives play-next an anchor. The queue Alpha, Beta, Gamma then
        // becomes Alpha, Gamma, Beta.
        PlayerDataLocalMusic.getInstance().getLocalMusics().get(0).setPlaying(true);
        // Counted before the menu click so that only broadcasts caused by play-next raise the
        // total.
        int before = broadcasts("msg_notify_data_changed");

        menu(list, "Gamma", R.id.menu_nextPlay);
        List<String> queue = new ArrayList<>();
        for (LocalMusicVO vo : PlayerDataLocalMusic.getInstance().getLocalMusics()) {
            queue.add(vo.getTitle());
        }
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), queue);
        // Play-next must also notify listeners with this broadcast, not only reorder the list.
        assertTrue(broadcasts("msg_notify_data_changed") > before);

        // An online track: the item shows while the player service runs a YouTube track.
        OnlinePlaylistEntity road = new OnlinePlaylistEntity(3);
        // The same check for an online playlist on screen type 7, using the PlayerData queue
        // instead of the local one.
        road.setName("Road");
        ioRun(() -> {
            repo().insert(road);
            repo().insertOnlineMusic_sync(road.getPlaylistId(), Arrays.asList(track("trk00000001"), track("trk00000002"), track("trk00000003")));
        });
        CommonActivity online = open(screen(7).putExtra("playlistId", road.getPlaylistId()));
        RecyclerView songs = online.findViewById(R.id.recyclerView);
        waitFor(() -> row(songs, "Title trk00000001") != null);
        row(songs, "Title trk00000001").performClick();
        PlayerData.getInstance().getOnlineMusics().get(0).setPlaying(true);
        // The flag is a public static. It is cleared in finally so that a failing click cannot
        // leave later tests seeing a running service.
        FloatingPlayerService.sIsServiceRunning = true;
        try {
            menu(songs, "Title trk00000003", R.id.menu_nextPlay);
        } finally {
            FloatingPlayerService.sIsServiceRunning = false;
        }
        List<String> ids = new ArrayList<>();
        for (com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO vo : PlayerData.getInstance().getOnlineMusics()) {
            ids.add(vo.getVideoId());
        }
        // trk00000003 moves directly behind the playing trk00000001, and trk00000002 shifts back
        // by one.
        assertEquals(Arrays.asList("trk00000001", "trk00000003", "trk00000002"), ids);
    }

    /** Issue 23: a row tap without the overlay grant queues the list but plays nothing; play next puts the track first. */
    @Test
    public void playNext_withNothingPlayingPutsTheTrackFirst() {
        LocalPlaylistEntity home = new LocalPlaylistEntity();
        home.setName("Home");
        ioRun(() -> {
            repo().getLocalPlaylistDao().insert(home);
            repo().insertLocalMusic_sync(home.getPlaylistId(), Arrays.asList(
                    song("Alpha", "/sdcard/a.mp3"), song("Beta", "/sdcard/b.mp3"), song("Gamma", "/sdcard/c.mp3")));
        });
        // With the overlay denied, the row tap below queues the list without starting playback.
        ShadowSettings.setCanDrawOverlays(false);
        CommonActivity screen = open(screen(6).putExtra("playlistId", home.getPlaylistId()));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "Alpha") != null);
        row(list, "Alpha").performClick();
        // All three tracks are queued even though nothing plays.
        assertEquals(3, PlayerDataLocalMusic.getInstance().getLocalMusics().size());

        menu(list, "Gamma", R.id.menu_nextPlay);
        // No track is marked playing here, so Gamma goes to index 0 rather than after Alpha.
        assertEquals("Gamma", PlayerDataLocalMusic.getInstance().getLocalMusics().get(0).getTitle());
    }

    @Test
    public void deleteTrack_fromAPlaylistKeepsTheFile_fromTheDeviceRemovesItEverywhere() throws Exception {
        // Storage access is granted so the screens can delete real files.
        grantStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "MusicBox/Download");
        dir.mkdirs();
        File alpha = new File(dir, "Alpha.mp3");
        File beta = new File(dir, "Beta.mp3");
        // createNewFile returns false if the file already exists. Because of &&, Beta is only
        // created when Alpha was.
        assertTrue(alpha.createNewFile() && beta.createNewFile());
        LocalPlaylistEntity home = new LocalPlaylistEntity();
        home.setName("Home");
        ioRun(() -> {
            repo().getLocalPlaylistDao().insert(home);
            repo().insertLocalMusic_sync(home.getPlaylistId(), Arrays.asList(
                    song("Alpha", alpha.getPath()), song("Beta", beta.getPath())));
            // Only Beta gets a download record. The emptiness check on the download table later
            // shows that deleting from the device removed it.
            DownloadedEntity downloaded = new DownloadedEntity();
            downloaded.setFilePath(beta.getPath());
            downloaded.setTitle("Beta");
            DownloadDatabase.getInstance(app()).downloadedDao().insertAll(Arrays.asList(downloaded));
        });

        // From the playlist screen: only the playlist loses the track.
        CommonActivity playlist = open(screen(6).putExtra("playlistId", home.getPlaylistId()));
        menu(playlist.findViewById(R.id.recyclerView), "Alpha", R.id.menu_delete);
        confirmLatestAlert();
        // The playlist drops from two rows to one while the Alpha file is left untouched.
        waitFor(() -> io(() -> repo().getLocalMusicDao().getMusics(home.getPlaylistId()).size()) == 1);
        assertTrue(alpha.exists());

        // From a local music list: the file, its download record and every playlist entry go.
        ArrayList<LocalMusicVO> group = new ArrayList<>(Arrays.asList(song("Beta", beta.getPath())));
        // Screen type 14 lists the tracks passed as the parcelable "data" extra, under the given
        // title.
        CommonActivity local = open(screen(14).putExtra("title", "Music").putParcelableArrayListExtra("data", group));
        RecyclerView list = local.findViewById(R.id.recyclerView);
        menu(list, "Beta", R.id.menu_delete);
        confirmLatestAlert();
        // Alpha was already removed, so Beta was the playlist's last row. Deleting it from the
        // device leaves the playlist empty and removes the file.
        waitFor(() -> !beta.exists() && io(() -> repo().getLocalMusicDao().getMusics(home.getPlaylistId()).isEmpty()));
        assertTrue(io(() -> DownloadDatabase.getInstance(app()).downloadedDao().getAll().isEmpty()));
        // The deleted track also disappears from the open list.
        waitFor(() -> row(list, "Beta") == null);

        // A track the media store holds: the screen asks the content resolver to delete it.
        String uri = "content://media/external/audio/media/7";
        // Here the file path is a media content URI, not a file on disk.
        group = new ArrayList<>(Arrays.asList(song("Gamma", uri)));
        CommonActivity media = open(screen(14).putExtra("title", "Music").putParcelableArrayListExtra("data", group));
        menu(media.findViewById(R.id.recyclerView), "Gamma", R.id.menu_delete);
        confirmLatestAlert();
        // Robolectric's resolver shadow records each deleted URI. The test polls until this one
        // appears.
        waitFor(() -> Shadows.shadowOf(media.getContentResolver()).getDeletedUris().contains(Uri.parse(uri)));
    }
}
