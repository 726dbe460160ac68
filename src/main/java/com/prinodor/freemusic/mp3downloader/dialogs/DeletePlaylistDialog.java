/*
 * Builds a confirmation dialog for deleting one or more playlists. The type argument picks local,
 * own online or collected playlists. The constructor copies the ids, sets up the buttons and
 * decides when to show the dialog. With one id it loads that playlist on an io thread and shows
 * the dialog with its name once loaded. With several ids it shows a count message at once, and
 * with none it does not show itself. Confirming runs the deletions on an io thread and posts an
 * edit-complete event on the EventBus.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.fragments.EditPlaylistFragment;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class DeletePlaylistDialog extends BaseAlertDialogBuilder {
    /**
     * Filled from the caller's list with addAll, so later changes to that list do not alter which
     * ids get deleted.
     */
    private final List<String> mPlaylistIdList = new ArrayList<>();
    private final int mPlaylistType;

    public DeletePlaylistDialog(Context context, int type, List<String> playlistIdList) {
        super(context);
        mPlaylistType = type;
        mPlaylistIdList.addAll(playlistIdList);
        init();
    }

    private void init() {
        setTitle(R.string.delete);
        setNegativeButton(R.string.cancel, (dialog1, which) -> {
        });
        setPositiveButton(R.string.confirm, (dialog12, which) -> onConfirm());

        // With no ids the buttons are set but show() is never called here, so the dialog stays
        // hidden unless the caller shows it.
        if (mPlaylistIdList.size() == 0) {
            return;
        }

        // For a single id the message needs the playlist's name, so the dialog is shown only from
        // onSuccess, after the database read on the io thread.
        if (mPlaylistIdList.size() == 1) {
            //显示提示框
            Single.fromCallable((Callable<Object>) () -> {
                // type 1: local playlist
                if (mPlaylistType == EditPlaylistFragment.TYPE_LOCAL) {
                    return mRepository.getLocalPlaylistDao().getPlaylist(mPlaylistIdList.get(0));
                } else {
                    return mRepository.getOnlinePlaylistDao().getPlaylist(mPlaylistIdList.get(0));
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyDisposableSingleObserver<Object>() {
                        @Override
                        public void onSuccess(Object obj) {
                            // The result's type tells which dao answered; anything that is not a
                            // LocalPlaylistEntity is cast to OnlinePlaylistEntity.
                            if (obj instanceof LocalPlaylistEntity) {
                                setMessage(String.format(mContext.getString(R.string.msg_delete), ((LocalPlaylistEntity) obj).getName()));
                            } else {
                                setMessage(String.format(mContext.getString(R.string.msg_delete), ((OnlinePlaylistEntity) obj).getName()));
                            }
                            show();
                        }
                    });
        } else {
            // The count goes straight into the format string; for example three ids format
            // msg_delete_items with 3.
            setMessage(String.format(mContext.getString(R.string.msg_delete_items), mPlaylistIdList.size()));
            show();
        }
    }

    private void onConfirm() {
        // All deletes run in one Completable on an io thread, and the result is not observed on
        // the main thread.
        Completable.fromAction(() -> {
            if (mPlaylistType == EditPlaylistFragment.TYPE_LOCAL) {
                for (String id : mPlaylistIdList) {
                    //删除
                    mRepository.getLocalPlaylistDao().delete(id);
                }
            } else {
                // Both non-local types use the same repository and online dao. Only the repository
                // call chosen per id differs, and the online dao row is deleted afterwards in
                // either case.
                for (String id : mPlaylistIdList) {
                    // type 0: own playlist, otherwise a collected one
                    if (mPlaylistType == EditPlaylistFragment.TYPE_ONLINE) {
                        mRepository.deletePlaylist(id);
                    } else {
                        mRepository.removeCollectionPlaylist(id);
                    }
                    //删除本地数据库数据
                    mRepository.getOnlinePlaylistDao().delete(id);
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());

        // Posted right after subscribe returns, while the deletions may still be running on the io
        // thread.
        EventBus.getDefault().post(new MessageEvent("edit_playlist_delete_complete"));
    }
}
