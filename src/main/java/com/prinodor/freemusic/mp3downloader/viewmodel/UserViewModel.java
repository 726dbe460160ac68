package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.UserInfo;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the user page: the favorite and history cards (count and up to 3 covers each), the
 * downloaded count, the playlist list that triggers the backend sync, and the Google login.
 */
public class UserViewModel extends BaseViewModel {

    private LiveData<List<OnlinePlaylistEntity>> mAllOnlinePlaylist;
    private LiveData<OnlinePlaylistEntity> mFavoritePlaylist;
    private LiveData<OnlinePlaylistEntity> mHistoryPlaylist;
    private LiveData<List<DownloadedEntity>> mDownloaded;

    /**
     * The binding formats the counts without a default, so they start at 0 instead of null.
     */
    private MutableLiveData<Integer> mFavoriteCount = new MutableLiveData<>(0);
    private MutableLiveData<Integer> mHistoryCount = new MutableLiveData<>(0);
    private MutableLiveData<Integer> mDownloadedCount = new MutableLiveData<>(0);
    private MutableLiveData<List<String>> mFavoriteThumbnails = new MutableLiveData<>();
    private MutableLiveData<List<String>> mHistoryThumbnails = new MutableLiveData<>();

    private MutableLiveData<Boolean> mIsRegistering = new MutableLiveData<>();

    public UserViewModel(Application application) {
        super(application);
    }

    /**
     * Must be called before the getters are used, since they return null until then. The queries
     * are scoped by the login id read now, so this runs again after login and sign-out. The
     * owner's observers are removed from the old LiveData first.
     */
    public void changeLiveData(LifecycleOwner owner) {
        if (mAllOnlinePlaylist != null)
            mAllOnlinePlaylist.removeObservers(owner);

        if (mFavoritePlaylist != null)
            mFavoritePlaylist.removeObservers(owner);

        if (mHistoryPlaylist != null)
            mHistoryPlaylist.removeObservers(owner);

        if (mDownloaded != null)
            mDownloaded.removeObservers(owner);

        mAllOnlinePlaylist = mDataRepository.getAllPlaylists_rx();
        mFavoritePlaylist = mDataRepository.getPlaylist_rx(Constants.Playlist.FAVORITE);
        mHistoryPlaylist = mDataRepository.getPlaylist_rx(Constants.Playlist.HISTORY);
        // Without storage permission there is no download database, and this stays null.
        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(mContext);
        mDownloaded = downloadDatabase == null ? null : downloadDatabase.downloadedDao().getAll_rx();
    }

    /**
     * Reads the playlist's songs on the io scheduler and posts their count and the first 3
     * non-empty covers. Type 1 is the favorite card, 2 the history card.
     */
    public void updateThumbnails(OnlinePlaylistEntity playlist, int type) {
        Completable.fromAction(() -> {
            List<OnlineMusicVO> musics = mDataRepository.getOnlineMusicDao().getMusics(playlist.getPlaylistId());
            List<String> thumbnails = new ArrayList<>();
            for (OnlineMusicVO music : musics) {
                if (thumbnails.size() >= 3) {
                    break;
                }
                // Picasso throws on an empty path.
                if (!TextUtils.isEmpty(music.getCoverUrl())) {
                    thumbnails.add(music.getCoverUrl());
                }
            }
            if (type == Constants.Playlist.FAVORITE) {
                mFavoriteCount.postValue(musics.size());
                mFavoriteThumbnails.postValue(thumbnails);
            } else if (type == Constants.Playlist.HISTORY) {
                mHistoryCount.postValue(musics.size());
                mHistoryThumbnails.postValue(thumbnails);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Logs in with the Google id token. On success the user becomes the logged-in user, in memory
     * and in prefs, with the name, photo and favorite playlist id the backend returns. Either way
     * isRegistering turns false, which closes UserFragment's loading dialog.
     */
    public void googleLogin(String idToken) {
        mIsRegistering.postValue(true);
        mDataRepository.googleLogin(idToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        BasicApp.sLoginUserId = userInfo.getId();
                        PrefsUtils.putString("key_login_user_id", userInfo.getId());
                        PrefsUtils.putString("key_login_user_display_name", userInfo.getName());
                        PrefsUtils.putString("key_login_user_photo_url", userInfo.getIconUrl());
                        PrefsUtils.putString("key_login_favorite_playlist_id", userInfo.getFavoriteMusic());
                        mIsRegistering.postValue(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsRegistering.postValue(false);
                        super.onError(e);
                    }
                });
    }

    public void setDownloadedCount(int count) {
        mDownloadedCount.postValue(count);
    }

    public LiveData<List<OnlinePlaylistEntity>> getAllOnlinePlaylist() {
        return mAllOnlinePlaylist;
    }

    public LiveData<OnlinePlaylistEntity> getFavoritePlaylist() {
        return mFavoritePlaylist;
    }

    public LiveData<OnlinePlaylistEntity> getHistoryPlaylist() {
        return mHistoryPlaylist;
    }

    public LiveData<List<DownloadedEntity>> getDownloaded() {
        return mDownloaded;
    }

    public MutableLiveData<Integer> getFavoriteCount() {
        return mFavoriteCount;
    }

    public MutableLiveData<Integer> getHistoryCount() {
        return mHistoryCount;
    }

    public MutableLiveData<Integer> getDownloadedCount() {
        return mDownloadedCount;
    }

    public MutableLiveData<List<String>> getFavoriteThumbnails() {
        return mFavoriteThumbnails;
    }

    public MutableLiveData<List<String>> getHistoryThumbnails() {
        return mHistoryThumbnails;
    }

    public MutableLiveData<Boolean> getIsRegistering() {
        return mIsRegistering;
    }
}
