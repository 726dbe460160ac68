/*
 * Shows a bottom sheet of actions for one local track: set as ringtone, play next, add to a
 * playlist, or delete. The constructors differ only in context. A playlist id makes delete remove
 * the track from that playlist, and the in-player flag hides delete. Otherwise delete removes the
 * file and its records. Each action opens its follow-up dialog or runs its work, then dismisses
 * the sheet. Delete first asks for confirmation in a separate alert.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.fragments.LocalMusicFragment;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LocalMusicMenuDialog extends BaseBottomSheetDialog {
    private ILocalMusic mILocalMusic;
    private boolean mIsInPlayer;
    /**
     * Null or empty means the track is deleted from the device and database rather than from a
     * playlist.
     */
    private String mPlaylistId;

    public LocalMusicMenuDialog(Context mContext, ILocalMusic iLocalMusic, String playlistId) {
        super(mContext);
        mILocalMusic = iLocalMusic;
        mPlaylistId = playlistId;
        createDialog();
    }

    public LocalMusicMenuDialog(Context mContext, ILocalMusic iLocalMusic) {
        super(mContext);
        mILocalMusic = iLocalMusic;
        createDialog();
    }

    public LocalMusicMenuDialog(Context mContext, ILocalMusic iLocalMusic, boolean isInPlayer) {
        super(mContext);
        mILocalMusic = iLocalMusic;
        mIsInPlayer = isInPlayer;
        createDialog();
    }

    /**
     * Runs after the fields are set, because item visibility and the delete path are decided from
     * them when the views are built.
     */
    private void createDialog() {
        // Converted once and captured by every click handler below.
        LocalMusicVO localMusicVO = LocalMusicVO.parseLocalMusic(mILocalMusic);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_localmusic, null);
        LinearLayout addToPlaylist = dialogView.findViewById(R.id.menu_add2playlist);
        LinearLayout delete = dialogView.findViewById(R.id.menu_delete);
        LinearLayout menuNextPlay = dialogView.findViewById(R.id.menu_nextPlay);
        LinearLayout menuSettingRingtone = dialogView.findViewById(R.id.menu_settingRingtone);

        // Video entries get no ringtone option.
        if (mILocalMusic.isVideo()) {
            menuSettingRingtone.setVisibility(View.GONE);
        }

        if (mIsInPlayer) {
            delete.setVisibility(View.GONE);
        }

        menuSettingRingtone.setOnClickListener(v -> {
            new SettingRingtoneDialog(mContext, mILocalMusic).show();
            // The next dialog is shown before the sheet is dismissed, so it outlives the sheet.
            dismiss();
        });

        menuNextPlay.setOnClickListener(v -> {
            // Queues the track to play next in the local-music player data.
            PlayerDataLocalMusic.getInstance().addOneNext(localMusicVO);
            dismiss();
        });

        addToPlaylist.setOnClickListener(v -> {
            // Add2PlaylistDialog takes a list, so the single track is wrapped in one.
            ArrayList<LocalMusicVO> list = new ArrayList<>();
            list.add(localMusicVO);
            Add2PlaylistDialog dialog = new Add2PlaylistDialog(mContext, list);
            dialog.showDialog();
            dismiss();
        });

        delete.setOnClickListener(v -> {
            // onDelete only builds and shows the confirmation alert, so dismissing the sheet right
            // after does not cancel it.
            onDelete(localMusicVO);
            dismiss();
        });

        setContentView(dialogView);
    }

    private void onDelete(LocalMusicVO localMusicVO) {
        BaseAlertDialogBuilder builder = new BaseAlertDialogBuilder(mContext);

        builder.setTitle(R.string.delete)
                .setMessage(String.format(mContext.getString(R.string.msg_delete), localMusicVO.getTitle()))
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // Without a playlist id, the download record, the file and the repository
                    // entry are deleted in that order on an io thread.
                    if (mPlaylistId == null || mPlaylistId.isEmpty()) {
                        Completable.fromAction(() -> {
                            DownloadDatabase.getInstance(mContext).downloadedDao().delete(localMusicVO.getFilePath());
                            LocalMediaUtils.deleteLocalFile(localMusicVO.getFilePath());
                            mRepository.deleteLocalMusic(localMusicVO.getFilePath());
                        })
                                .subscribeOn(Schedulers.io())
                                .subscribe(new MyDisposableCompletableObserver() {
                                    @Override
                                    public void onComplete() {
                                        // Runs on the io thread, since no observeOn is applied. It
                                        // bumps a static counter on LocalMusicFragment and posts
                                        // the file path so listeners can drop that track.
                                        LocalMusicFragment.sDataDeleteCount++;

                                        MessageEvent event = new MessageEvent("update_local_music");
                                        event.setExtraString(localMusicVO.getFilePath());
                                        EventBus.getDefault().post(event);
                                    }
                                });
                    } else {
                        // In the playlist case only this repository call runs, on the click's
                        // thread, and no event is posted.
                        mRepository.deleteLocalMusic(mPlaylistId, localMusicVO.getFilePath());
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }
}
