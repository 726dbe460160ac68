/*
 * Keeps the in-memory queue of local files in a lazily created singleton, keyed by file path and
 * mirroring the online queue. Every edit broadcasts msg_notify_data_changed. The list is never
 * read back from storage, while save2DB replaces the stored local rows with the list it is given,
 * on the IO scheduler. The add methods ignore null tracks, and the playing track is the first one
 * whose isPlaying flag is set.
 */
package com.prinodor.freemusic.mp3downloader.player;

import android.content.Intent;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PlayerDataLocalMusic {
    private static PlayerDataLocalMusic instance;
    private List<LocalMusicVO> mLocalMusics = new ArrayList<>();

    public static PlayerDataLocalMusic getInstance() {
        if (instance == null) {
            instance = new PlayerDataLocalMusic();
        }
        return instance;
    }

    private PlayerDataLocalMusic() {
    }

    /**
     * Left empty, so the local queue starts out empty in each process and is filled through the
     * add and replace methods.
     */
    public void loadFromDB() {
        //do not load from db
    }


    /**
     * Conversion runs before deleteAllLocalMusics, so an exception while building entities leaves
     * the stored local rows unchanged. Null entities are skipped.
     */
    public void save2DB(List<LocalMusicVO> localMusicVOList) {
        Completable.fromAction(() -> {
            try {
                List<PlayerPlaylistEntity> playerPlaylistEntities = new ArrayList<>();
                for (LocalMusicVO localMusicVO : localMusicVOList) {
                    PlayerPlaylistEntity e = PlayerPlaylistEntity.parsePlayerPlaylistEntity(localMusicVO);
                    if (e != null) {
                        playerPlaylistEntities.add(e);
                    }
                }
                BasicApp.getInstance().getRepository().getPlayerPlaylistDao().deleteAllLocalMusics();
                BasicApp.getInstance().getRepository().getPlayerPlaylistDao().insertAll(playerPlaylistEntities);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver());
    }

    public void addOneFirst(LocalMusicVO localMusicVO) {
        if (localMusicVO == null) {
            return;
        }
        // A file with the same path stays at its current position.
        if (isContain(localMusicVO)) {
            return;
        }
        mLocalMusics.add(0, localMusicVO);
        notifyDataChanged();
    }

    public void addOneNext(LocalMusicVO localMusicVO) {
        if (localMusicVO == null) {
            return;
        }

        if (isContain(localMusicVO)) {
            // Queuing the playing file as next changes nothing; with none playing it goes first.
            if (getPlayingIndex() >= 0 && mLocalMusics.get(getPlayingIndex()).getFilePath().equals(localMusicVO.getFilePath())) {//play next is same song
                return;
            }
            // Example: [a*, b, c] with c queued next drops c to give [a*, b], finds the playing
            // index 0 again, and inserts c at 1, giving [a*, c, b].
            mLocalMusics.remove(getIndex(localMusicVO));//exist,move it
            notifyDataChanged();
        }

        mLocalMusics.add(getPlayingIndex() + 1, localMusicVO);
        notifyDataChanged();
    }

    private void addAll(List<LocalMusicVO> localMusicVOS) {
        mLocalMusics.addAll(localMusicVOS);
        notifyDataChanged();
    }

    public void replaceAll(List<LocalMusicVO> localMusicVOS) {
        // Listeners get two broadcasts, one for the cleared list and one from addAll.
        mLocalMusics.clear();
        notifyDataChanged();
        addAll(localMusicVOS);
    }

    /**
     * Compares by file path, so two objects for the same file count as one entry.
     */
    private boolean isContain(LocalMusicVO localMusicVO) {
        for (LocalMusicVO o : mLocalMusics) {
            if (o.getFilePath().equals(localMusicVO.getFilePath())) {
                return true;
            }
        }
        return false;
    }

    public int getIndex(LocalMusicVO localMusicVO) {
        // Null entries are skipped, and any exception while comparing is printed and reported as
        // not found, returning -1.
        try {
            for (int i = 0; i < mLocalMusics.size(); i++) {
                if (mLocalMusics.get(i) != null && mLocalMusics.get(i).getFilePath().equals(localMusicVO.getFilePath())) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public List<LocalMusicVO> getLocalMusics() {
        return mLocalMusics;
    }

    /**
     * Index of the first entry flagged as playing, or -1 when none is.
     */
    public int getPlayingIndex() {
        for (int i = 0; i < mLocalMusics.size(); i++) {
            if (mLocalMusics.get(i).isPlaying()) {
                return i;
            }
        }
        return -1;
    }

    private void notifyDataChanged() {
        BasicApp.getInstance().sendBroadcast(new Intent("msg_notify_data_changed"));
    }
}
