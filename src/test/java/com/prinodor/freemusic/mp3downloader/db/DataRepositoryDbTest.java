/*
 * Checks the data layer's rules on the app's Room databases: local playlists and their songs, play
 * history, favourites, search history, the saved player queue, download records and schema
 * upgrades. Calls are wrapped in io, and the tests poll with waitFor after calls whose writes
 * finish later, such as insertPlayHistory and deleteLocalMusic. Online playlist 1 is read as
 * favourites and 2 as play history. The upgrade tests write a raw SQLite file with an older user
 * version under the app's database name, then read it through the repository.
 */
package com.prinodor.freemusic.mp3downloader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.db.dao.DownloadedDao;
import com.prinodor.freemusic.mp3downloader.db.dao.LocalPlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.SearchHistoryEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;

import io.reactivex.observers.TestObserver;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The local rules of the data layer, on the database files the app opens. */
public class DataRepositoryDbTest extends AppTestBase {

    private static LocalMusicVO localSong(String path) {
        LocalMusicVO m = new LocalMusicVO();
        // The file path identifies a local song, so the same name always gives the same path.
        m.setFilePath("/music/" + path + ".mp3");
        m.setTitle(path);
        m.setCoverUrl("cover-" + path);
        return m;
    }

    private static OnlineMusicVO onlineSong(String id) {
        return new OnlineMusicVO("", id, "title " + id, "author " + id, "cover-" + id);
    }

    private static List<String> videoIds(List<OnlineMusicVO> list) {
        List<String> ids = new ArrayList<>();
        for (OnlineMusicVO m : list) {
            ids.add(m.getVideoId());
        }
        return ids;
    }

    private static LocalPlaylistEntity newLocalPlaylist(String name) {
        LocalPlaylistEntity p = new LocalPlaylistEntity();
        p.setName(name);
        // -1 means the insert wrote no row; the generated playlistId is read from p afterwards, so
        // it is set by the time insert returns.
        assertNotEquals(-1L, (long) io(() -> repo().getLocalPlaylistDao().insert(p)));
        return p;
    }

    @Test
    public void localPlaylistIsCreatedRenamedAndDeletedWithItsSongs() {
        LocalPlaylistDao dao = repo().getLocalPlaylistDao();
        LocalPlaylistEntity p = newLocalPlaylist("Road");
        // PlaylistCreateDialog and RenamePlaylistDialog refuse a name this lookup finds.
        assertEquals(Collections.singletonList("Road"), io(() -> dao.getPlaylistByName("Road")));

        // The clone keeps the playlist id, so update changes the name of the existing row.
        LocalPlaylistEntity renamed = (LocalPlaylistEntity) p.clone();
        renamed.setName("Trip");
        io(() -> dao.update(renamed));
        assertEquals("Trip", io(() -> dao.getPlaylist(p.getPlaylistId())).getName());
        assertTrue(io(() -> dao.getPlaylistByName("Road")).isEmpty());

        io(() -> repo().insertLocalMusic_sync(p.getPlaylistId(), Collections.singletonList(localSong("a"))));
        // Deleting the playlist also removes its songs, as local_music references local_playlist
        // with ON DELETE CASCADE.
        io(() -> dao.delete(p.getPlaylistId()));
        assertTrue(io(() -> dao.getAll()).isEmpty());
        assertTrue(io(() -> repo().getLocalMusicDao().getAll()).isEmpty());
    }

    @Test
    public void addingAndRemovingLocalSongsKeepsCountAndCover() {
        String id = newLocalPlaylist("Mix").getPlaylistId();
        LocalPlaylistDao dao = repo().getLocalPlaylistDao();
        long row = repo().insertLocalMusic(id, new ArrayList<>(Arrays.asList(localSong("a"), localSong("b")))).blockingGet();
        assertNotEquals(-1L, row);
        // Two songs give a count of 2, and the cover comes from the first song, "a".
        assertEquals(2, io(() -> dao.getPlaylist(id)).getSongCount());
        assertEquals("cover-a", io(() -> dao.getPlaylist(id)).getCoverUrl());
        // Add2PlaylistDialog reads -1 as "already in the playlist".
        assertEquals(-1L, (long) repo().insertLocalMusic(id, Collections.singletonList(localSong("a"))).blockingGet());
        assertEquals(2, io(() -> dao.getPlaylist(id)).getSongCount());

        repo().deleteLocalMusic(id, "/music/a.mp3");
        // The delete finishes later, so the count is polled; the cover then moves to the remaining
        // song "b".
        waitFor(() -> io(() -> dao.getPlaylist(id)).getSongCount() == 1);
        assertEquals("cover-b", io(() -> dao.getPlaylist(id)).getCoverUrl());
        assertEquals("/music/b.mp3", io(() -> repo().getLocalMusicDao().getMusics(id)).get(0).getFilePath());
    }

    @Test
    public void playHistoryPutsTheLatestFirstAndCountsAReplayOnce() {
        Callable<List<OnlineMusicVO>> history =
                () -> repo().getOnlineMusicDao().getMusics(repo().getPlaylist(2).getPlaylistId());
        repo().insertPlayHistory(onlineSong("a"));
        waitFor(() -> io(history).size() == 1);
        repo().insertPlayHistory(onlineSong("b"));
        waitFor(() -> io(history).size() == 2);
        repo().insertPlayHistory(onlineSong("a"));
        // Replaying "a" moves it to the front without a second row, so the count stays 2 and the
        // cover is taken from "a".
        waitFor(() -> io(history).get(0).getVideoId().equals("a"));

        assertEquals(Arrays.asList("a", "b"), videoIds(io(history)));
        OnlinePlaylistEntity playlist = io(() -> repo().getPlaylist(2));
        assertEquals(2, playlist.getSongCount());
        assertEquals("cover-a", playlist.getCoverUrl());
    }

    @Test
    public void favouriteToggles() {
        OnlineMusicVO song = onlineSong("f");
        // setFavorite toggles and returns the new state: true when added, false when removed.
        assertTrue(repo().setFavorite(song).blockingGet());
        assertTrue(repo().isFavorite("f").blockingGet());
        assertEquals(1, io(() -> repo().getPlaylist(1)).getSongCount());

        assertFalse(repo().setFavorite(song).blockingGet());
        assertFalse(repo().isFavorite("f").blockingGet());
        OnlinePlaylistEntity favourites = io(() -> repo().getPlaylist(1));
        assertEquals(0, favourites.getSongCount());
        // An empty favourites list stores the text "null" as its cover.
        assertEquals("null", favourites.getCoverUrl());
    }

    @Test
    public void searchHistoryIsNewestFirstAndCleared() {
        // test() subscribes at once; the first emission is the current, empty history.
        TestObserver<List<String>> seen = repo().getSearchHistoryDao().getAll_rx().test();
        waitFor(() -> seen.valueCount() == 1);
        for (String word : new String[]{"rain", "sea", "rain"}) {
            int before = seen.valueCount();
            repo().insertSearchHistory(new SearchHistoryEntity(word));
            // Waits for a new emission headed by this word; the second "rain" moves to the front
            // instead of adding a row.
            waitFor(() -> seen.valueCount() > before && last(seen).get(0).equals(word));
        }
        assertEquals(Arrays.asList("rain", "sea"), last(seen));

        repo().clearSearchHistory();
        waitFor(() -> last(seen).isEmpty());
        seen.dispose();
    }

    private static <T> T last(TestObserver<T> observer) {
        // The most recent emission; observer must have at least one value.
        return observer.values().get(observer.valueCount() - 1);
    }

    @Test
    public void playerQueueIsSavedAndReadBack() {
        OnlineMusicVO playing = onlineSong("b");
        // The playing flag is saved with the queue and read back below.
        playing.setPlaying(true);
        PlayerData.getInstance().save2DB(Arrays.asList(onlineSong("a"), playing));
        waitFor(() -> io(() -> repo().getPlayerPlaylistDao().getAllOnlineMusics()).size() == 2);
        PlayerDataLocalMusic.getInstance().save2DB(Collections.singletonList(localSong("x")));
        waitFor(() -> io(() -> repo().getPlayerPlaylistDao().getAllLocalMusics()).size() == 1);

        // Read back as SearchToolBarActivity restores the queue.
        List<OnlineMusicVO> queue = new ArrayList<>();
        for (PlayerPlaylistEntity e : io(() -> repo().getPlayerPlaylistDao().getAllOnlineMusics())) {
            queue.add(OnlineMusicVO.parseOnlineMusic(e));
        }
        assertEquals(Arrays.asList("a", "b"), videoIds(queue));
        assertTrue(queue.get(1).isPlaying());
        assertEquals("title a", queue.get(0).getTitle());
        PlayerPlaylistEntity local = io(() -> repo().getPlayerPlaylistDao().getAllLocalMusics()).get(0);
        assertEquals("/music/x.mp3", LocalMusicVO.parseLocalMusic(local).getFilePath());

        // A new online queue replaces the old one and leaves the local queue alone.
        PlayerData.getInstance().save2DB(Collections.singletonList(onlineSong("c")));
        // Saving a new online queue replaces the old rows, so one remains.
        waitFor(() -> io(() -> repo().getPlayerPlaylistDao().getAllOnlineMusics()).size() == 1);
        assertEquals("c", io(() -> repo().getPlayerPlaylistDao().getAllOnlineMusics()).get(0).getVideoId());
        assertEquals(1, io(() -> repo().getPlayerPlaylistDao().getAllLocalMusics()).size());
    }

    @Test
    public void downloadRecordIsInsertedAndListedNewestFirst() {
        grantStorage();
        // Download records live in DownloadDatabase, apart from AppDatabase.
        DownloadedDao dao = DownloadDatabase.getInstance(app()).downloadedDao();
        for (String id : new String[]{"v1", "v2"}) {
            // As DownloadService records a finished task.
            DownloadedEntity e = new DownloadedEntity();
            e.setFilePath("/dl/" + id + ".m4a");
            e.setTitle("title " + id);
            e.setVideoId(id);
            // Returns true only so the block fits io's value-returning form.
            io(() -> {
                dao.insert(e);
                return true;
            });
        }
        List<DownloadedEntity> all = io(dao::getAll);
        assertEquals(2, all.size());
        // "v2" was inserted last and is listed first.
        assertEquals("v2", all.get(0).getVideoId());
        assertEquals("title v1", all.get(1).getTitle());
        assertEquals("/dl/v1.m4a", all.get(1).getFilePath());
    }

    /** Writes an old database file where AppDatabase.getInstance will find it. */
    private static SQLiteDatabase oldFile(int version) {
        // The file name is the one AppDatabase.getInstance opens.
        File file = app().getDatabasePath("com.prinodor.freemusic.mp3downloader");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Sets SQLite's user_version, which the open helper compares with the current version to
        // choose migrations.
        db.setVersion(version);
        return db;
    }

    @Test
    public void upgradeFromVersion6KeepsAPlaylistsRows() {
        // The version-6 schema, as MIGRATION_2_6 leaves it.
        SQLiteDatabase db = oldFile(6);
        db.execSQL("CREATE TABLE local_playlist (playlistId TEXT PRIMARY KEY NOT NULL, name TEXT, [desc] TEXT, coverUrl TEXT, songCount INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE local_music (filePath TEXT NOT NULL, playlistId TEXT REFERENCES local_playlist (playlistId) ON DELETE CASCADE NOT NULL, isDownload INTEGER NOT NULL, title TEXT, author TEXT, coverUrl TEXT, albumId INTEGER NOT NULL, isPlaying INTEGER NOT NULL, PRIMARY KEY (filePath, playlistId))");
        db.execSQL("CREATE INDEX index_local_music_playlistId ON local_music (playlistId)");
        db.execSQL("CREATE TABLE online_playlist (playlistId TEXT PRIMARY KEY NOT NULL, name TEXT, [desc] TEXT, coverUrl TEXT, songCount INTEGER NOT NULL, userId TEXT, type INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE online_music (videoId TEXT NOT NULL, playlistId TEXT NOT NULL REFERENCES online_playlist (playlistId) ON DELETE CASCADE, title TEXT, author TEXT, coverUrl TEXT, isFavorite INTEGER NOT NULL, isPlaying INTEGER NOT NULL, PRIMARY KEY (videoId, playlistId))");
        db.execSQL("CREATE INDEX index_online_music_playlistId ON online_music (playlistId)");
        // songCount 1 matches the single song inserted below.
        db.execSQL("INSERT INTO local_playlist VALUES (?, ?, NULL, ?, 1)", new Object[]{"old", "Old list", "c1"});
        db.execSQL("INSERT INTO local_music VALUES (?, ?, 0, ?, NULL, ?, 0, 0)", new Object[]{"/m/1.mp3", "old", "One", "c1"});
        db.execSQL("INSERT INTO online_playlist VALUES (?, ?, NULL, ?, 1, NULL, 3)", new Object[]{"web", "Web list", "c2"});
        db.execSQL("INSERT INTO online_music VALUES (?, ?, ?, NULL, ?, 0, 0)", new Object[]{"vid1", "web", "Two", "c2"});
        db.close();

        LocalPlaylistEntity local = io(() -> repo().getLocalPlaylistDao().getPlaylist("old"));
        assertEquals("Old list", local.getName());
        assertEquals(1, local.getSongCount());
        List<LocalMusicVO> songs = io(() -> repo().getLocalMusicDao().getMusics("old"));
        assertEquals("/m/1.mp3", songs.get(0).getFilePath());
        // Version-6 local_music has no videoId column, so the migrated row reads null.
        assertNull(songs.get(0).getVideoId());
        assertEquals("Web list", io(() -> repo().getPlaylist("web")).getName());
        assertEquals("Two", io(() -> repo().getOnlineMusicDao().getMusics("web")).get(0).getTitle());
        // The tables version 8 adds are there.
        assertTrue(io(() -> repo().getPlayerPlaylistDao().getAllOnlineMusics()).isEmpty());
    }

    @Test
    public void upgradeFromVersion2RunsTheMigrations() {
        // Version 2 held "playlists" and "videos"; their columns are not stated by the code, and
        // MIGRATION_2_6 drops both without copying (as its comment says).
        SQLiteDatabase db = oldFile(2);
        db.execSQL("CREATE TABLE playlists (id TEXT PRIMARY KEY NOT NULL, name TEXT)");
        db.execSQL("CREATE TABLE videos (id TEXT PRIMARY KEY NOT NULL, playlistId TEXT)");
        db.close();

        // Opened through the chain 2→7→8: the old tables are gone (a destructive rebuild would
        // leave them), and the new ones take rows.
        assertEquals(0, (int) io(() -> {
            // Looks up both old table names in sqlite_master; 0 rows means the migrations dropped
            // them.
            try (android.database.Cursor c = AppDatabase.getInstance(app())
                    .query("SELECT name FROM sqlite_master WHERE name IN ('playlists', 'videos')", null)) {
                return c.getCount();
            }
        }));
        // A playlist and song written after the upgrade are stored and counted.
        String id = newLocalPlaylist("After").getPlaylistId();
        io(() -> repo().insertLocalMusic_sync(id, Collections.singletonList(localSong("z"))));
        assertEquals(1, io(() -> repo().getLocalPlaylistDao().getPlaylist(id)).getSongCount());
    }
}
