/*
 * Loads the audio playlists and flattens them into one list of PlainAlbumData rows: a header row
 * for each playlist, followed by its songs. Each song row is tagged with its playlist id, its
 * playing state and its download status. A request starts when the view model is created, and each
 * requestData call replaces the whole list. setPlaying re-marks rows when the player's song
 * changes. onItemClickListener queues the songs that share the clicked song's playlist id, so the
 * ids written in listData decide which songs are played together.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class MP3ViewModel extends BaseViewModel {
    private MediatorLiveData<List<PlainAlbumData>> mData;

    public MP3ViewModel(Application application) {
        super(application);
        mData = new MediatorLiveData<>();
        requestData();
    }

    /**
     * Returns null when the download database instance is null, so callers must check before
     * observing.
     */
    public LiveData<List<DownloadedEntity>> observeDownloaded() {
        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(mContext);
        return downloadDatabase == null ? null : downloadDatabase.downloadedDao().getAll_rx();
    }

    public void requestData() {
        // There is no paging here: every call resets both flags and, on success, replaces the
        // list.
        mIsLoading.postValue(true);
        mIsError.postValue(false);

        // listData runs inside map, before observeOn, so only onSuccess and onError are moved to
        // the main thread.
        mDataRepository.audioPlaylist()
                .map(this::listData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<PlainAlbumData>>() {
                    @Override
                    public void onSuccess(List<PlainAlbumData> list) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mData.postValue(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mIsLoading.postValue(false);
                        mIsError.postValue(true);
                    }
                });
    }

    /**
     * Example: two playlists with 3 and 2 songs give 7 rows: a header, positions 1 to 3, another
     * header, then positions 1 to 2. Positions restart at 1 under each header.
     */
    private List<PlainAlbumData> listData(List<Album.AlbumData> list) {
        List<PlainAlbumData> source = new ArrayList<>();

        for (Album.AlbumData album : list) {
            PlainAlbumData albumData = new PlainAlbumData();
            Album.Infos infos = album.getInfos();
            albumData.setHeader(true);
            // The header row carries the playlist id, name and song count inside an
            // OnlinePlaylistEntity. It has no music, so setPlaying and onItemClickListener skip
            // it.
            albumData.setPlaylist(new OnlinePlaylistEntity(infos.getId(), infos.getName(), "", "", 5, infos.getSongNum()));
            source.add(albumData);
            for (int i = 0; i < album.getSongs().size(); i++) {
                PlainAlbumData video = new PlainAlbumData();
                video.setHeader(false);
                LocalMusicVO online = LocalMusicVO.parseLocalMusic(album.getSongs().get(i));
                // onItemClickListener compares this id to decide which songs join the player's
                // queue.
                online.setPlaylistId(infos.getId());
                // If the player has no readable current song, the lookup throws and the song keeps
                // the flag parseLocalMusic gave it.
                try {
                    boolean isPlaying = online.getVideoId().equals(PlayerDataLocalMusic.getInstance().getLocalMusics()
                            .get(PlayerDataLocalMusic.getInstance().getPlayingIndex())
                            .getVideoId());
                    online.setPlaying(isPlaying);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                video.setMusic(online);
                video.setPosition(i + 1);
                source.add(video);
            }
        }

        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(mContext);
        // If the download database exists, the rows go through checkDownloadStatus against every
        // downloaded entry and are copied into a new ArrayList. Otherwise they are returned as
        // built.
        return downloadDatabase == null ? source : new ArrayList<>(DownloadUtils.checkDownloadStatus(downloadDatabase.downloadedDao().getAll(), source));
    }

    /**
     * Falls back to the string "null" when the player's current song cannot be read, which clears
     * every row unless one has that id.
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
     * Marks only the rows whose video id equals id. An exception stops the loop early, but the
     * list is still posted.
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
     * Does nothing before the first load. Header rows are skipped, the queue gets the clicked
     * playlist's songs in display order, and then the clicked song is played.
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

    public MediatorLiveData<List<PlainAlbumData>> getData() {
        return mData;
    }

}
