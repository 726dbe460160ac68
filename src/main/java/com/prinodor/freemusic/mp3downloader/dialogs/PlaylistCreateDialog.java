/*
 * Asks for a name and creates either a local or an online playlist, optionally filled with a given
 * list of tracks. The constructors set the kind, title and input field. show() then takes over the
 * positive button's clicks, so a tap runs onConfirm instead of closing the dialog. onConfirm trims
 * the name and rejects an empty or already-used name with an error on the field. Otherwise it
 * calls the matching create method, which inserts on the io scheduler, posts an EventBus event and
 * passes 1 or -1 to a shared observer. That observer announces success only for 1.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlaylistCreateDialog extends BaseAlertDialogBuilder {
    private final EditText mEt_title;
    /**
     * Fixed by the constructor; selects the DAO, the entity class and the create method used on
     * confirm.
     */
    private boolean mIsLocalPlaylist;
    /**
     * Null unless the online-list constructor was used; null means an empty online playlist is
     * created.
     */
    private List<OnlineMusicVO> mOnlineMusicVOList;
    /**
     * Null unless the local-list constructor was used; with null, the playlist is created empty
     * and the result is -1.
     */
    private List<LocalMusicVO> mLocalMusicVOList;

    /**
     * @param context
     * @param isLocal 是否是本地歌单
     */
    public PlaylistCreateDialog(Context context, boolean isLocal) {
        super(context);
        mIsLocalPlaylist = isLocal;

        if (isLocal) {
            setTitle(R.string.create_local_playlist);
        } else {
            setTitle(R.string.create_online_playlist);
        }

        View view = View.inflate(context, R.layout.dialog_create_playlist, null);
        mEt_title = view.findViewById(R.id.input_title);
        setView(view);

        setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        // An empty handler still creates the positive button, which show() needs so it can replace
        // the button's click listener.
        setPositiveButton(R.string.confirm, (dialog, which) -> {
        });
        mEt_title.requestFocus();
    }

    /**
     * 创建本地歌单，在创建的同时填充歌曲
     *
     * @param localMusicVOList
     */
    public PlaylistCreateDialog(Context context, List<LocalMusicVO> localMusicVOList, boolean... isLocal) {
        // The trailing varargs give this constructor an erased signature different from the
        // List<OnlineMusicVO> one; this constructor always creates a local playlist.
        this(context, true);

        mLocalMusicVOList = localMusicVOList;
    }

    /**
     * 创的同时填充在线歌单
     *
     * @param onlineMusicVOList
     */
    public PlaylistCreateDialog(Context context, List<OnlineMusicVO> onlineMusicVOList) {
        this(context, false);

        mOnlineMusicVOList = onlineMusicVOList;
    }

    /**
     * Runs on each positive tap while the dialog stays open. For example, "  Rock " becomes
     * "Rock", and "   " becomes empty and only sets the field error.
     */
    private void onConfirm() {
        String name = mEt_title.getText().toString().trim();

        if (name.isEmpty()) {
            mEt_title.setError(mContext.getString(R.string.msg_name_empty));
        } else {
            if (mIsLocalPlaylist) {
                // The name lookup runs on the io scheduler and its result returns to the main
                // thread, since it either sets the field error or goes on to creation. Only the
                // size of the returned list is checked.
                Single.fromCallable(() -> mRepository.getLocalPlaylistDao().getPlaylistByName(name))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyDisposableSingleObserver<List<String>>() {
                            @Override
                            public void onSuccess(List<String> list) {
                                if (list.size() > 0) {
                                    mEt_title.setError(mContext.getString(R.string.msg_name_exist));
                                } else {
                                    createLocalPlaylist(name);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On a lookup failure nothing is created and the dialog stays
                                // open.
                                System.out.println("---- create playlist fail");
                                super.onError(e);
                            }
                        });
            } else {
                Single.fromCallable(() -> mRepository.getOnlinePlaylistDao().getPlaylistByName(name))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyDisposableSingleObserver<List<OnlinePlaylistEntity>>() {
                            @Override
                            public void onSuccess(List<OnlinePlaylistEntity> list) {
                                if (list.size() > 0) {
                                    mEt_title.setError(mContext.getString(R.string.msg_name_exist));
                                } else {
                                    createOnlinePlaylist(name);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                System.out.println("---- create playlist fail");
                                super.onError(e);
                            }
                        });
            }
        }
    }

    private void createOnlinePlaylist(String name) {
        // USER_CREATED is the type that PlaylistMenuDialog's delete checks to call deletePlaylist
        // rather than removeCollectionPlaylist.
        OnlinePlaylistEntity entity = new OnlinePlaylistEntity(Constants.Playlist.USER_CREATED);
        entity.setName(name);
        Single.fromCallable(() -> {
            long id = mRepository.getOnlinePlaylistDao().insert(entity);
            // The event is posted from the io thread before the id is checked, so it fires even
            // when the code treats the insert as failed (-1).
            EventBus.getDefault().post(new MessageEvent("online_playlist_created"));

            // 检查歌曲是否添加
            if (id != -1) {
                // createPlaylist runs for any inserted playlist, but only a non-null track list
                // yields 1. An empty new playlist returns -1, so the observer shows no message.
                if (mOnlineMusicVOList != null) {
                    mRepository.createPlaylist();
                    mRepository.insertOnlineMusic_sync(entity.getPlaylistId(), mOnlineMusicVOList);
                    return 1;
                } else {
                    mRepository.createPlaylist();
                }
            }

            return -1;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());

        // Closes the dialog right away, without waiting for the background insert or its result.
        mAlertDialog.dismiss();
    }

    private void createLocalPlaylist(String name) {
        LocalPlaylistEntity entity = new LocalPlaylistEntity();
        entity.setName(name);
        Single.fromCallable(() -> {
            long id = mRepository.getLocalPlaylistDao().insert(entity);
            EventBus.getDefault().post(new MessageEvent("local_playlist_created"));
            // 检查歌曲是否添加
            if (id != -1 && mLocalMusicVOList != null)
                mRepository.insertLocalMusic_sync(entity.getPlaylistId(), mLocalMusicVOList);
            else
                return -1;

            return 1;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());

        mAlertDialog.dismiss();
    }

    /**
     * A new observer for each creation. It reports only a result of 1, through a broadcast when
     * the floating player is in a full type and through a toast otherwise. It disposes after
     * success or error.
     */
    private DisposableSingleObserver<Integer> getObserver() {
        return new MyDisposableSingleObserver<Integer>() {
            @Override
            public void onSuccess(Integer i) {
                if (i == 1) {
                    if (FloatingPlayerService.sIsServiceRunning
                            && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL
                            || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)
                    ) {
                        mContext.sendBroadcast(new Intent("msg_add_success"));
                    } else {
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_add_success));
                    }
                }

                dispose();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dispose();
            }
        };
    }

    @Override
    public AlertDialog show() {
        // getButton returns the button only after the dialog is shown, so the listener is attached
        // after super.show(). That listener replaces the default click handling, which would close
        // the dialog.
        AlertDialog dialog = super.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> {
                    onConfirm();
                });

        return dialog;
    }
}
