/*
 * Fetches each home page section separately from the repository and exposes each through its own
 * LiveData. The other playlist, MP3, singer and topic requests only post a value on success and
 * touch no loading or error flag. requestHotPlaylist is the paged one: it clears mCanRequest,
 * transformData converts the page and sets mHasMore, then onSuccess replaces or extends the stored
 * list and advances mCurrentPage. Callers gate further pages on canLoadMore.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.OtherPlaylist;
import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.models.YYHotPlaylists;
import com.prinodor.freemusic.mp3downloader.models.YYPlaylistDetail;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the sections of the home page. Only the hot playlists are paged, and only their first
 * page drives the loading and error state, since the page shows nothing without them.
 */
public class HomeViewModel extends BaseViewModel {

    /**
     * Hot playlist page size, also the full-page threshold in transformData.
     */
    private static final int HOT_PLAYLIST_PAGE_COUNT = 20;
    /**
     * MP3 and singer sections are fetched once from offset 0 with these fixed counts, never paged.
     */
    private static final int MP3_COUNT = 5;
    private static final int SINGER_COUNT = 6;

    /**
     * Accumulated hot playlists across all loaded pages.
     */
    private MediatorLiveData<List<OnlinePlaylistEntity>> mOnlinePlaylistEntities;
    private MutableLiveData<OtherPlaylist.OtherPlaylistData> mOtherPlaylistData;
    private MutableLiveData<Album> mMP3;
    private MutableLiveData<Album> mTopicMusic;
    private MutableLiveData<Singer> mSinger;
    /**
     * Zero-based hot playlist page. It advances only on success, so a failed page is requested
     * again on the next call.
     */
    private int mCurrentPage;
    /**
     * The response carries no has-more flag, so a full page means another may follow.
     */
    private boolean mHasMore;
    /**
     * False while a hot playlist page is in flight, so canLoadMore stops overlapping requests.
     */
    private boolean mCanRequest;

    public HomeViewModel(Application application) {
        super(application);
        mOnlinePlaylistEntities = new MediatorLiveData<>();
        mOtherPlaylistData = new MutableLiveData<>();
        mMP3 = new MutableLiveData<>();
        mTopicMusic = new MutableLiveData<>();
        mSinger = new MutableLiveData<>();
        mCurrentPage = 0;
        mHasMore = false;
        mCanRequest = true;
    }

    public void requestOtherPlaylist() {
        // Failure leaves the previous value in place, since only onSuccess posts.
        mDataRepository.getOtherPlaylist()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<OtherPlaylist.OtherPlaylistData>() {
                    @Override
                    public void onSuccess(OtherPlaylist.OtherPlaylistData data) {
                        mOtherPlaylistData.postValue(data);
                    }
                });
    }

    public void requestHotPlaylist() {
        // Only the first page shows the loading state; later pages load while the list is already
        // shown.
        if (mCurrentPage == 0) {
            mIsLoading.postValue(true);
        } else {
            mIsLoading.postValue(false);
        }
        mIsError.postValue(false);
        // Cleared before subscribing, so canLoadMore stays false until onSuccess or onError sets
        // it back.
        mCanRequest = false;

        mDataRepository.getHotPlaylists(mCurrentPage, HOT_PLAYLIST_PAGE_COUNT)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<OnlinePlaylistEntity>>() {
                    @Override
                    public void onSuccess(List<OnlinePlaylistEntity> entities) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanRequest = true;
                        // Page 0 replaces the list, and later pages are added to the list object
                        // already held, and that same object is posted again; if none is held,
                        // null is posted.
                        if (mCurrentPage == 0) {
                            mOnlinePlaylistEntities.postValue(entities);
                        } else {
                            List<OnlinePlaylistEntity> oldData = mOnlinePlaylistEntities.getValue();
                            if (oldData != null) {
                                oldData.addAll(entities);
                            }
                            mOnlinePlaylistEntities.postValue(oldData);
                        }
                        // After pages 0 and 1 succeed this is 2, so the next call asks for page 2
                        // with count 20.
                        mCurrentPage++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reset on failure too, so a retry is allowed; mCurrentPage stays put and
                        // the same page is requested again.
                        mCanRequest = true;
                        mIsLoading.postValue(false);
                        // Only a failed first page shows the error state.
                        if (mCurrentPage == 0) {
                            mIsError.postValue(true);
                        }
                        super.onError(e);
                    }
                });
    }

    public void requestMP3() {
        // Each call fetches the same first five items and replaces the previous Album.
        mDataRepository.homepageMP3(0, MP3_COUNT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<Album>() {
                    @Override
                    public void onSuccess(Album album) {
                        mMP3.postValue(album);
                    }
                });
    }

    public void requestSinger() {
        // Each call fetches the same first six artists and replaces the previous value.
        mDataRepository.artists(0, SINGER_COUNT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<Singer>() {
                    @Override
                    public void onSuccess(Singer singer) {
                        mSinger.postValue(singer);
                    }
                });
    }

    public void requestTopicMusic() {
        // Topic music takes no paging arguments; the whole result is posted as one Album.
        mDataRepository.topicMusic()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<Album>() {
                    @Override
                    public void onSuccess(Album album) {
                        mTopicMusic.postValue(album);
                    }
                });
    }

    /**
     * Runs inside map, before observeOn, so canLoadMore already reflects this page when onSuccess
     * runs.
     */
    private List<OnlinePlaylistEntity> transformData(YYHotPlaylists hotPlaylists) {
        List<OnlinePlaylistEntity> entities = new ArrayList<>();
        // Each entry of song_lists becomes one entity, in the same order.
        for (YYPlaylistDetail.InfosBean infosBean : hotPlaylists.getSong_lists()) {
            entities.add(OnlinePlaylistEntity.fromInfosBean(infosBean));
        }
        // A page of 20 rows sets this true and a page of 12 sets it false, which ends paging.
        mHasMore = entities.size() >= HOT_PLAYLIST_PAGE_COUNT;
        return entities;
    }

    public boolean canLoadMore() {
        // Both flags are needed: one blocks overlapping requests, the other stops after a short
        // page.
        return mCanRequest && mHasMore;
    }

    /**
     * The getters hand out the LiveData objects themselves for observation.
     */
    public MediatorLiveData<List<OnlinePlaylistEntity>> getOnlinePlaylistEntities() {
        return mOnlinePlaylistEntities;
    }

    public MutableLiveData<OtherPlaylist.OtherPlaylistData> getOtherPlaylistData() {
        return mOtherPlaylistData;
    }

    public MutableLiveData<Album> getMP3() {
        return mMP3;
    }

    public MutableLiveData<Album> getTopicMusic() {
        return mTopicMusic;
    }

    public MutableLiveData<Singer> getSinger() {
        return mSinger;
    }
}
