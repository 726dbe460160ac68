/*
 * Shows a bottom-sheet menu for a playlist with rows to rename it, delete it and edit its tracks.
 * Each constructor stores a TYPE_ code, and two of them also store a local or an online playlist
 * entity. createDialog hides rows by type before wiring each row to a handler that then dismisses
 * the sheet. Rename and delete use the local entity when it is set and the online one otherwise.
 * Delete runs on the io scheduler; for an online playlist it calls one of two repository removals,
 * chosen by the stored playlist's type, before deleting the DAO row.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.fragments.EditMusicFragment;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class PlaylistMenuDialog extends BaseBottomSheetDialog {
    private final int mType;
    /**
     * At most one of the two entities is set. The type-only constructor sets neither, and among
     * edit paths only TYPE_DOWNLOAD reads no entity.
     */
    private LocalPlaylistEntity mLocalPlaylistEntity;
    private OnlinePlaylistEntity mOnlinePlaylistEntity;

    public @interface Type {
    }

    public static final int TYPE_ONLINE = 0;
    public static final int TYPE_ONLINE_DETAIL = 1;
    public static final int TYPE_LOCAL = 2;
    public static final int TYPE_LOCAL_DETAIL = 3;
    public static final int TYPE_COLLECTION = 4;
    public static final int TYPE_FAVORITE = 5;
    public static final int TYPE_DOWNLOAD = 6;

    public PlaylistMenuDialog(Context context, OnlinePlaylistEntity onlinePlaylistEntity, @Type int type) {
        super(context);
        mType = type;
        mOnlinePlaylistEntity = onlinePlaylistEntity;

        createDialog();
    }

    public PlaylistMenuDialog(Context context, LocalPlaylistEntity localPlaylistEntity, @Type int type) {
        super(context);
        mType = type;
        mLocalPlaylistEntity = localPlaylistEntity;

        createDialog();
    }

    public PlaylistMenuDialog(Context context, @Type int type) {
        super(context);
        mType = type;

        createDialog();
    }

    private void createDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_playlist, null);

        LinearLayout menu_change_name = view.findViewById(R.id.menu_change_name);
        LinearLayout menu_delete = view.findViewById(R.id.menu_delete);
        LinearLayout menu_editMusic = view.findViewById(R.id.menu_editMusic);

        // Visible rows by type: ONLINE and LOCAL show rename and delete; the DETAIL types show
        // rename and edit; COLLECTION shows delete only; DOWNLOAD and FAVORITE show edit only.
        switch (mType) {
            case TYPE_ONLINE:
            case TYPE_LOCAL:
                menu_editMusic.setVisibility(View.GONE);
                break;

            case TYPE_ONLINE_DETAIL:
            case TYPE_LOCAL_DETAIL:
                menu_delete.setVisibility(View.GONE);
                break;

            case TYPE_COLLECTION:
                menu_change_name.setVisibility(View.GONE);
                menu_editMusic.setVisibility(View.GONE);
                break;

            case TYPE_DOWNLOAD:
            case TYPE_FAVORITE:
                menu_change_name.setVisibility(View.GONE);
                menu_delete.setVisibility(View.GONE);
                break;
        }

        menu_change_name.setOnClickListener(v -> {
            onRename();

            dismiss();
        });
        menu_delete.setOnClickListener(v -> {
            onDelete();

            dismiss();
        });
        menu_editMusic.setOnClickListener(v -> {
            onEditMusic();

            dismiss();
        });

        setContentView(view);
    }

    /**
     * TYPE_FAVORITE opens the online track editor with the online entity's id. TYPE_DOWNLOAD
     * passes an empty id. The remaining types have their edit row hidden.
     */
    private void onEditMusic() {
        switch (mType) {
            case TYPE_ONLINE_DETAIL:
            case TYPE_FAVORITE:
                NavigationHelper.openEditMusic(mContext, EditMusicFragment.TYPE_ONLINE, mOnlinePlaylistEntity.getPlaylistId());
                break;

            case TYPE_LOCAL_DETAIL:
                NavigationHelper.openEditMusic(mContext, EditMusicFragment.TYPE_LOCAL, mLocalPlaylistEntity.getPlaylistId());
                break;

            case TYPE_DOWNLOAD:
                NavigationHelper.openEditMusic(mContext, EditMusicFragment.TYPE_DOWNLOADED, "");
                break;
        }
    }

    /**
     * The local entity is checked first; when it is null the online entity is used, whichever
     * constructor ran.
     */
    private void onRename() {
        if (mLocalPlaylistEntity != null)
            new RenamePlaylistDialog(mContext, mLocalPlaylistEntity).show();
        else
            new RenamePlaylistDialog(mContext, mOnlinePlaylistEntity).show();
    }

    private void onDelete() {
        String name = null;
        if (mLocalPlaylistEntity != null) {
            name = mLocalPlaylistEntity.getName();
        } else {
            name = mOnlinePlaylistEntity.getName();
        }

        new BaseAlertDialogBuilder(mContext)
                .setTitle(R.string.delete)
                .setMessage(String.format(mContext.getString(R.string.msg_delete), name))
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    if (mLocalPlaylistEntity != null) {
                        // Runs on the io scheduler and is not observed on the main thread; no UI
                        // is updated when it finishes.
                        Completable.fromAction(() -> {
                            mRepository.getLocalPlaylistDao().delete(mLocalPlaylistEntity.getPlaylistId());
                        }).subscribeOn(Schedulers.io())
                                .subscribe(new MyDisposableCompletableObserver());
                    } else {
                        Completable.fromAction(() -> {
                            String playlistId = mOnlinePlaylistEntity.getPlaylistId();

                            // The playlist is re-read from the DAO by id, and its stored type
                            // decides which repository removal runs.
                            OnlinePlaylistEntity playlistEntity = mRepository.getOnlinePlaylistDao().getPlaylist(playlistId);
                            if (playlistEntity.getType() == Constants.Playlist.USER_CREATED) {
                                mRepository.deletePlaylist(playlistId);
                            } else {
                                mRepository.removeCollectionPlaylist(playlistId);
                            }

                            // Runs after either branch, so the playlist row is deleted for
                            // user-created and collected playlists alike.
                            mRepository.getOnlinePlaylistDao().delete(playlistId);
                        }).subscribeOn(Schedulers.io())
                                .subscribe(new MyDisposableCompletableObserver());
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }
}
