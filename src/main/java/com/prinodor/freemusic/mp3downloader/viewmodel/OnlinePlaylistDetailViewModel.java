/*
 * Reads one online playlist's record and its songs for a given playlist id. Each DAO query runs as
 * its own Single on an IO thread and posts its result to a separate LiveData. The two results can
 * arrive in either order. This class does not touch the loading or error flags.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

@SuppressWarnings("all")
public class OnlinePlaylistDetailViewModel extends BaseViewModel {

    /**
     * Only ever updated with postValue from the IO thread, so observers receive values on the main
     * thread.
     */
    private MediatorLiveData<List<OnlineMusicVO>> mOnlineMusicList;

    private MediatorLiveData<OnlinePlaylistEntity> mOnlinePlaylistEntity;

    public OnlinePlaylistDetailViewModel(Application application) {
        super(application);
        mOnlineMusicList = new MediatorLiveData<>();
        mOnlinePlaylistEntity = new MediatorLiveData<>();
    }

    /**
     * Both queries run independently on every call. If a query fails, its onSuccess is never
     * reached and that LiveData keeps its earlier value. The failure goes to
     * MyDisposableSingleObserver's onError instead.
     */
    public void refreshData(String playlistId) {
        Single.fromCallable(() -> mDataRepository.getOnlinePlaylistDao().getPlaylist(playlistId))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<OnlinePlaylistEntity>() {
                    @Override
                    public void onSuccess(OnlinePlaylistEntity onlinePlaylistEntity) {
                        mOnlinePlaylistEntity.postValue(onlinePlaylistEntity);
                    }
                });

        Single.fromCallable(() -> mDataRepository.getOnlineMusicDao().getMusics(playlistId))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<List<OnlineMusicVO>>() {
                    @Override
                    public void onSuccess(List<OnlineMusicVO> onlineMusicVOS) {
                        // The songs are posted exactly as the DAO returned them.
                        mOnlineMusicList.postValue(onlineMusicVOS);
                    }
                });
    }

    public MediatorLiveData<List<OnlineMusicVO>> getOnlineMusicList() {
        return mOnlineMusicList;
    }

    public MediatorLiveData<OnlinePlaylistEntity> getOnlinePlaylistEntity() {
        return mOnlinePlaylistEntity;
    }
}
