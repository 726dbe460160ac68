/*
 * Asks the user to confirm a playlist merge, then runs the repository merge behind a loading
 * dialog. It reports the outcome with a toast and, on success, starts a fresh playlist upload.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class MergePlaylistDialog extends BaseAlertDialogBuilder {
    public MergePlaylistDialog(Context context) {
        super(context);
        setTitle(R.string.merge_playlist);
        setMessage(R.string.msg_merge_playlist);

        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        setPositiveButton(R.string.confirm, (dialog, which) -> onConfirm());
    }

    private void onConfirm() {
        // Shown before the merge starts and dismissed in both onComplete and onError.
        AlertDialog loadingDialog = new LoadingDialog(mContext,"").create();
        loadingDialog.show();
        mRepository.mergePlaylist()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        loadingDialog.dismiss();
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.merge_success));
                        // Sets the stored latest upload time to zero, then starts the upload of
                        // the user's playlists.
                        PrefsUtils.putLong("key_latest_upload_playlist_time", 0L);
                        PlaylistUtils.uploadMyPlaylist();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loadingDialog.dismiss();
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.merge_failed));
                    }
                });
    }
}
