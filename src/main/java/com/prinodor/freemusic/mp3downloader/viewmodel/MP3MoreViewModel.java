/*
 * Pages through one album's songs, 20 songs per page. Each requestData call fetches page
 * mCurrentPage, turns the songs into PlainAlbumData rows carrying playing and download state, and
 * then either replaces the list (page 0) or appends to it. mCurrentPage, mHasMore and mCanRequest
 * are shared across requests, so callers should check canLoadMore before asking for the next page.
 * setPlaying re-marks the list when the player's song changes. onItemClickListener gives the
 * player the songs whose playlist id matches the clicked row, then starts playback.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class MP3MoreViewModel extends BaseViewModel {
    /**
     * Holds every page loaded so far. Later pages are appended to the same list instance that was
     * posted for page 0.
     */
    private MediatorLiveData<List<PlainAlbumData>> mData;
    /**
     * Zero-based number of the next page to fetch. It only advances on success, so a failed page
     * is requested again with the same number.
     */
    private int mCurrentPage = 0;
    /**
     * Copied from the last response's hasMore value. canLoadMore treats only the value 1 as
     * meaning there are more pages.
     */
    private int mHasMore = 0;
    /**
     * False while a request is in flight and restored on either success or error, so canLoadMore
     * blocks overlapping loads.
     */
    private boolean mCanRequest = true;

    public MP3MoreViewModel(Application application) {
        super(application);
        mData = new MediatorLiveData<>();
    }

    /**
     * Returns null when DownloadDatabase.getInstance gives null, so callers must check before
     * observing.
     */
    public LiveData<List<DownloadedEntity>> observeDownloaded() {
        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(mContext);
        return downloadDatabase == null ? null : downloadDatabase.downloadedDao().getAll_rx();
    }

    protected Single<Album> requestPage(String id, int page) {
        // The page size is fixed at 20 here. Subclasses can override this method to change the
        // source.
        return mDataRepository.getAlbumVideos(id, page, 20);
    }

    public void requestData(String id) {
        // Only the first page raises the loading flag. Later pages post false, so appending does
        // not show the loading state.
        if (mCurrentPage == 0) {
            mIsLoading.postValue(true);
        } else {
            mIsLoading.postValue(false);
        }
        mIsError.postValue(false);
        mCanRequest = false;

        // transformData runs inside map, before observeOn, so it runs on the thread the request
        // emits on. Only the observer callbacks are moved to the main thread.
        requestPage(id, mCurrentPage)
                .map(album -> transformData(album))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<PlainAlbumData>>() {
                    @Override
                    public void onSuccess(List<PlainAlbumData> videos) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanRequest = true;
                        // At this point mCurrentPage is still the number of the page just
                        // received. It is incremented only after the list has been posted.
                        if (mCurrentPage == 0) {
                            mData.postValue(videos);
                        } else {
                            // Appends to the existing list in place and posts it again so that
                            // observers are notified.
                            List<PlainAlbumData> data = mData.getValue();
                            if (data != null) {
                                data.addAll(videos);
                            }
                            mData.postValue(data);
                        }
                        mCurrentPage++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanRequest = true;
                        mIsLoading.postValue(false);
                        // 第一次请求才显示错误结果
                        if (mCurrentPage == 0) {
                            mIsError.postValue(true);
                        }
                        // The flags have already been reset at this point; the error is then
                        // passed to MyDisposableSingleObserver's own handling.
                        super.onError(e);
                    }
                });
    }

    /**
     * Builds the rows for one page, numbering them after the rows already held. For example, with
     * 20 rows loaded, the third song of the new page gets position 2 + 20 + 1 = 23.
     */
    private List<PlainAlbumData> transformData(Album album) {
        // Side effect: stores the response's hasMore value, which canLoadMore reads later.
        mHasMore = album.getData().getHasMore();

        List<PlainAlbumData> data = mData.getValue();
        int count = data == null ? 0 : data.size();
        List<PlainAlbumData> source = new ArrayList<>();
        for (int i = 0; i < album.getData().getSongs().size(); i++) {
            PlainAlbumData video = new PlainAlbumData();
            video.setHeader(false);
            LocalMusicVO online = LocalMusicVO.parseLocalMusic(album.getData().getSongs().get(i));
            // A song is marked as playing when its video id matches the player's current song. If
            // the player's list or index lookup throws, the exception is printed and the song
            // keeps the flag parseLocalMusic gave it.
            try {
                online.setPlaying(online.getVideoId().equals(PlayerDataLocalMusic.getInstance().getLocalMusics()
                        .get(PlayerDataLocalMusic.getInstance().getPlayingIndex())
                        .getVideoId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            video.setMusic(online);
            video.setPosition(i + count + 1);
            source.add(video);
        }

        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(mContext);
        // If the download database exists, the rows go through checkDownloadStatus against every
        // downloaded entry and are copied into a new ArrayList. Otherwise they are returned as
        // built.
        return downloadDatabase == null ? source : new ArrayList<>(DownloadUtils.checkDownloadStatus(downloadDatabase.downloadedDao().getAll(), source));
    }

    /**
     * Reads the player's current video id. If that read throws, the literal string "null" is
     * passed on instead, which clears every row unless a song happens to have that id.
     */
    public void setPlaying() {
        try {
            setPlaying(PlayerDataLocalMusic.getInstance().getLocalMusics().get(PlayerDataLocalMusic.getInstance().getPlayingIndex()).getVideoId());
        } catch (Exception e) {
            e.printStackTrace();
            setPlaying("null");
        }
    }

    /**
     * Sets each row's playing flag to whether its video id equals id. Rows without music, such as
     * headers, are skipped. An exception ends the loop early, but the list is still posted.
     */
    public void setPlaying(String id) {
        List<PlainAlbumData> data = mData.getValue();
        if (data == null) {
            return;
        }
        try {
            for (PlainAlbumData video : data) {
                if (video.getMusic() != null) {
                    video.getMusic().setPlaying(video.getMusic().getVideoId().equals(id));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mData.postValue(data);
    }

    /**
     * Returns without playing if nothing has been loaded yet. Otherwise the player's list is
     * replaced by every row sharing the clicked song's playlist id, in display order, and then the
     * clicked song is played.
     */
    public void onItemClickListener(Activity activity, PlainAlbumData onlineMusic) {
        List<PlainAlbumData> data = mData.getValue();
        if (data == null) {
            return;
        }
        List<LocalMusicVO> onlineMusicVOS = new ArrayList<>();
        for (PlainAlbumData video : data) {
            if (video.getMusic() != null && video.getMusic().getPlaylistId().equals(onlineMusic.getMusic().getPlaylistId())) {
                onlineMusicVOS.add(video.getMusic());
            }
        }
        // 替换掉播放器中的列表
        PlayerDataLocalMusic.getInstance().replaceAll(onlineMusicVOS);
        PlayerUtils.play(activity, onlineMusic.getMusic());
    }

    public boolean canLoadMore() {
        // Before the first response arrives mHasMore is 0, so this returns false until a page
        // reports hasMore == 1. It also returns false while any request is in flight.
        return mCanRequest && mHasMore == 1;
    }

    public MediatorLiveData<List<PlainAlbumData>> getData() {
        return mData;
    }
}
