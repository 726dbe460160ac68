/*
 * Confirms deleting a set of songs and, on confirm, removes them from a playlist or deletes
 * downloaded files, depending on the type. The constructor copies the ids and shows a message with
 * their count only when the list is not empty. Deletion runs on an IO thread, and the completion
 * event is posted right after the work is scheduled, so subscribers may receive it before the
 * deletes have run.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.fragments.EditMusicFragment;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeleteMusicDialog extends BaseAlertDialogBuilder {

    private final int mType;
    /**
     * Copied so that later changes to the caller's list do not change what is deleted.
     */
    private final List<String> mMusicIdList = new ArrayList<>();
    private final String mPlaylistId;

    public DeleteMusicDialog(Context context, int type, String playlistId, List<String> list) {
        super(context);
        mType = type;
        mPlaylistId = playlistId;
        mMusicIdList.addAll(list);
        init();

    }

    private void init() {
        setTitle(R.string.delete);
        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        setPositiveButton(R.string.confirm, (dialog, which) -> {
            onConfirm();
        });
        // With no ids the dialog is never shown, so onConfirm cannot run on an empty list.
        if (mMusicIdList.size() > 0) {
            setMessage(String.format(mContext.getString(R.string.msg_delete_items),
                    mMusicIdList.size()));
            show();
        }
    }

    private void onConfirm() {
        Completable.fromAction(() -> {
            // 1: local playlist, 0: online playlist, otherwise downloaded files
            if (mType == EditMusicFragment.TYPE_LOCAL) {
                // A single id goes to the single-row delete; any other count uses the list call.
                if (mMusicIdList.size() == 1) {
                    mRepository.deleteLocalMusic(mPlaylistId, mMusicIdList.get(0));
                } else {
                    mRepository.deleteLocalMusicList(mPlaylistId, mMusicIdList);
                }
            } else if (mType == EditMusicFragment.TYPE_ONLINE) {
                if (mMusicIdList.size() == 1) {
                    mRepository.deleteOnlineMusic(mPlaylistId, mMusicIdList.get(0));
                } else {
                    mRepository.deleteOnlineMusicList(mPlaylistId, mMusicIdList);
                }
            } else {
                // Downloaded items run in their own IO task; for each id it deletes the download
                // record, then the local file, then the local music entry.
                Completable.fromAction(() -> {
                    for (String downloadId : mMusicIdList) {
                        DownloadDatabase.getInstance(mContext).downloadedDao().delete(downloadId);
                        LocalMediaUtils.deleteLocalFile(downloadId);
                        mRepository.deleteLocalMusic(downloadId);
                    }
                }).subscribeOn(Schedulers.io())
                        .subscribe(new MyDisposableCompletableObserver());
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
        EventBus.getDefault().post(new MessageEvent("edit_music_delete_complete"));
    }
}
