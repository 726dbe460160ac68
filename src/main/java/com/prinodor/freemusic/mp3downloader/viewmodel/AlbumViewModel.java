/*
 * Loads an album's songs page by page and keeps the album's favorite state in step with the local
 * playlist table. requestData fetches 20 songs per page from the repository. transformData turns
 * each song into an OnlineMusicVO and records the response's has-more value. The success observer
 * then either replaces the list for the first page or appends to it. canLoadMore combines that
 * value with mCanRequest. toggleFavorite looks up the stored row and hands off to setFavorite,
 * while isFavorite only reads the table and publishes the result on mFavorite.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.CollectionPlaylistIdUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AlbumViewModel extends BaseViewModel {

    /**
     * Holds one list object that later pages grow in place; observers get the same list reposted
     * after each append.
     */
    private MediatorLiveData<List<OnlineMusicVO>> mOnlineMusics;
    private MutableLiveData<Boolean> mFavorite;
    /**
     * Zero-based page index sent with each request; it advances only after a page arrives, so a
     * failed page is asked for again on the next call.
     */
    private int mCurrentPage;
    /**
     * Copy of the response's has-more value; only 1 lets canLoadMore return true.
     */
    private int mHasMore;
    /**
     * False from sending a request until its success or error, so repeated scrolling cannot stack
     * requests for the same page.
     */
    private boolean mCanRequest;

    public AlbumViewModel(Application application) {
        super(application);
        mOnlineMusics = new MediatorLiveData<>();
        mFavorite = new MutableLiveData<>();
        mCurrentPage = 0;
        mHasMore = 0;
        mCanRequest = true;
    }

    public void requestData(String albumId) {
        // Only the first page shows the full loading state; later pages load while the list is
        // already visible.
        if (mCurrentPage == 0) {
            mIsLoading.postValue(true);
        } else {
            mIsLoading.postValue(false);
        }
        mIsError.postValue(false);
        mCanRequest = false;
        mDataRepository.getAlbumVideos(albumId, mCurrentPage, 20)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<OnlineMusicVO>>() {
                    @Override
                    public void onSuccess(List<OnlineMusicVO> onlineMusics) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanRequest = true;
                        // Page 0 replaces the list; otherwise the page is appended, so with
                        // mCurrentPage at 2 and 20 songs a 40-item list grows to 60. If nothing
                        // was posted before, oldData is null and null is reposted.
                        if (mCurrentPage == 0) {
                            mOnlineMusics.postValue(onlineMusics);
                        } else {
                            List<OnlineMusicVO> oldData = mOnlineMusics.getValue();
                            if (oldData != null) {
                                oldData.addAll(onlineMusics);
                            }
                            mOnlineMusics.postValue(oldData);
                        }
                        // Incremented after the post, so the next requestData asks for the
                        // following page.
                        mCurrentPage ++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanRequest = true;
                        mIsLoading.postValue(false);
                        // Only a failed first page is shown as an error, since later pages already
                        // have a list on screen.
                        if (mCurrentPage == 0) {
                            mIsError.postValue(true);
                        }
                        super.onError(e);
                    }
                });
    }

    /**
     * If no row exists, the callable returns null, which RxJava 2 turns into an error. So onError
     * is the "not yet a favorite" path and adds the album; a found row removes it. The row is
     * looked up under the id setFavorite stores, suffixed while logged in.
     */
    public void toggleFavorite(AlbumSummary album) {
        Single.fromCallable(() -> mDataRepository.getOnlinePlaylistDao().getPlaylist(CollectionPlaylistIdUtils
                .addSuffix(OnlinePlaylistEntity.parseOnlinePlaylistEntity(album, 5)).getPlaylistId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<OnlinePlaylistEntity>() {
                    @Override
                    public void onSuccess(OnlinePlaylistEntity onlinePlaylistEntity) {
                        setFavorite(album, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setFavorite(album, true);
                        super.onError(e);
                    }
                });
    }

    /**
     * Runs on the io scheduler. It either inserts the suffixed entity and registers its id as a
     * collection playlist, or deletes the row and unregisters the id, then posts the new state.
     * One entity supplies the id for both the table and the repository call.
     */
    private void setFavorite(AlbumSummary album, boolean isFavorite) {
        Completable
                .fromAction(() -> {
                    OnlinePlaylistEntity onlinePlaylistEntity = CollectionPlaylistIdUtils.
                            addSuffix(OnlinePlaylistEntity.parseOnlinePlaylistEntity(album, 5));
                    if (isFavorite) {
                        mDataRepository.getOnlinePlaylistDao().insert(onlinePlaylistEntity);
                        mDataRepository.addCollectionPlaylist(onlinePlaylistEntity.getPlaylistId());
                        mFavorite.postValue(true);
                    } else {
                        mDataRepository.getOnlinePlaylistDao().delete(onlinePlaylistEntity.getPlaylistId());
                        mDataRepository.removeCollectionPlaylist(onlinePlaylistEntity.getPlaylistId());
                        mFavorite.postValue(false);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    private List<OnlineMusicVO> transformData(Album album) {
        // Side effect read by canLoadMore; it is set in map, before onSuccess runs.
        mHasMore = album.getData().getHasMore();
        List<OnlineMusicVO> listMusics = new ArrayList<>();
        for (Album.Song song : album.getData().getSongs()) {
            listMusics.add(OnlineMusicVO.parseOnlineMusic(song));
        }
        return listMusics;
    }

    public boolean canLoadMore() {
        // Example: once a page with has-more 1 has arrived and its request finished, this is true;
        // while the next request is pending it is false.
        return mCanRequest && mHasMore == 1;
    }

    public MediatorLiveData<List<OnlineMusicVO>> getOnlineMusics() {
        return mOnlineMusics;
    }

    public void isFavorite(String albumId) {
        // Checks both the bare album id and the id with "+" and the logged-in user id appended, so
        // a row saved under either id counts.
        Single.fromCallable(() -> {
            OnlinePlaylistEntity entity = mDataRepository.getOnlinePlaylistDao()
                    .getPlaylist(albumId);
            OnlinePlaylistEntity entity2 = mDataRepository.getOnlinePlaylistDao()
                    .getPlaylist(albumId + "+" + BasicApp.sLoginUserId);
            return entity != null || entity2 != null;
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isFavorite) {
                        mFavorite.postValue(isFavorite);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFavorite.postValue(false);
                        super.onError(e);
                    }
                });
    }

    public MutableLiveData<Boolean> getFavorite() {
        return mFavorite;
    }

}
