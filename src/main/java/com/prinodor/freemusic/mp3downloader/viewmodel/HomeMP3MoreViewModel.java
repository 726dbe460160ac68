package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import com.prinodor.freemusic.mp3downloader.models.Album;

import io.reactivex.Single;

/**
 * Pages through the home page's free MP3 songs like MP3MoreViewModel does through an album. The id
 * is "" for this screen (HomePageAdapter opens it so).
 */
public class HomeMP3MoreViewModel extends MP3MoreViewModel {

    public HomeMP3MoreViewModel(Application application) {
        super(application);
    }

    @Override
    protected Single<Album> requestPage(String id, int page) {
        return mDataRepository.homepageMP3(page, 20);
    }
}
