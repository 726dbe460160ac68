package com.prinodor.freemusic.mp3downloader.db;

import androidx.lifecycle.LiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlinePlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Routes playlist queries by BasicApp.sLoginUserId. An empty id uses the guest DAO query (rows of
 * no user); any other id limits the query to rows for that user.
 */
public class OnlinePlaylistHelper {

    private final OnlinePlaylistDao mDao;

    public OnlinePlaylistHelper(OnlinePlaylistDao dao) {
        mDao = dao;
    }

    /**
     * The writes here and below ignore sLoginUserId and pass the entity to the DAO as it is.
     */
    public int update(OnlinePlaylistEntity playlist) {
        return mDao.update(playlist);
    }

    public long insert(OnlinePlaylistEntity entity) {
        return mDao.insert(entity);
    }

    public void insertAll(List<OnlinePlaylistEntity> list) {
        mDao.insertAll(list);
    }

    public List<OnlinePlaylistEntity> getPlaylistByName(String name) {
        // sLoginUserId must never be null, since isEmpty on null throws NullPointerException. The
        // branch is chosen at call time.
        if (BasicApp.sLoginUserId.isEmpty()) {
            return mDao.getPlaylistByName(name);
        }
        return mDao.getLoginPlaylistByName(name, BasicApp.sLoginUserId);
    }

    /**
     * The returned LiveData stays bound to the user id read now. A later login or logout does not
     * switch it; callers must request it again.
     */
    public LiveData<List<OnlinePlaylistEntity>> getAllPlaylists_rx() {
        if (BasicApp.sLoginUserId.isEmpty()) {
            return mDao.getAllPlaylists_rx();
        }
        return mDao.getLoginAllPlaylists_rx(BasicApp.sLoginUserId);
    }

    public List<OnlinePlaylistEntity> getPlaylists(int type) {
        if (BasicApp.sLoginUserId.isEmpty()) {
            return mDao.getPlaylists(type);
        }
        return mDao.getLoginPlaylists(type, BasicApp.sLoginUserId);
    }

    public LiveData<List<OnlinePlaylistEntity>> getPlaylists_rx(int type) {
        if (BasicApp.sLoginUserId.isEmpty()) {
            return mDao.getPlaylists_rx(type);
        }
        return mDao.getLoginPlaylists_rx(type, BasicApp.sLoginUserId);
    }

    public List<OnlinePlaylistEntity> getCollections() {
        if (BasicApp.sLoginUserId.isEmpty()) {
            return mDao.getCollections();
        }
        return mDao.getLoginCollections(BasicApp.sLoginUserId);
    }

    public LiveData<List<OnlinePlaylistEntity>> getCollections_rx() {
        if (BasicApp.sLoginUserId.isEmpty()) {
            return mDao.getCollections_rx();
        }
        return mDao.getLoginCollections_rx(BasicApp.sLoginUserId);
    }

    /**
     * Synchronized so that two first reads of the same type create one row, not two.
     */
    public synchronized OnlinePlaylistEntity getPlaylist(int type) {
        if (BasicApp.sLoginUserId.isEmpty()) {
            return createIfAbsent(mDao.getPlaylist(type), type);
        }
        return createIfAbsent(mDao.getLoginPlaylist(type, BasicApp.sLoginUserId), type);
    }

    /**
     * Nothing else writes the favourite (1) and history (2) playlists, so the first read of either
     * creates it, for the guest or for the logged-in user. The favourite one takes the backend
     * favourite playlist id stored at register or login, and a random id while there is none.
     */
    private OnlinePlaylistEntity createIfAbsent(OnlinePlaylistEntity playlist, int type) {
        if (playlist != null || (type != Constants.Playlist.FAVORITE && type != Constants.Playlist.HISTORY)) {
            return playlist;
        }
        playlist = new OnlinePlaylistEntity(type);
        String favoriteId = BasicApp.sLoginUserId.isEmpty()
                ? PrefsUtils.getString("key_favorite_playlist_id", "-1")
                : PrefsUtils.getString("key_login_favorite_playlist_id", "-1");
        if (type == Constants.Playlist.FAVORITE && !"-1".equals(favoriteId)) {
            playlist.setPlaylistId(favoriteId);
        }
        mDao.insert(playlist);
        return playlist;
    }

    public LiveData<OnlinePlaylistEntity> getPlaylist_rx(int type) {
        // Creates a missing favourite or history row off the main thread; the LiveData then
        // emits it.
        Completable.fromAction(() -> getPlaylist(type)).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
        if (BasicApp.sLoginUserId.isEmpty()) {
            return mDao.getPlaylist_rx(type);
        }
        return mDao.getLoginPlaylist_rx(type, BasicApp.sLoginUserId);
    }

    /**
     * This String-id overload returns an Observable, while the int-type overload above returns
     * LiveData.
     */
    public Observable<OnlinePlaylistEntity> getPlaylist_rx(String id) {
        if (BasicApp.sLoginUserId.isEmpty()) {
            return mDao.getPlaylist_rx(id);
        }
        return mDao.getLoginPlaylist_rx(id, BasicApp.sLoginUserId);
    }

    public OnlinePlaylistEntity getPlaylist(String id) {
        if (BasicApp.sLoginUserId.isEmpty()) {
            return mDao.getPlaylist(id);
        }
        return mDao.getLoginPlaylist(id, BasicApp.sLoginUserId);
    }

    public int delete(String playlistId) {
        if (BasicApp.sLoginUserId.isEmpty()) {
            return mDao.delete(playlistId);
        }
        return mDao.deleteLogin(playlistId, BasicApp.sLoginUserId);
    }

    /**
     * When logged in, this removes only that user's collections and leaves other users' rows in
     * place.
     */
    public void deleteAllCollections() {
        if (BasicApp.sLoginUserId.isEmpty()) {
            mDao.deleteAllCollections();
        } else {
            mDao.deleteAllLoginCollections(BasicApp.sLoginUserId);
        }
    }

    public void deleteAllUserCreated() {
        if (BasicApp.sLoginUserId.isEmpty()) {
            mDao.deleteAllUserCreated();
        } else {
            mDao.deleteAllLoginUserCreated(BasicApp.sLoginUserId);
        }
    }

    /**
     * When logged in, only rows owned by the current user are renamed.
     */
    public void updatePlaylistId(String oldID, String newID) {
        if (BasicApp.sLoginUserId.isEmpty()) {
            mDao.updatePlaylistId(oldID, newID);
        } else {
            mDao.updateLoginPlaylistId(oldID, newID, BasicApp.sLoginUserId);
        }
    }
}
