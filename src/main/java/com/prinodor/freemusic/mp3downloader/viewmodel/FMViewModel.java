/*
 * Backs an FM screen: it loads a list of FM playlists as soon as it is built, then loads the songs
 * of one chosen playlist and starts playing them. requestData and requestPlaylist share the base
 * class's mIsLoading and mIsError flags. requestPlaylist remembers the latest requested id in
 * currentId so that results of older requests are dropped. onItemClickListener turns the songs
 * into LocalMusicVO items, replaces the player's queue and plays the first one.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.YYPlaylistDetail;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class FMViewModel extends BaseViewModel {

    private MediatorLiveData<List<YYPlaylistDetail.InfosBean>> mData = new MediatorLiveData<>();
    private MediatorLiveData<List<Album.Song>> mSongs = new MediatorLiveData<>();
    protected MutableLiveData<Boolean> mIsPlaylistLoading = new MutableLiveData<>();
    protected MutableLiveData<Boolean> mIsPlaylistError = new MutableLiveData<>();
    /**
     * Id of the most recent requestPlaylist call, compared against each response to drop stale
     * ones.
     */
    private String currentId = "";

    public FMViewModel(@NonNull Application application) {
        super(application);
        // Loading starts in the constructor, so mData may fill before any observer attaches.
        requestData();
    }

    public LiveData<List<DownloadedEntity>> observeDownloaded() {
        DownloadDatabase database = DownloadDatabase.getInstance(mContext);
        // Returns null instead of LiveData when no database instance is available, so callers must
        // check.
        if (database == null) return null;
        return database.downloadedDao().getAll_rx();
    }

    public void requestData() {
        mIsLoading.postValue(true);
        mIsError.postValue(false);
        mDataRepository.fmPlaylists()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<YYPlaylistDetail.InfosBean>>() {
                    @Override
                    public void onSuccess(List<YYPlaylistDetail.InfosBean> list) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mData.postValue(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mIsLoading.postValue(false);
                        mIsError.postValue(true);
                    }
                });
    }

    public void requestPlaylist(String id) {
        // Set before the request. If playlist A and then B are requested and A's reply arrives
        // later, A's id no longer equals currentId, so its songs are not posted.
        currentId = id;
        mIsLoading.postValue(true);
        mIsError.postValue(false);
        mDataRepository.getAlbumVideosRandom(id)
                .map(new Function<Album, Album.AlbumData>() {
                    @Override
                    public Album.AlbumData apply(Album album) throws Exception {
                        // Each album result is held 500 ms on whichever thread runs this map
                        // before the data is unwrapped.
                        Thread.sleep(500);
                        return album.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Album.AlbumData>() {
                    @Override
                    public void onSuccess(Album.AlbumData data) {
                        // ignore results of playlists requested before the current one
                        if (data.getInfos().getId().equals(currentId)) {
                            // Reached only when the reply's own id matches, whereas onError
                            // compares the id passed in.
                            mIsLoading.postValue(false);
                            mSongs.postValue(data.getSongs());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // ignore failures of playlists requested before the current one
                        if (TextUtils.equals(id, currentId)) {
                            mIsLoading.postValue(false);
                            mIsError.postValue(true);
                        }
                    }
                });
    }

    public void onItemClickListener(Activity activity, List<Album.Song> songs) {
        List<LocalMusicVO> list = new ArrayList<>();
        for (Album.Song song : songs) {
            list.add(LocalMusicVO.parseLocalMusic(song, true));
        }
        // The whole player queue is replaced before play, so the first song starts with the
        // converted list as its queue.
        PlayerDataLocalMusic.getInstance().replaceAll(list);
        // The songs list must not be empty, since list.get(0) would throw
        // IndexOutOfBoundsException.
        PlayerUtils.play(activity, list.get(0));
        // The floating player service's static sIsFM flag is set after playback starts.
        FloatingPlayerService.sIsFM = true;
    }

    public MediatorLiveData<List<YYPlaylistDetail.InfosBean>> getData() {
        return mData;
    }

    public MediatorLiveData<List<Album.Song>> getSongs() {
        return mSongs;
    }

    /**
     * Exposes separate playlist flags; requestPlaylist itself updates mIsLoading and mIsError.
     */
    public MutableLiveData<Boolean> getIsPlaylistLoading() {
        return mIsPlaylistLoading;
    }

    public MutableLiveData<Boolean> getIsPlaylistError() {
        return mIsPlaylistError;
    }
}
