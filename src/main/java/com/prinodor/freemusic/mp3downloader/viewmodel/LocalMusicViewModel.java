/*
 * Builds the local music screen's data off the main thread. Songs come from two sources: entries
 * in the download database that pass DownloadUtils.checkExistDownloaded, and songs returned by
 * LocalMediaUtils.getAllMedia. Both are merged into one list, which is then grouped by singer,
 * album and folder. The four results are packed into a LocalMusicPack and posted to a single
 * LiveData when the work completes. The loading flag is set true before the work starts and false
 * after the pack is posted. A load starts when the view model is created, and each later getMusic
 * call rebuilds the whole pack.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class LocalMusicViewModel extends BaseViewModel {

    /**
     * Receives a fresh LocalMusicPack each time a load completes, so observers never see a partly
     * filled pack.
     */
    private MediatorLiveData<LocalMusicPack> mLiveData;
    /**
     * Written by the background action and read in onComplete. onComplete only runs after the
     * action has returned, so it reads the pack that was just built.
     */
    private LocalMusicPack mLocalMusicPack;

    /**
     * Holds one load's results: the merged song list and the three groupings built from that same
     * list.
     */
    public class LocalMusicPack {
        public List<LocalMusicVO> localMusics;

        public List<LocalMediaUtils.GroupSinger> groupSingers;

        public List<LocalMediaUtils.GroupAlbum> groupAlbums;

        public List<LocalMediaUtils.GroupFolder> groupFolders;
    }

    public LocalMusicViewModel(Application application) {
        super(application);

        mLiveData = new MediatorLiveData<>();

        // Starts the first load during construction, so observers of getLiveData receive data
        // without having to call getMusic.
        getMusic();
    }

    public MediatorLiveData<LocalMusicPack> getLiveData() {
        return mLiveData;
    }

    public void getMusic() {
        mIsLoading.postValue(true);
        // subscribeOn moves the action to an IO thread. There is no observeOn, so onComplete also
        // runs off the main thread, which is why results go out through postValue.
        Completable.fromAction(() -> {
            // 下载数据库中的音乐
            List<LocalMusicVO> tempList = new ArrayList<>();
            // Downloaded entries go into the merged list first, followed by the entries from
            // getAllMedia. The groupings are built from the list in that order.
            List<DownloadedEntity> downloadedList = DownloadUtils.checkExistDownloaded(
                    DownloadDatabase.getInstance(mContext).downloadedDao().getAll()
            );
            for (DownloadedEntity downloaded : downloadedList) {
                tempList.add(LocalMusicVO.parseLocalMusic(downloaded));
            }

            // 本地音乐
            List<LocalMusic> musics = LocalMediaUtils.getAllMedia(mContext);
            for (LocalMusic music : musics) {
                tempList.add(LocalMusicVO.parseLocalMusic(music));
            }

            // 封装完毕后，传入相应的分组，封装
            List<LocalMediaUtils.GroupSinger> groupSingers = LocalMediaUtils.groupingSinger(tempList);
            List<LocalMediaUtils.GroupAlbum> groupAlbums = LocalMediaUtils.groupingAlbum(tempList);
            // The folder grouping is the only one that also needs the context.
            List<LocalMediaUtils.GroupFolder> groupFolders = LocalMediaUtils.groupingFolder(mContext, tempList);

            // 赋值给LiveData贮存的类
            mLocalMusicPack = new LocalMusicPack();
            mLocalMusicPack.localMusics = tempList;
            mLocalMusicPack.groupSingers = groupSingers;
            mLocalMusicPack.groupAlbums = groupAlbums;
            mLocalMusicPack.groupFolders = groupFolders;
        }).subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // The pack is posted before the loading flag is cleared.
                        mLiveData.postValue(mLocalMusicPack);
                        mIsLoading.postValue(false);
                    }
                });
    }
}
