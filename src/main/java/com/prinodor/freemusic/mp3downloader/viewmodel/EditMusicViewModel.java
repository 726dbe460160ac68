/*
 * Loads the songs of one playlist for the edit screen and saves their new order. getPlaylist reads
 * local, online or downloaded songs on the io scheduler and posts them. Downloaded songs are
 * converted to LocalMusicVO and share mLocalMusicList with local songs. In the downloaded case it
 * also keeps the entities in mDownloadedEntities, which updateDownloadedMusicOrder later uses to
 * turn file paths back into entities. A downloaded getPlaylist must therefore have finished before
 * sort is called for that type.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.adapters.EditMusicAdapter;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.fragments.EditMusicFragment;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EditMusicViewModel extends BaseViewModel {
    private MediatorLiveData<List<OnlineMusicVO>> mOnlineMusicList = new MediatorLiveData<>();
    private MediatorLiveData<List<LocalMusicVO>> mLocalMusicList = new MediatorLiveData<>();
    /**
     * Set only by the downloaded branch of getPlaylist, and null until then.
     */
    private List<DownloadedEntity> mDownloadedEntities;

    public EditMusicViewModel(@NonNull Application application) {
        super(application);
    }


    public void getPlaylist(int type, String playlistId) {
        // 1: local, 0: online, otherwise downloaded
        if (type == EditMusicFragment.TYPE_LOCAL) {
            // Results arrive on an io thread, which is why onSuccess uses postValue rather than
            // setValue.
            Single.fromCallable(() -> mDataRepository.getLocalMusicDao().getMusics(playlistId))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<LocalMusicVO>>() {
                        @Override
                        public void onSuccess(List<LocalMusicVO> list) {
                            mLocalMusicList.postValue(list);
                        }
                    });
        } else if (type == EditMusicFragment.TYPE_ONLINE) {
            Single.fromCallable(() -> mDataRepository.getOnlineMusicDao().getMusics(playlistId))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<OnlineMusicVO>>() {
                        @Override
                        public void onSuccess(List<OnlineMusicVO> list) {
                            mOnlineMusicList.postValue(list);
                        }
                    });
        } else {
            // download
            Single.fromCallable(() -> {
                                // Entities pass through DownloadUtils.checkExistDownloaded before
                                // conversion, and that result is what later order updates match
                                // against.
                                mDownloadedEntities = DownloadUtils.checkExistDownloaded(
                                        DownloadDatabase.getInstance(mContext).downloadedDao().getAll());
                                List<LocalMusicVO> localMusicVOS = new ArrayList<>();
                                for (DownloadedEntity entity : mDownloadedEntities) {
                                    localMusicVOS.add(LocalMusicVO.parseLocalMusic(entity));
                                }
                                return localMusicVOS;
                            }
                    )
                    .subscribeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<List<LocalMusicVO>>() {
                        @Override
                        public void onSuccess(List<LocalMusicVO> list) {
                            mLocalMusicList.postValue(list);
                        }
                    });
        }


    }

    /**
     * The repository reverses the list it is given, so it gets a copy: the adapter keeps the order
     * its rows show.
     */
    public Completable sort(int type, EditMusicAdapter adapter) {
        if (type == EditMusicFragment.TYPE_LOCAL) {
            return updateLocalMusicOrder(new ArrayList<>(adapter.getLocalMusicList()));
        } else if (type == EditMusicFragment.TYPE_ONLINE) {
            return updateOnlineMusicOrder(new ArrayList<>(adapter.getOnlineMusicList()));
        } else {
            // The downloaded case sends file paths rather than entities;
            // updateDownloadedMusicOrder maps them back.
            return updateDownloadedMusicOrder(adapter.getDownloadedMusicIdList());
        }
    }

    public Completable updateOnlineMusicOrder(List<OnlineMusicVO> list) {
        return mDataRepository.updateOnlineMusicOrder(list);
    }

    public Completable updateLocalMusicOrder(List<LocalMusicVO> list) {
        return mDataRepository.updateLocalMusicOrder(list);
    }

    /**
     * Rebuilds entities in the order of the given paths by scanning mDownloadedEntities for each
     * one. For paths [b, a] and entities [a, b, c], list2 becomes [b, a]: c is left out, and a
     * path with no matching entity is dropped. The cost grows with the number of paths times the
     * number of entities.
     */
    public Completable updateDownloadedMusicOrder(List<String> list) {
        List<DownloadedEntity> list2 = new ArrayList<>();
        for (String path : list) {
            for (DownloadedEntity entity : mDownloadedEntities) {
                if (path.equals(entity.getFilePath())) {
                    list2.add(entity);
                    // Takes the first entity with this path; a path repeated in the input adds
                    // that entity again.
                    break;
                }
            }
        }
        return mDataRepository.updateDownloadedMusicOrder(list2);
    }

    public MediatorLiveData<List<OnlineMusicVO>> getOnlineMusicList() {
        return mOnlineMusicList;
    }

    public MediatorLiveData<List<LocalMusicVO>> getLocalMusicList() {
        return mLocalMusicList;
    }


    public MediatorLiveData<List<LocalMusicVO>> getDownloadedList() {
        // Returns the same LiveData as getLocalMusicList, since downloaded songs are posted there.
        return mLocalMusicList;
    }
}
