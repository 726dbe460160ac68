/*
 * Loads the user's playlists of one kind for the edit screen and saves their new order.
 * getPlaylist reads online user-created playlists, local playlists or collected playlists on the
 * io scheduler and posts them. Online and collection results share mOnlinePlaylist, so a later
 * result of either kind replaces the earlier one. Each update method sets mIsLoading and
 * subscribes to the repository's order update observed on the main thread. It then clears
 * mIsLoading and shows a success or failure toast.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.fragments.EditPlaylistFragment;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class EditPlaylistViewModel extends BaseViewModel {

    /**
     * Receives both online user-created playlists and collection playlists; whichever load posts
     * last wins.
     */
    private MediatorLiveData<List<OnlinePlaylistEntity>> mOnlinePlaylist = new MediatorLiveData<>();
    private MediatorLiveData<List<LocalPlaylistEntity>> mLocalPlaylist = new MediatorLiveData<>();

    public EditPlaylistViewModel(@NonNull Application application) {
        super(application);
    }


    public void getPlaylist(int playlistType) {
        // Any type other than 0, 1 or 2 loads nothing and posts nothing.
        switch (playlistType) {
            case EditPlaylistFragment.TYPE_ONLINE:
                // For the online type, only playlists tagged Constants.Playlist.USER_CREATED are
                // loaded.
                Single.fromCallable(() -> mDataRepository.getOnlinePlaylistDao().getPlaylists(Constants.Playlist.USER_CREATED))
                        .subscribeOn(Schedulers.io())
                        .subscribe(new MyDisposableSingleObserver<List<OnlinePlaylistEntity>>() {
                            @Override
                            public void onSuccess(List<OnlinePlaylistEntity> list) {
                                // Uses postValue because this callback runs on an io thread.
                                mOnlinePlaylist.postValue(list);
                            }
                        });
                break;
            case EditPlaylistFragment.TYPE_LOCAL:
                // Local playlists use the DAO's getAll with no filter, unlike the online case.
                Single.fromCallable(() -> mDataRepository.getLocalPlaylistDao().getAll())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new MyDisposableSingleObserver<List<LocalPlaylistEntity>>() {
                            @Override
                            public void onSuccess(List<LocalPlaylistEntity> list) {
                                mLocalPlaylist.postValue(list);
                            }
                        });
                break;
            case EditPlaylistFragment.TYPE_COLLECTION:
                // Collections come from the online playlist DAO and are posted to the same
                // LiveData as online playlists.
                Single.fromCallable(() -> mDataRepository.getOnlinePlaylistDao().getCollections())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new MyDisposableSingleObserver<List<OnlinePlaylistEntity>>() {

                            @Override
                            public void onSuccess(List<OnlinePlaylistEntity> list) {
                                mOnlinePlaylist.postValue(list);
                            }
                        });
                break;
        }


    }

    public void updateLocalPlaylist(List<LocalPlaylistEntity> list) {
        // Set before subscribing, so the UI shows loading while the update runs.
        mIsLoading.postValue(true);
        mDataRepository.updateLocalPlaylistOrder(list)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // mIsLoading is reset on both success and error, so loading ends whichever
                        // way the update finishes.
                        mIsLoading.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_success));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is only logged and reported by toast; the caller gets no
                        // signal beyond mIsLoading and the toast.
                        e.printStackTrace();
                        mIsLoading.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_failed));
                    }
                });
    }
    /**
     * Same flow as updateLocalPlaylist, but it writes the online playlist order.
     */
    public void updateOnlinePlaylist(List<OnlinePlaylistEntity> list) {
        mIsLoading.postValue(true);
        mDataRepository.updateOnlinePlaylistOrder(list)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        mIsLoading.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_success));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mIsLoading.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_failed));
                    }
                });
    }

    /**
     * Same flow again, using the repository's collection order update.
     */
    public void updateCollectionPlaylist(List<OnlinePlaylistEntity> list) {
        mIsLoading.postValue(true);
        mDataRepository.updateCollectionPlaylistOrder(list)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        mIsLoading.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_success));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mIsLoading.postValue(false);
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.update_failed));
                    }
                });
    }

    /**
     * Holds online or collection playlists, depending on which getPlaylist type ran last.
     */
    public MediatorLiveData<List<OnlinePlaylistEntity>> getOnlinePlaylist() {
        return mOnlinePlaylist;
    }

    public MediatorLiveData<List<LocalPlaylistEntity>> getLocalPlaylist() {
        return mLocalPlaylist;
    }
}
