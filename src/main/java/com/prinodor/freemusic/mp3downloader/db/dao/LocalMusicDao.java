/*
 * Room DAO for local_music, where each row links a file path to a playlist id. A file can
 * therefore appear in several playlists. Reads are newest rowid first.
 */
package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;

import io.reactivex.Observable;

import java.util.List;

@Dao
public interface LocalMusicDao {

    /**
     * Bulk insert replaces conflicting rows, whereas single insert below ignores them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<LocalMusicVO> urls);

    @Query("SELECT * FROM local_music WHERE playlistId = :playlistId ORDER BY rowid DESC")
    List<LocalMusicVO> getMusics(String playlistId);

    /**
     * Returns every playlist holding the file, or an empty list when none does.
     */
    @Query("SELECT playlistId FROM local_music WHERE filePath = :filePath")
    List<String> getPlaylistId(String filePath);

    @Query("SELECT * FROM local_music WHERE playlistId = :playlistId ORDER BY rowid DESC")
    Observable<List<LocalMusicVO>> getMusics_rx(String playlistId);

    /**
     * Removes the file from one playlist only. Its rows in other playlists stay.
     */
    @Query("DELETE FROM local_music WHERE filePath = :filePath AND playlistId = :playlistId")
    int delete(String filePath, String playlistId);

    @Query("SELECT * FROM local_music WHERE playlistId = :playlistId ORDER BY rowid DESC LIMIT 1")
    LocalMusicVO getLatestLocalMusic(String playlistId);

    @Query("SELECT * FROM local_music")
    List<LocalMusicVO> getAll();

    /**
     * Returns the new rowid, or -1 when a conflict caused the row to be ignored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(LocalMusicVO music);

}
