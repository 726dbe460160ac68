/*
 * Builds a bottom-sheet menu of actions for one online track: play next, add to a playlist, add to
 * favorites, download and delete. The constructor stores the track, a playlist id and a "where"
 * code, then builds the view at once. The "where" code decides which rows are hidden and which
 * repository call the delete confirmation makes. Each row's click handler starts its action and
 * then dismisses the sheet. Favorite results go out as a broadcast when the floating player
 * service runs in a full player type, and as a toast otherwise.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class OnlineMusicMenuDialog extends BaseBottomSheetDialog {
    private IOnlineMusic mIOnlineMusic;
    /**
     * One of the WHERE_ constants. Codes with no matching case hide no rows in
     * setMenuItemVisibility and make the delete confirmation do nothing.
     */
    private int mWhere;
    /**
     * Read only when deleting from an online playlist (WHERE_ONLINE_PLAYLIST); for other where
     * codes its value is never used.
     */
    private String mPlaylistId;

    public static final int WHERE_NORMAL = 0;
    public static final int WHERE_ONLINE_PLAYLIST = 1;
    public static final int WHERE_FAVORITE = 2;
    public static final int WHERE_HISTORY = 3;
    public static final int WHERE_PLAYER_PLAYLIST = 4;

    public @interface Where {
    }

    private LinearLayout mMenu_nextPlay, mMenu_add2playlist, mMenu_add2favorite, mMenu_download, mMenu_delete;

    /**
     * All three fields are assigned before createDialog, because building the menu reads the track
     * and the where code.
     */
    public OnlineMusicMenuDialog(Context context, IOnlineMusic IOnlineMusic, String playlistId, int where) {
        super(context);
        mIOnlineMusic = IOnlineMusic;
        mPlaylistId = playlistId;
        mWhere = where;

        createDialog();
    }

    private void createDialog() {
        // Parsed once and captured by the play-next and add-to-playlist handlers; the favorite,
        // download and delete paths use the raw mIOnlineMusic instead.
        OnlineMusicVO vo = OnlineMusicVO.parseOnlineMusic(mIOnlineMusic);
        View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_onlinemusic, null);

        mMenu_nextPlay = view.findViewById(R.id.menu_nextPlay);
        mMenu_add2playlist = view.findViewById(R.id.menu_add2playlist);
        mMenu_add2favorite = view.findViewById(R.id.menu_add2favorite);
        mMenu_download = view.findViewById(R.id.menu_download);
        mMenu_delete = view.findViewById(R.id.menu_delete);

        // Rows hidden here with GONE take no touches, even though listeners are still attached to
        // them below.
        setMenuItemVisibility();

        mMenu_nextPlay.setOnClickListener(v -> {
            PlayerData.getInstance().addOneNext(vo);

            dismiss();
        });
        mMenu_add2playlist.setOnClickListener(v -> {
            // Add2PlaylistDialog takes a list, so the single track is wrapped in a one-element
            // list.
            ArrayList<OnlineMusicVO> list = new ArrayList<>();
            list.add(vo);

            new Add2PlaylistDialog(mContext, list).showDialog();

            dismiss();
        });
        mMenu_add2favorite.setOnClickListener(v -> {
            onAddFavorite();

            dismiss();
        });
        mMenu_download.setOnClickListener(v -> {
            // Storage permission is checked at click time, separately from canDownload. Without
            // it, GuideOpenSettingDialog is shown instead of DownloadDialog, and the sheet closes
            // in both cases.
            if (!DownloadUtils.hasExternalStoragePermission(mContext)) {
                new GuideOpenSettingDialog(mContext).show();
            } else {
                new DownloadDialog(mContext, mIOnlineMusic).show();
            }

            dismiss();
        });
        mMenu_delete.setOnClickListener(v -> {
            // onDelete only opens a confirmation alert, so the sheet is dismissed while that alert
            // stays up.
            onDelete();

            dismiss();
        });

        setContentView(view);
    }

    /**
     * addFavorite yields a Boolean. It is observed on the main thread because both outcomes touch
     * the UI. true means the track was added. false shows the "already exist" text in the toast
     * path.
     */
    private void onAddFavorite() {
        mRepository.addFavorite(mIOnlineMusic)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean b) {
                        if (b) {
                            // When the floating player is running as PLAYER_TYPE_FULL or
                            // PLAYER_TYPE_FULL_FLOATING, the result is sent as a "msg_add_success"
                            // or "msg_add_failed" broadcast instead of a toast.
                            if (FloatingPlayerService.sIsServiceRunning
                                    && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL
                                    || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
                                mContext.sendBroadcast(new Intent("msg_add_success"));
                            } else {
                                ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_add_success));
                            }
                        } else {
                            if (FloatingPlayerService.sIsServiceRunning
                                    && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL
                                    || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
                                mContext.sendBroadcast(new Intent("msg_add_failed"));
                            } else {
                                ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_playlist_already_exist));
                            }
                        }

                        // The observer disposes itself after one result; onError disposes too,
                        // after the base handling.
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        dispose();
                    }
                });
    }

    /**
     * The confirmation text formats the track title into msg_delete. WHERE_NORMAL and
     * WHERE_PLAYER_PLAYLIST have no case in the switch, which matches the delete row being hidden
     * for them.
     */
    private void onDelete() {
        new BaseAlertDialogBuilder(mContext)
                .setTitle(R.string.delete)
                .setMessage(String.format(
                        mContext.getString(R.string.msg_delete), mIOnlineMusic.getTitle()))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    switch (mWhere) {
                        case WHERE_ONLINE_PLAYLIST:
                            // Removes the track by video id from the playlist given to the
                            // constructor.
                            mRepository.deleteOnlineMusic(mPlaylistId, mIOnlineMusic.getVideoId());
                            break;

                        case WHERE_FAVORITE:
                            mRepository.removeFavorite(mIOnlineMusic);
                            break;

                        case WHERE_HISTORY:
                            mRepository.deletePlayHistory(mIOnlineMusic.getVideoId());
                            break;
                    }
                }).show();
    }

    private void setMenuItemVisibility() {
        // canDownload may hide the download row; no code here ever shows it again.
        canDownload();

        // 添加下一首播放
        if (FloatingPlayerService.sIsServiceRunning && FloatingPlayerService.sIsYtMusic) {
            mMenu_nextPlay.setVisibility(View.VISIBLE);
        }

        // WHERE_ONLINE_PLAYLIST and WHERE_HISTORY have no case, so they keep every row except
        // those hidden above.
        switch (mWhere) {
            case WHERE_NORMAL:
            case WHERE_PLAYER_PLAYLIST:
                // 播放列表不能删除
                mMenu_delete.setVisibility(View.GONE);
                break;

            case WHERE_FAVORITE:
                // 收藏中则隐藏添加收藏按钮
                mMenu_add2favorite.setVisibility(View.GONE);
                break;
        }
    }

    private void canDownload() {
        if (!DownloadPermissionUtils.hasDownloadPermission()) {
            mMenu_download.setVisibility(View.GONE);
        }
    }
}
