package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;

import java.util.List;

/**
 * The saved player queue, online and local items apart. Reads keep the order the queue was
 * written in.
 */
@Dao
public interface PlayerPlaylistDao {

    @Query("SELECT * FROM player_playlist WHERE isOnlineMusic = 1 ORDER BY rowid")
    List<PlayerPlaylistEntity> getAllOnlineMusics();

    @Query("SELECT * FROM player_playlist WHERE isOnlineMusic = 0 ORDER BY rowid")
    List<PlayerPlaylistEntity> getAllLocalMusics();

    @Query("DELETE FROM player_playlist WHERE isOnlineMusic = 1")
    void deleteAllOnlineMusics();

    @Query("DELETE FROM player_playlist WHERE isOnlineMusic = 0")
    void deleteAllLocalMusics();

    /**
     * A queue may hold the same item twice; REPLACE keeps one row for it instead of failing the
     * whole save.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PlayerPlaylistEntity> list);
}
