/*
 * Plants the older app's data on legacy storage and checks that the import moves it into this app.
 * Its folder is this app's external Downloads path with the package name swapped for
 * MergeData.OLD_PACKAGE_NAME. Into it go old_app_db, holding one playlist with one song, and
 * downloaded.db, holding one download. The test then confirms the import on screen 25, waits for
 * the success toast, and reads the playlist, the song path and the download back from this app's
 * databases.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.prinodor.freemusic.mp3downloader.ListsTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.AppDatabase;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * On legacy storage, where MergeData reads the older app's files by path: its app database
 * and downloaded.db in its own Download folder, written by the same Room classes it used.
 */
public class ListsMergeDataTest extends ListsTestBase {

    @After
    public void scopedAgain() {
        // Puts storage back to scoped after each test.
        ShadowEnvironment.setIsExternalStorageLegacy(false);
    }

    @Test
    public void importOldAppData_bringsItsPlaylistsSongsAndDownloads() {
        grantStorage();
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        String pkg = app().getPackageName();
        // Same directory layout as this app's Downloads folder, with the package segment swapped
        // for the old package name.
        File oldDir = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                .replace(pkg, MergeData.OLD_PACKAGE_NAME));
        // The folder must exist before Room can create the database files in it.
        oldDir.mkdirs();
        // Only the path text is stored and compared; no file is written at it.
        String oldSong = Environment.getExternalStorageDirectory() + "/MusicBox/Download/old.mp3";
        ioRun(() -> {
            AppDatabase oldApp = AppDatabase.getDbByPath(app(), new File(oldDir, "old_app_db").getPath());
            LocalPlaylistEntity list = new LocalPlaylistEntity();
            list.setName("Old list");
            list.setSongCount(1);
            oldApp.localPlaylistDao().insert(list);
            LocalMusicVO song = new LocalMusicVO();
            song.setTitle("Old song");
            song.setFilePath(oldSong);
            // Links the song to the playlist through the id the entity holds after insert.
            song.setPlaylistId(list.getPlaylistId());
            oldApp.localMusicDao().insert(song);
            // Both databases are closed before the import opens the same files.
            oldApp.close();
            DownloadDatabase oldDownloads = DownloadDatabase.getDbByPath(app(), new File(oldDir, "downloaded.db").getPath());
            DownloadedEntity downloaded = new DownloadedEntity();
            downloaded.setTitle("Old song");
            downloaded.setFilePath(oldSong);
            oldDownloads.downloadedDao().insertAll(Collections.singletonList(downloaded));
            oldDownloads.close();
        });

        CommonActivity screen = open(screen(25));
        // The confirm button on screen 25 starts the import; the success toast marks its end.
        screen.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "success".equals(ShadowToast.getTextOfLatestToast()));

        List<LocalPlaylistEntity> playlists = io(() -> repo().getLocalPlaylistDao().getAll());
        // Takes the first playlist returned to be the imported one.
        assertEquals("Old list", playlists.get(0).getName());
        assertEquals(oldSong, io(() -> repo().getLocalMusicDao().getMusics(playlists.get(0).getPlaylistId()).get(0).getFilePath()));
        // The download is expected in this app's own DownloadDatabase instance, not in the old
        // file.
        List<DownloadedEntity> downloads = io(() -> DownloadDatabase.getInstance(app()).downloadedDao().getAll());
        assertEquals(oldSong, downloads.get(0).getFilePath());
    }
}
