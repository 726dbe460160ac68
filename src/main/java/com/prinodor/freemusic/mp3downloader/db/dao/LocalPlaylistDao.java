package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;

import java.util.List;

/**
 * Local playlists. Lists return the last written row first.
 */
@Dao
public interface LocalPlaylistDao {

    @Query("SELECT * FROM local_playlist ORDER BY rowid DESC")
    List<LocalPlaylistEntity> getAll();

    @Query("SELECT * FROM local_playlist ORDER BY rowid DESC")
    LiveData<List<LocalPlaylistEntity>> getAll_rx();

    /**
     * Null when no playlist has this id.
     */
    @Query("SELECT * FROM local_playlist WHERE playlistId = :playlistId")
    LocalPlaylistEntity getPlaylist(String playlistId);

    @Query("SELECT name FROM local_playlist WHERE name = :name")
    List<String> getPlaylistByName(String name);

    /**
     * Returns -1 when a playlist with the same id already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(LocalPlaylistEntity playlist);

    /**
     * REPLACE gives each row a new rowid, so the list order is the reverse of the written order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<LocalPlaylistEntity> playlists);

    @Update
    int update(LocalPlaylistEntity playlist);

    @Query("DELETE FROM local_playlist WHERE playlistId = :playlistId")
    int delete(String playlistId);

    @Query("DELETE FROM local_playlist")
    void deleteAll();
}
