/*
 * Backs a search screen: it saves typed keywords as history, serves hot keywords and fetches
 * suggestions. requestHotSearch posts the cached string from PrefsUtils right away, then replaces
 * it and caches the new value when the server answers. searchSuggest posts either the suggestions
 * or an empty list, so observers get a value for each call. History is read through
 * getHistorySearchList, an Observable that the caller subscribes to and observes.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.SearchHistoryEntity;
import com.prinodor.freemusic.mp3downloader.models.HotSearchKeyword;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchViewModel extends BaseViewModel {

    private MutableLiveData<ArrayList<String>> mSearchSuggestions = new MutableLiveData<>();
    private MutableLiveData<String> mHotSearch = new MutableLiveData<>();

    public SearchViewModel(Application application) {
        super(application);
    }

    public void updateHistorySearch(String keyword) {
        // Null or empty keywords are never stored.
        if (keyword == null || keyword.isEmpty()) return;

        mDataRepository.insertSearchHistory(new SearchHistoryEntity(keyword));
    }

    public void requestHotSearch() {
        // show the cached keywords first, then refresh them from the server
        mHotSearch.postValue(PrefsUtils.getString("key_hot_search_keyword", ""));
        BasicApp.getInstance().getRepository().getHotSearchKeyword()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<HotSearchKeyword>() {
                    @Override
                    public void onSuccess(HotSearchKeyword keyword) {
                        mHotSearch.postValue(keyword.getData().toString());
                        // The same string is posted and cached, so the next call's cached value
                        // matches what was last shown.
                        PrefsUtils.putString("key_hot_search_keyword", keyword.getData().toString());
                        // Disposes after the single result, ending this observer's subscription.
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispose();
                        super.onError(e);
                    }
                });
    }

    public void searchSuggest(String keyword) {
        mDataRepository.searchSuggest(keyword).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyDisposableSingleObserver<List<String>>() {
            @Override
            public void onSuccess(List<String> songSuggestTags) {
                // Copied into an ArrayList to match the LiveData's element type.
                mSearchSuggestions.postValue(new ArrayList<>(songSuggestTags));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failure clears the suggestions instead of leaving the previous keyword's list.
                mSearchSuggestions.postValue(new ArrayList<>());
            }
        });
    }

    public MutableLiveData<ArrayList<String>> getSearchSuggestions() {
        return mSearchSuggestions;
    }

    public Observable<List<String>> getHistorySearchList() {
        // The DAO query is subscribed on io, and the caller chooses the observing thread.
        return mDataRepository.getSearchHistoryDao().getAll_rx().subscribeOn(Schedulers.io());
    }

    public MutableLiveData<String> getHotSearch() {
        return mHotSearch;
    }
}
