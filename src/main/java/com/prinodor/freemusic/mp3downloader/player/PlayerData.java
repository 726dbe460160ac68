/*
 * Holds the in-memory queue of online tracks in a lazily created singleton. Tracks are identified
 * by video id, and the playing track is found by scanning for the one whose isPlaying flag is set.
 * Each change to the list sends a msg_notify_data_changed broadcast so listeners can reread it.
 * loadFromDB and save2DB move the queue to and from the player playlist table on the IO scheduler.
 * Loading replaces the list on the main thread, while saving writes the list it is passed rather
 * than this one.
 */
package com.prinodor.freemusic.mp3downloader.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PlayerData {
    private static PlayerData instance;
    /**
     * getOnlineMusics returns this same list object, so callers read and share the live queue.
     */
    private List<OnlineMusicVO> mOnlineMusics = new ArrayList<>();

    public static PlayerData getInstance() {
        if (instance == null) {
            instance = new PlayerData();
        }
        return instance;
    }

    private PlayerData() {
    }

    public void loadFromDB() {
        // Reads on the IO scheduler and applies the result on the main thread. A null result from
        // the DAO leaves the current list untouched.
        Completable.fromAction(() -> {
            List<PlayerPlaylistEntity> playerPlaylistEntities = BasicApp.getInstance().getRepository().getPlayerPlaylistDao().getAllOnlineMusics();
            if (playerPlaylistEntities != null) {
                // Built off the main thread and handed over whole, so the main-thread list never
                // shows a partly loaded state.
                List<OnlineMusicVO> loaded = new ArrayList<>();
                for (PlayerPlaylistEntity e : playerPlaylistEntities) {
                    loaded.add(OnlineMusicVO.parseOnlineMusic(e));
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    mOnlineMusics.clear();
                    mOnlineMusics.addAll(loaded);
                    notifyDataChanged();
                });
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    /**
     * Builds all entities before deleting the stored online rows, so an exception during
     * conversion leaves the table as it was. Tracks that convert to null are skipped.
     */
    public void save2DB(List<OnlineMusicVO> onlineMusicVOList) {
        Completable.fromAction(() -> {
            try {
                List<PlayerPlaylistEntity> playerPlaylistEntities = new ArrayList<>();
                for (OnlineMusicVO onlineMusicVO : onlineMusicVOList) {
                    PlayerPlaylistEntity e = PlayerPlaylistEntity.parsePlayerPlaylistEntity(onlineMusicVO);
                    if (e != null) {
                        playerPlaylistEntities.add(e);
                    }
                }
                BasicApp.getInstance().getRepository().getPlayerPlaylistDao().deleteAllOnlineMusics();
                BasicApp.getInstance().getRepository().getPlayerPlaylistDao().insertAll(playerPlaylistEntities);
            } catch (Exception e) {
                // The error is printed here, so the Completable still completes normally and its
                // observer's onError is not reached.
                e.printStackTrace();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    public void addOneFirst(OnlineMusicVO onlineMusicVO) {
        // A track whose video id is already queued stays where it is.
        if (isContain(onlineMusicVO)) {
            return;
        }
        mOnlineMusics.add(0, onlineMusicVO);
        notifyDataChanged();
    }

    public void addOneNext(OnlineMusicVO onlineMusicVO) {
        if (isContain(onlineMusicVO)) {
            int playingIndex = getPlayingIndex();
            if (playingIndex >= 0 && mOnlineMusics.get(playingIndex).getVideoId().equals(onlineMusicVO.getVideoId())) {//play next is same song
                return;
            }
            // The track is removed first and the playing index is looked up again below, which
            // accounts for the shift when the moved track sat before the playing one.
            mOnlineMusics.remove(getIndex(onlineMusicVO));//exist,move it
            notifyDataChanged();
        }
        // Example: with [A, B*, C, D], B playing and D queued next, D is removed, the playing
        // index is found again as 1, and D goes in at 2, giving [A, B, D, C]. With nothing playing
        // the index is -1, so the track goes first.
        mOnlineMusics.add(getPlayingIndex() + 1, onlineMusicVO);
        notifyDataChanged();
    }

    public void addOneLast(OnlineMusicVO onlineMusicVO) {
        if (isContain(onlineMusicVO)) {
            return;
        }
        mOnlineMusics.add(onlineMusicVO);
        notifyDataChanged();
    }

    private void addAll(List<OnlineMusicVO> onlineMusicVOList) {
        mOnlineMusics.addAll(onlineMusicVOList);
        notifyDataChanged();
    }

    public void replaceAll(List<OnlineMusicVO> onlineMusicVOList) {
        // Listeners are notified twice: once for the empty list and again after addAll fills it.
        mOnlineMusics.clear();
        notifyDataChanged();
        addAll(onlineMusicVOList);
    }

    /**
     * Matches by video id alone, so two objects for the same video count as one track.
     */
    public boolean isContain(OnlineMusicVO onlineMusicVO) {
        for (OnlineMusicVO o : mOnlineMusics) {
            if (o.getVideoId().equals(onlineMusicVO.getVideoId())) {
                return true;
            }
        }
        return false;
    }

    public int getIndex(OnlineMusicVO onlineMusicVO) {
        for (int i = 0; i < mOnlineMusics.size(); i++) {
            if (mOnlineMusics.get(i).getVideoId().equals(onlineMusicVO.getVideoId())) {
                return i;
            }
        }
        return -1;
    }

    public List<OnlineMusicVO> getOnlineMusics() {
        return mOnlineMusics;
    }

    /**
     * Index of the first track with isPlaying set, or -1 when none is.
     */
    public int getPlayingIndex() {
        for (int i = 0; i < mOnlineMusics.size(); i++) {
            if (mOnlineMusics.get(i).isPlaying()) {
                return i;
            }
        }
        return -1;
    }

    private void notifyDataChanged() {
        // Sent through the application context as a plain action string; the local-music queue
        // sends the same action.
        BasicApp.getInstance().sendBroadcast(new Intent("msg_notify_data_changed"));
    }
}
