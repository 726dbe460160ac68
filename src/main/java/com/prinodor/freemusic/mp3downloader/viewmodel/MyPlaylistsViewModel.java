/*
 * Exposes three database-backed LiveData lists: local playlists, online playlists filtered by the
 * USER_CREATED type, and collected playlists. All three getters return null until changeLiveData
 * has run, so it must be called before observing.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.utils.Constants;

import java.util.List;

@SuppressWarnings("all")
public class MyPlaylistsViewModel extends BaseViewModel {

    private LiveData<List<LocalPlaylistEntity>> mLocalPlaylist;

    private LiveData<List<OnlinePlaylistEntity>> mOnlinePlaylist;

    private LiveData<List<OnlinePlaylistEntity>> mCollectionPlaylist;

    public MyPlaylistsViewModel(Application application) {
        super(application);
    }

    /**
     * Removes the owner's observers from the previous LiveData objects, then asks the DAOs for new
     * ones. Observers must be attached again through the getters afterwards, because the old
     * instances are no longer held here.
     */
    public void changeLiveData(LifecycleOwner owner) {
        if (mLocalPlaylist != null)
            mLocalPlaylist.removeObservers(owner);

        if (mOnlinePlaylist != null)
            mOnlinePlaylist.removeObservers(owner);

        if (mCollectionPlaylist != null)
            mCollectionPlaylist.removeObservers(owner);

        mLocalPlaylist = mDataRepository.getLocalPlaylistDao().getAll_rx();
        mOnlinePlaylist = mDataRepository.getOnlinePlaylistDao().getPlaylists_rx(Constants.Playlist.USER_CREATED);
        mCollectionPlaylist = mDataRepository.getOnlinePlaylistDao().getCollections_rx();
    }

    public LiveData<List<LocalPlaylistEntity>> getLocalPlaylist() {
        return mLocalPlaylist;
    }

    public LiveData<List<OnlinePlaylistEntity>> getOnlinePlaylist() {
        return mOnlinePlaylist;
    }

    public LiveData<List<OnlinePlaylistEntity>> getCollectionPlaylist() {
        return mCollectionPlaylist;
    }


}
