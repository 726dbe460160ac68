/*
 * Loads a playlist's tracks page by page and tracks whether the album is stored as a favorite.
 * requestData fetches the first page through ytPlaylistInfo. Both transformData overloads turn the
 * items into OnlineMusicVO and also record mHasNextPage and mNextPage, which loadMore reads to
 * fetch the next page and append it. requestData must run before loadMore, because it sets the
 * mPlaylistId that loadMore reuses. toggleFavorite and setFavorite change the favorite state and
 * isFavorite reads it, each doing its database work on the io scheduler and publishing the outcome
 * through mFavorite.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.CollectionPlaylistIdUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.playlist.PlaylistInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class SearchAlbumViewModel extends BaseViewModel {

    /**
     * Holds the accumulated track list; loadMore adds to this same list object in place and posts
     * it again rather than building a new list.
     */
    private MediatorLiveData<List<OnlineMusicVO>> mIOnlineMusics = new MediatorLiveData<>();
    /**
     * Posted by setFavorite and isFavorite from io threads, which is why those calls use postValue
     * instead of setValue.
     */
    private MutableLiveData<Boolean> mFavorite = new MutableLiveData<>();
    /**
     * Stays empty until requestData runs, and canLoadMore refuses while it is null or empty, so
     * paging cannot start before a first request.
     */
    private String mPlaylistId = "";


    public SearchAlbumViewModel(Application application) {
        super(application);
    }

    public void requestData(String playlistId) {
        // The id is stored before the request so that loadMore asks for later pages of the same
        // playlist.
        mPlaylistId = playlistId;
        mIsLoading.postValue(true);
        mIsError.postValue(false);
        // transformData runs in map before observeOn, so the paging fields are already updated by
        // the time onSuccess posts the list on the main thread.
        mDataRepository.ytPlaylistInfo(playlistId)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<OnlineMusicVO>>() {
                    @Override
                    public void onSuccess(List<OnlineMusicVO> onlineMusicVOS) {
                        System.out.println("---- firstPage: " + onlineMusicVOS.size());
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        // Replaces the whole list, so a new requestData call drops any pages
                        // appended for an earlier playlist.
                        mIOnlineMusics.postValue(onlineMusicVOS);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(true);
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Blocks overlapping page requests; it is set before each request and cleared in both
     * onSuccess and onError, so a failed page does not stop later paging.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Written by transformData on every page; mNextPage is null exactly when mHasNextPage is
     * false.
     */
    private boolean mHasNextPage;
    private Page mNextPage;

    public void loadMore() {
        if (!canLoadMore()) return;

        mIsLoadingMore = true;

        // mIsLoading stays false so that appending a page is not reported as the first load, and a
        // failure here never sets mIsError.
        mIsLoading.postValue(false);
        mIsError.postValue(false);

        mDataRepository.ytPlaylistMoreItems(mPlaylistId, mNextPage)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<OnlineMusicVO>>() {
                    @Override
                    public void onSuccess(List<OnlineMusicVO> onlineMusicVOS) {
                        System.out.println("---- more: " + onlineMusicVOS.size());
                        List<OnlineMusicVO> oldData = mIOnlineMusics.getValue();
                        // If no first page has been posted, the fetched items are dropped, but
                        // mIsLoadingMore is still reset below.
                        if (oldData != null) {
                            oldData.addAll(onlineMusicVOS);
                            mIOnlineMusics.postValue(oldData);
                        }
                        mIsLoadingMore = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mIsLoadingMore = false;
                    }
                });
    }

    public boolean canLoadMore() {
        // All five conditions must hold; for example, after the last page hasNextPage is false and
        // mNextPage is null, so this returns false and loadMore returns early.
        return mPlaylistId != null && !mPlaylistId.isEmpty() && !mIsLoadingMore && mHasNextPage && mNextPage != null;
    }

    /**
     * Overload used for the first page's PlaylistInfo; map picks it or the page overload by the
     * Single's element type.
     */
    private List<OnlineMusicVO> transformData(PlaylistInfo playlistInfo) {
        List<OnlineMusicVO> data = new ArrayList<>();
        for (StreamInfoItem item : playlistInfo.getRelatedItems()) {
            data.add(OnlineMusicVO.parseOnlineMusic(item));
        }
        // The assignment inside the condition stores the flag and branches on it in one step;
        // setting mNextPage to null keeps it from pointing at an already fetched page.
        if ((mHasNextPage = playlistInfo.hasNextPage())) {
            mNextPage = playlistInfo.getNextPage();
        } else {
            mNextPage = null;
        }


        return data;
    }

    /**
     * Overload used for the item pages from ytPlaylistMoreItems, with the same paging bookkeeping
     * as the first-page version.
     */
    private List<OnlineMusicVO> transformData(ListExtractor.InfoItemsPage<StreamInfoItem> nextPageList) {
        List<OnlineMusicVO> data = new ArrayList<>();
        for (StreamInfoItem item : nextPageList.getItems()) {
            data.add(OnlineMusicVO.parseOnlineMusic(item));
        }
        if ((mHasNextPage = nextPageList.hasNextPage())) {
            mNextPage = nextPageList.getNextPage();
        } else {
            mNextPage = null;
        }
        return data;
    }

    public MediatorLiveData<List<OnlineMusicVO>> getIOnlineMusics() {
        return mIOnlineMusics;
    }

    /**
     * A DAO null is turned by Single.fromCallable into an error, so onError is the "not stored"
     * branch. The row is looked up under the id setFavorite stores, suffixed while logged in.
     */
    public void toggleFavorite(AlbumSummary album) {
        // A missing playlist makes the callable fail, which means it is not yet a favorite
        Single.fromCallable(() -> mDataRepository.getOnlinePlaylistDao().getPlaylist(CollectionPlaylistIdUtils
                .addSuffix(OnlinePlaylistEntity.parseOnlinePlaylistEntity(album, 4)).getPlaylistId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<OnlinePlaylistEntity>() {
                    @Override
                    public void onSuccess(OnlinePlaylistEntity onlinePlaylistEntity) {
                        // A stored row was found, so the toggle removes the favorite.
                        setFavorite(album, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Adds the favorite first, then hands the error to the base observer.
                        setFavorite(album, true);
                        super.onError(e);
                    }
                });
    }

    private void setFavorite(AlbumSummary album, boolean isFavorite) {


        // The DAO and repository calls run on Schedulers.io, off the main thread.
        Completable.fromAction(() -> {
            OnlinePlaylistEntity entity = OnlinePlaylistEntity.parseOnlinePlaylistEntity(album, 4);
            // The DAO row gets the suffixed id, while the collection list receives the unsuffixed
            // id taken from entity.
            OnlinePlaylistEntity lEntity = CollectionPlaylistIdUtils.addSuffix(entity);
            if (isFavorite) {
                mDataRepository.getOnlinePlaylistDao().insert(lEntity);
                mDataRepository.addCollectionPlaylist(entity.getPlaylistId());
                mFavorite.postValue(true);
            } else {
                // Deletes by the suffixed id, which is the same id toggleFavorite looked up.
                mDataRepository.getOnlinePlaylistDao().delete(lEntity.getPlaylistId());
                mDataRepository.removeCollectionPlaylist(entity.getPlaylistId());
                mFavorite.postValue(false);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }


    public void isFavorite(String playlistId) {
        // Treats either stored form as a favorite: for id "abc" and user "u1" it checks "abc" and
        // "abc+u1".
        Single.fromCallable(() -> {
            String userId = BasicApp.sLoginUserId;
            OnlinePlaylistEntity entity = mDataRepository.getOnlinePlaylistDao().getPlaylist(playlistId);
            OnlinePlaylistEntity lEntity = mDataRepository.getOnlinePlaylistDao().getPlaylist(playlistId + "+" + userId);
            return entity != null || lEntity != null;
        }).subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isFavorite) {
                        mFavorite.postValue(isFavorite);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure in the lookup is reported as not a favorite.
                        mFavorite.postValue(false);
                        super.onError(e);
                    }
                });
    }

    public MutableLiveData<Boolean> getFavorite() {
        return mFavorite;
    }
}
