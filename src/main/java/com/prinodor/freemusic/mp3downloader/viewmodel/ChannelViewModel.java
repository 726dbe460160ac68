/*
 * Loads a channel's stream items through the repository and pages through them with the
 * extractor's Page tokens. It also tracks whether the channel is saved as a favorite. requestData
 * fetches the first batch and replaces the list, and loadMore fetches the batch named by mNextPage
 * and appends it. Both route results through an overload of transformData, which converts items to
 * OnlineMusicVO and rewrites the pagination fields, so each response decides whether another page
 * exists. The favorite methods work like the album screen's but build entities with the value 4.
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
import org.schabi.newpipe.extractor.channel.ChannelInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class ChannelViewModel extends BaseViewModel {

    private MediatorLiveData<List<OnlineMusicVO>> mIOnlineMusics = new MediatorLiveData<>();
    private MutableLiveData<Boolean> mFavorite = new MutableLiveData<>();

    // pagination
    private Page mNextPage;
    /**
     * Set together by transformData: mHasNextPage from the response, and mNextPage to its
     * next-page token or to null when there is none.
     */
    private boolean mHasNextPage;

    /**
     * Empty until requestData runs, which keeps canLoadMore false before the first load.
     */
    private String mChannelId = "";

    // true while a loadMore request is running
    private boolean mLoadingMore;

    public ChannelViewModel(Application application) {
        super(application);
    }

    public void requestData(String channelId) {
        // Stored so loadMore can ask for later pages of the same channel.
        mChannelId = channelId;
        // The first request always shows the full loading state and clears any earlier error.
        mIsLoading.postValue(true);
        mIsError.postValue(false);
        // map picks the ChannelInfo overload of transformData, which also resets pagination from
        // this first response.
        mDataRepository.ytChannelInfo(mChannelId)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<OnlineMusicVO>>(){

                    @Override
                    public void onSuccess(List<OnlineMusicVO> data) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        // Replaces whatever list was shown, including items appended by earlier
                        // loadMore calls.
                        mIOnlineMusics.postValue(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures end in the error flag; this observer does not retry.
                        mIsLoading.postValue(false);
                        mIsError.postValue(true);
                        e.printStackTrace();
                    }
                });
    }

    public void loadMore() {
        // Returns early when there is no next page or an earlier loadMore is still running, so one
        // token is never requested twice at once.
        if (!canLoadMore() || mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        // Appending keeps the full-screen loading state off, since the list is already visible.
        mIsLoading.postValue(false);
        mIsError.postValue(false);
        // This stream emits an InfoItemsPage, so map picks the second transformData overload.
        mDataRepository.ytChannelMoreItems(mChannelId, mNextPage)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<OnlineMusicVO>>(){

                    @Override
                    public void onSuccess(List<OnlineMusicVO> moreItems) {
                        mLoadingMore = false;
                        // Appends in place and reposts the same list; if no first page was ever
                        // posted, the new items are dropped.
                        List<OnlineMusicVO> oldList = mIOnlineMusics.getValue();
                        if (oldList != null) {
                            oldList.addAll(moreItems);
                            mIOnlineMusics.postValue(oldList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag allows another attempt, and since mNextPage only
                        // changes on success, the same page is requested again.
                        mLoadingMore = false;
                        e.printStackTrace();
                    }
                });
    }

    public boolean canLoadMore() {
        // Requires that a channel was requested, that the last response reported another page, and
        // that its token is present.
        return mChannelId != null && !mChannelId.isEmpty() && mHasNextPage && mNextPage != null;
    }

    private List<OnlineMusicVO> transformData(ChannelInfo channelInfo) {
        List<OnlineMusicVO> musics = new ArrayList<>();
        for (StreamInfoItem item : channelInfo.getRelatedItems()) {
            musics.add(OnlineMusicVO.parseOnlineMusic(item));
        }
        mHasNextPage = channelInfo.hasNextPage();
        if (mHasNextPage) {
            mNextPage = channelInfo.getNextPage();
        } else {
            mNextPage = null;
        }
        return musics;
    }

    /**
     * Same conversion for a later page; overwriting mNextPage moves the cursor forward, and a last
     * page sets it to null so canLoadMore turns false.
     */
    private List<OnlineMusicVO> transformData(ListExtractor.InfoItemsPage<StreamInfoItem> moreInfo) {
        List<OnlineMusicVO> musics = new ArrayList<>();
        for (StreamInfoItem item : moreInfo.getItems()) {
            musics.add(OnlineMusicVO.parseOnlineMusic(item));
        }
        mHasNextPage = moreInfo.hasNextPage();
        if (mHasNextPage) {
            mNextPage = moreInfo.getNextPage();
        } else {
            mNextPage = null;
        }
        return musics;
    }

    public MediatorLiveData<List<OnlineMusicVO>> getIOnlineMusics() {
        return mIOnlineMusics;
    }

    /**
     * A missing row becomes an RxJava 2 null error, so onError adds the favorite and a found row
     * removes it. The row is looked up under the id setFavorite stores, suffixed while logged in.
     */
    public void toggleFavorite(AlbumSummary albumSummary) {
        Single.fromCallable(() -> mDataRepository.getOnlinePlaylistDao().getPlaylist(CollectionPlaylistIdUtils
                .addSuffix(OnlinePlaylistEntity.parseOnlinePlaylistEntity(albumSummary, 4)).getPlaylistId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<OnlinePlaylistEntity>() {
                    @Override
                    public void onSuccess(OnlinePlaylistEntity playlistEntity) {
                        setFavorite(albumSummary, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setFavorite(albumSummary, true);
                        super.onError(e);
                    }
                });
    }

    /**
     * Runs on the io scheduler and posts the result to mFavorite. The table insert and delete use
     * the entity returned by addSuffix, while the collection-list calls read the id from the
     * entity that parseOnlinePlaylistEntity returned.
     */
    private void setFavorite(AlbumSummary albumSummary, boolean isFavorite) {
        Completable
                .fromAction(() -> {
                    OnlinePlaylistEntity onlinePlaylistEntity = OnlinePlaylistEntity.parseOnlinePlaylistEntity(albumSummary, 4);
                    OnlinePlaylistEntity suffixedEntity = CollectionPlaylistIdUtils.addSuffix(onlinePlaylistEntity);
                    if (isFavorite) {
                        mDataRepository.getOnlinePlaylistDao().insert(suffixedEntity);
                        mDataRepository.addCollectionPlaylist(onlinePlaylistEntity.getPlaylistId());
                        mFavorite.postValue(true);
                    } else {
                        mDataRepository.getOnlinePlaylistDao().delete(suffixedEntity.getPlaylistId());
                        mDataRepository.removeCollectionPlaylist(onlinePlaylistEntity.getPlaylistId());
                        mFavorite.postValue(false);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }

    public void isFavorite(String albumId) {
        // True if a row exists under either the bare id or the id with "+" and the logged-in user
        // id appended.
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
