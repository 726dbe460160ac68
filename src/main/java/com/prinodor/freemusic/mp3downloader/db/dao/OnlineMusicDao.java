package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

import java.util.List;

/**
 * Songs of the online playlists, keyed by (videoId, playlistId). Lists return the last written
 * row first.
 */
@Dao
public interface OnlineMusicDao {

    /**
     * Returns -1 when the song is already in that playlist.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(OnlineMusicVO music);

    /**
     * REPLACE gives each row a new rowid, so the list order is the reverse of the written order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<OnlineMusicVO> list);

    /**
     * Returns 0 when the song was not in that playlist.
     */
    @Query("DELETE FROM online_music WHERE playlistId = :playlistId AND videoId = :videoId")
    int delete(String playlistId, String videoId);

    @Delete
    void delete(List<OnlineMusicVO> list);

    @Query("SELECT * FROM online_music WHERE playlistId = :playlistId ORDER BY rowid DESC")
    List<OnlineMusicVO> getMusics(String playlistId);

    @Query("SELECT videoId FROM online_music WHERE playlistId = :playlistId")
    List<String> getVideoId(String playlistId);
}
