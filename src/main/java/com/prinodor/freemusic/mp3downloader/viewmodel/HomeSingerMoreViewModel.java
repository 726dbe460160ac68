/*
 * Loads artists page by page from the repository and exposes them through one LiveData, with the
 * screen asking canLoadMore before each next request. The first page replaces the list and drives
 * the full-screen loading and error states. Later pages append to the held list and leave the
 * error state off. mCanRequest blocks a new request while one is running, and transformData sets
 * mHasMore before onSuccess advances mCurrentPage.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the singer list, loaded 20 singers per page and appended. The page cursor lives here, so
 * requestData takes no argument.
 */
public class HomeSingerMoreViewModel extends BaseViewModel {

    private static final int PAGE_COUNT = 20;

    private MediatorLiveData<List<Singer.Artist>> mData;
    private int mCurrentPage;
    /**
     * The response carries no has-more flag, so a full page means another may follow.
     */
    private boolean mHasMore;
    private boolean mCanRequest;

    public HomeSingerMoreViewModel(Application application) {
        super(application);
        mData = new MediatorLiveData<>();
        mCurrentPage = 0;
        mHasMore = false;
        mCanRequest = true;
    }

    public void requestData() {
        // Only the first page shows the loading state; later pages keep it off.
        if (mCurrentPage == 0) {
            mIsLoading.postValue(true);
        } else {
            mIsLoading.postValue(false);
        }
        mIsError.postValue(false);
        // Stays false until the request ends, so canLoadMore returns false meanwhile.
        mCanRequest = false;
        mDataRepository.artists(mCurrentPage, PAGE_COUNT)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<Singer.Artist>>() {
                    @Override
                    public void onSuccess(List<Singer.Artist> artists) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanRequest = true;
                        if (mCurrentPage == 0) {
                            mData.postValue(artists);
                        } else {
                            // Appends in place to the list already held and posts that same list;
                            // if nothing was loaded yet, null is posted.
                            List<Singer.Artist> oldData = mData.getValue();
                            if (oldData != null) {
                                oldData.addAll(artists);
                            }
                            mData.postValue(oldData);
                        }
                        // The page advances only on success, so a failed page is requested again
                        // on the next call.
                        mCurrentPage++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanRequest = true;
                        mIsLoading.postValue(false);
                        // The error state is shown only for the first page, so a failed later page
                        // keeps the list on screen.
                        if (mCurrentPage == 0) {
                            mIsError.postValue(true);
                        }
                        super.onError(e);
                    }
                });
    }

    /**
     * Runs inside map, before observeOn, so canLoadMore reflects the newest page by the time
     * onSuccess runs.
     */
    private List<Singer.Artist> transformData(Singer singer) {
        // Copied into an ArrayList so later pages can be appended with addAll. For example, 20
        // artists give mHasMore true and 7 give false.
        List<Singer.Artist> artists = new ArrayList<>(singer.artists);
        mHasMore = artists.size() >= PAGE_COUNT;
        return artists;
    }

    public boolean canLoadMore() {
        return mCanRequest && mHasMore;
    }

    public MediatorLiveData<List<Singer.Artist>> getData() {
        return mData;
    }
}
