/*
 * Requests a topic album's songs a page at a time from the repository and publishes the growing
 * list through one LiveData. requestData posts the loading and error flags and clears mCanRequest.
 * transformData records the has-more flag as each page arrives. onSuccess then replaces or extends
 * the list and advances mCurrentPage. Callers should check canLoadMore before asking for another
 * page.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the topic album's songs, loaded 20 per page and appended to the list.
 */
public class HomeTopicMusicMoreViewModel extends BaseViewModel {

    private MediatorLiveData<List<Album.Song>> mData;
    private int mCurrentPage;
    /**
     * Only the value 1 counts as more, so the starting 0 keeps canLoadMore false until a page
     * reports more.
     */
    private int mHasMore;
    private boolean mCanRequest;

    public HomeTopicMusicMoreViewModel(Application application) {
        super(application);
        mData = new MediatorLiveData<>();
        mCurrentPage = 0;
        mHasMore = 0;
        mCanRequest = true;
    }

    public void requestData(String albumId) {
        // Only the first page shows the loading state; later pages load behind the list already
        // shown.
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
                .subscribe(new MyDisposableSingleObserver<List<Album.Song>>() {
                    @Override
                    public void onSuccess(List<Album.Song> songs) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanRequest = true;
                        // Page 0 replaces the list, and later pages are added to the list already
                        // held, which is posted again; if no list is held, null is posted.
                        if (mCurrentPage == 0) {
                            mData.postValue(songs);
                        } else {
                            List<Album.Song> oldData = mData.getValue();
                            if (oldData != null) {
                                oldData.addAll(songs);
                            }
                            mData.postValue(oldData);
                        }
                        mCurrentPage++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanRequest = true;
                        mIsLoading.postValue(false);
                        // A failed later page leaves the error flag false and mCurrentPage
                        // unchanged, so the next call asks for the same page.
                        if (mCurrentPage == 0) {
                            mIsError.postValue(true);
                        }
                        super.onError(e);
                    }
                });
    }

    private List<Album.Song> transformData(Album album) {
        // Runs inside map, before observeOn, so mHasMore is set before onSuccess re-enables
        // requests.
        mHasMore = album.getData().getHasMore();
        return new ArrayList<>(album.getData().getSongs());
    }

    public boolean canLoadMore() {
        return mCanRequest && mHasMore == 1;
    }

    public MediatorLiveData<List<Album.Song>> getData() {
        return mData;
    }
}
