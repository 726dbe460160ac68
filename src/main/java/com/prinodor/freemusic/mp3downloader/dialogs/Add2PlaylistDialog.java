/*
 * Lets the user add a list of songs, either local or online, to one existing playlist. showDialog
 * loads the playlist names on an IO thread, then on the main thread fills a single-choice list and
 * shows the dialog. The loader also stores the playlist entities and their count in fields, and
 * the tapped index later picks an entity from that same list. Confirm inserts the songs through
 * the repository and reports the returned value as success or failure, while the other button
 * opens a dialog for making a new playlist with the same songs.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.content.Intent;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class Add2PlaylistDialog extends BaseAlertDialogBuilder {
    private List<OnlineMusicVO> mOnlineMusicVOList;
    private List<LocalMusicVO> mLocalMusicVOList;
    private boolean mIsLocalMusic;
    private List<LocalPlaylistEntity> mLocalPlaylistEntities;
    private List<OnlinePlaylistEntity> mOnlinePlaylists;
    private DataRepository mRepository;
    /**
     * Index of the chosen row; it starts at 0, so confirming without a tap adds the songs to the
     * first playlist.
     */
    private int mCheckedItem = 0;
    /**
     * Count of playlists found by the last load; onConfirm does nothing while it is 0.
     */
    private int mItemSize = 0;

    public Add2PlaylistDialog(Context context, List<OnlineMusicVO> musicVOList) {
        super(context);
        mOnlineMusicVOList = musicVOList;
        mIsLocalMusic = false;
    }

    /**
     * The trailing boolean parameter gives this constructor a signature apart from the other one,
     * since both list types erase to List; passing it selects the local-music path.
     */
    public Add2PlaylistDialog(Context context, List<LocalMusicVO> musicVOList, boolean... isLocalMusic) {
        super(context);
        mLocalMusicVOList = musicVOList;
        mIsLocalMusic = true;
    }

    public void showDialog() {
        // The repository is fetched before the callable starts because both loaders below read it
        // on the IO thread.
        mRepository = BasicApp.getInstance().getRepository();
        // The flag picks which loader runs, off the main thread because it queries the database;
        // the returned names are in the same order as the entity list the loader stores.
        Single.fromCallable(() -> mIsLocalMusic ? getAllLocalPlaylist() : getAllOnlinePlaylist())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<String[]>() {
                    @Override
                    public void onSuccess(String[] strings) {
                        setTitle(R.string.add2playlist);
                        // The list opens on mCheckedItem, and each tap only records the index;
                        // nothing is saved until the confirm button.
                        setSingleChoiceItems(strings, mCheckedItem, (dialog, which) -> {
                            System.out.println("---- which " + which);
                            mCheckedItem = which;
                        });
                        setNegativeButton(R.string.playlist_create, (dialog, which) -> onCreatePlaylist());
                        setPositiveButton(R.string.confirm, (dialog, which) -> onConfirm());
                        show();
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dispose();
                    }
                });


    }

    private void onCreatePlaylist() {
        if (mIsLocalMusic) {
            new PlaylistCreateDialog(mContext, mLocalMusicVOList).show();
        } else {
            new PlaylistCreateDialog(mContext, mOnlineMusicVOList).show();
        }

    }

    private void onConfirm() {
        // With no playlists, confirming closes the dialog without inserting anything.
        if (mItemSize != 0) {

            if (mIsLocalMusic) {
                // The index is matched against the entity list filled by the loader, e.g. a tap on
                // the third name gives which 2 and so the third entity's playlist id.
                mRepository.insertLocalMusic(mLocalPlaylistEntities.get(mCheckedItem).getPlaylistId(), mLocalMusicVOList)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(getObserver());
            } else {
                mRepository.insertOnlineMusic(mOnlinePlaylists.get(mCheckedItem).getPlaylistId(), mOnlineMusicVOList)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(getObserver());
            }
        }
    }

    private DisposableSingleObserver<Long> getObserver() {
        return new MyDisposableSingleObserver<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                resultMsg(aLong);
                dispose();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dispose();
            }
        };
    }

    private void resultMsg(Long result) {
        // A repository result of -1 counts as failure, shown with the playlist-already-exists
        // text; any other value is success.
        if (result != -1) {
            // While the service runs with a full or full-floating player, the outcome is sent as a
            // broadcast action instead of a toast.
            if (FloatingPlayerService.sIsServiceRunning
                    && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL
                    || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)
            ) {
                mContext.sendBroadcast(new Intent("msg_add_success"));
            } else {
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_add_success));
            }
        } else {
            if (FloatingPlayerService.sIsServiceRunning
                    && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL
                    || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)
            ) {
                mContext.sendBroadcast(new Intent("msg_add_failed"));
            } else {
                ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_playlist_already_exist));
            }
        }
    }

    private String[] getAllOnlinePlaylist() {
        List<String> list = new ArrayList<>();
        // Online songs are offered only playlists of the user-created kind, while local songs are
        // offered every local playlist.
        mOnlinePlaylists = mRepository.getOnlinePlaylistDao().getPlaylists(Constants.Playlist.USER_CREATED);
        // A null result leaves the array empty and mItemSize unchanged.
        if (mOnlinePlaylists != null) {
            mItemSize = mOnlinePlaylists.size();
            for (OnlinePlaylistEntity entity : mOnlinePlaylists) {
                String name = entity.getName();
                list.add(name);
            }
        }
        return list.toArray(new String[0]);
    }

    private String[] getAllLocalPlaylist() {
        List<String> list = new ArrayList<>();
        mLocalPlaylistEntities = mRepository.getLocalPlaylistDao().getAll();
        if (mLocalPlaylistEntities != null) {
            mItemSize = mLocalPlaylistEntities.size();
            for (LocalPlaylistEntity entity : mLocalPlaylistEntities) {
                String name = entity.getName();
                list.add(name);
            }
        }
        return list.toArray(new String[0]);
    }
}
