/*
 * Loads one local playlist's record and its songs for a given playlist id. Each DAO query runs as
 * its own Single on an IO thread and posts to its own LiveData. The two queries are independent,
 * so the record and the song list can arrive in either order. This class does not touch the
 * loading or error flags.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

@SuppressWarnings("all")
public class LocalPlaylistDetailViewModel extends BaseViewModel {

    private MediatorLiveData<List<LocalMusicVO>> mLocalMusicList;

    private MediatorLiveData<LocalPlaylistEntity> mLocalPlaylistEntity;

    public LocalPlaylistDetailViewModel(Application application) {
        super(application);
        mLocalMusicList = new MediatorLiveData<>();
        mLocalPlaylistEntity = new MediatorLiveData<>();
    }

    /**
     * Every call re-runs both queries. If a query fails, its onSuccess is never reached and that
     * LiveData keeps its previous value. The failure goes to MyDisposableSingleObserver's onError
     * instead.
     */
    public void refreshData(String playlistId) {
        Single.fromCallable(() -> mDataRepository.getLocalPlaylistDao().getPlaylist(playlistId))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<LocalPlaylistEntity>() {
                    @Override
                    public void onSuccess(LocalPlaylistEntity localPlaylistEntity) {
                        // Posted from the IO thread, so observers receive the value on the main
                        // thread.
                        mLocalPlaylistEntity.postValue(localPlaylistEntity);
                    }
                });

        Single.fromCallable(() -> mDataRepository.getLocalMusicDao().getMusics(playlistId))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<List<LocalMusicVO>>() {
                    @Override
                    public void onSuccess(List<LocalMusicVO> onlineMusicVOS) {
                        // The list is posted exactly as the DAO returned it, with no playing or
                        // download state added.
                        mLocalMusicList.postValue(onlineMusicVOS);
                    }
                });
    }

    public MediatorLiveData<List<LocalMusicVO>> getLocalMusicList() {
        return mLocalMusicList;
    }

    public MediatorLiveData<LocalPlaylistEntity> getLocalPlaylistEntity() {
        return mLocalPlaylistEntity;
    }
}
