package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;

import io.reactivex.Observable;

import java.util.List;

/**
 * Online playlists. Types: 1 favourite, 2 history, 3 user-created, 4 and 5 collections. The lists,
 * type reads and bulk deletes have a guest form limited to the rows of no user and a Login form
 * limited to one user's rows; reads and writes by playlist id are unscoped. Lists return the last
 * written row first.
 */
@Dao
public interface OnlinePlaylistDao {

    @Update
    int update(OnlinePlaylistEntity playlist);

    /**
     * Returns -1 when a playlist with the same id already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(OnlinePlaylistEntity playlist);

    /**
     * REPLACE gives each row a new rowid, so the list order is the reverse of the written order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<OnlinePlaylistEntity> list);

    /**
     * Only the rows of no user, the ones written while nobody was logged in.
     */
    @Query("SELECT * FROM online_playlist WHERE userId IS NULL ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getGuestAllPlaylist();

    @Query("SELECT * FROM online_playlist WHERE userId = :userId ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getLoginAllPlaylist(String userId);

    @Query("SELECT * FROM online_playlist WHERE userId IS NULL ORDER BY rowid DESC")
    LiveData<List<OnlinePlaylistEntity>> getAllPlaylists_rx();

    @Query("SELECT * FROM online_playlist WHERE userId = :userId ORDER BY rowid DESC")
    LiveData<List<OnlinePlaylistEntity>> getLoginAllPlaylists_rx(String userId);

    /**
     * User-created playlists with this name.
     */
    @Query("SELECT * FROM online_playlist WHERE name = :name AND type = 3 AND userId IS NULL ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getPlaylistByName(String name);

    @Query("SELECT * FROM online_playlist WHERE name = :name AND type = 3 AND userId = :userId ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getLoginPlaylistByName(String name, String userId);

    @Query("SELECT * FROM online_playlist WHERE type = :type AND userId IS NULL ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getPlaylists(int type);

    @Query("SELECT * FROM online_playlist WHERE type = :type AND userId = :userId ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getLoginPlaylists(int type, String userId);

    @Query("SELECT * FROM online_playlist WHERE type = :type AND userId IS NULL ORDER BY rowid DESC")
    LiveData<List<OnlinePlaylistEntity>> getPlaylists_rx(int type);

    @Query("SELECT * FROM online_playlist WHERE type = :type AND userId = :userId ORDER BY rowid DESC")
    LiveData<List<OnlinePlaylistEntity>> getLoginPlaylists_rx(int type, String userId);

    @Query("SELECT * FROM online_playlist WHERE type IN (4, 5) AND userId IS NULL ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getCollections();

    @Query("SELECT * FROM online_playlist WHERE type IN (4, 5) AND userId = :userId ORDER BY rowid DESC")
    List<OnlinePlaylistEntity> getLoginCollections(String userId);

    @Query("SELECT * FROM online_playlist WHERE type IN (4, 5) AND userId IS NULL ORDER BY rowid DESC")
    LiveData<List<OnlinePlaylistEntity>> getCollections_rx();

    @Query("SELECT * FROM online_playlist WHERE type IN (4, 5) AND userId = :userId ORDER BY rowid DESC")
    LiveData<List<OnlinePlaylistEntity>> getLoginCollections_rx(String userId);

    /**
     * The single playlist of a type: 1 finds the favourites, 2 the history. Null when absent.
     */
    @Query("SELECT * FROM online_playlist WHERE type = :type AND userId IS NULL LIMIT 1")
    OnlinePlaylistEntity getPlaylist(int type);

    @Query("SELECT * FROM online_playlist WHERE type = :type AND userId = :userId LIMIT 1")
    OnlinePlaylistEntity getLoginPlaylist(int type, String userId);

    @Query("SELECT * FROM online_playlist WHERE type = :type AND userId IS NULL LIMIT 1")
    LiveData<OnlinePlaylistEntity> getPlaylist_rx(int type);

    @Query("SELECT * FROM online_playlist WHERE type = :type AND userId = :userId LIMIT 1")
    LiveData<OnlinePlaylistEntity> getLoginPlaylist_rx(int type, String userId);

    /**
     * Null when no playlist has this id.
     */
    @Query("SELECT * FROM online_playlist WHERE playlistId = :playlistId")
    OnlinePlaylistEntity getPlaylist(String playlistId);

    @Query("SELECT * FROM online_playlist WHERE playlistId = :playlistId AND userId = :userId")
    OnlinePlaylistEntity getLoginPlaylist(String playlistId, String userId);

    /**
     * Emits the playlist again whenever the table changes; emits nothing while it is absent.
     */
    @Query("SELECT * FROM online_playlist WHERE playlistId = :playlistId")
    Observable<OnlinePlaylistEntity> getPlaylist_rx(String playlistId);

    @Query("SELECT * FROM online_playlist WHERE playlistId = :playlistId AND userId = :userId")
    Observable<OnlinePlaylistEntity> getLoginPlaylist_rx(String playlistId, String userId);

    @Query("DELETE FROM online_playlist WHERE playlistId = :playlistId")
    int delete(String playlistId);

    @Query("DELETE FROM online_playlist WHERE playlistId = :playlistId AND userId = :userId")
    int deleteLogin(String playlistId, String userId);

    @Query("DELETE FROM online_playlist WHERE type IN (4, 5) AND userId IS NULL")
    void deleteAllCollections();

    @Query("DELETE FROM online_playlist WHERE type IN (4, 5) AND userId = :userId")
    void deleteAllLoginCollections(String userId);

    @Query("DELETE FROM online_playlist WHERE type = 3 AND userId IS NULL")
    void deleteAllUserCreated();

    @Query("DELETE FROM online_playlist WHERE type = 3 AND userId = :userId")
    void deleteAllLoginUserCreated(String userId);

    @Query("UPDATE online_playlist SET playlistId = :newId WHERE playlistId = :oldId")
    void updatePlaylistId(String oldId, String newId);

    @Query("UPDATE online_playlist SET playlistId = :newId WHERE playlistId = :oldId AND userId = :userId")
    void updateLoginPlaylistId(String oldId, String newId, String userId);
}
