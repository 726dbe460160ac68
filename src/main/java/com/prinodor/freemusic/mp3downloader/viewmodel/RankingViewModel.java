/*
 * Hands the ranking playlist request back to the caller as a Single instead of storing the data.
 * It only updates the loading and error flags around that request.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import com.prinodor.freemusic.mp3downloader.models.RankPlaylist;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

@SuppressWarnings("all")
public class RankingViewModel extends BaseViewModel {

    public RankingViewModel(Application application) {
        super(application);
    }

    /**
     * The loading flag is posted as soon as this is called. The request itself starts only when
     * the caller subscribes, and the flags are cleared on the main thread before the result or
     * error reaches the subscriber.
     */
    public Single<RankPlaylist.Data> requestData() {
        mIsLoading.postValue(true);
        mIsError.postValue(false);

        return mDataRepository.getRankPlaylist()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(rankPlaylist -> {
                    mIsLoading.postValue(false);
                    mIsError.postValue(false);
                })
                .doOnError(throwable -> {
                    mIsLoading.postValue(false);
                    mIsError.postValue(true);
                });
    }


}
