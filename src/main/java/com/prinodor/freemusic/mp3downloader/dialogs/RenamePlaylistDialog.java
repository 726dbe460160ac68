/*
 * Shows a dialog for renaming either a local or an online playlist, with the text field prefilled
 * with the playlist's current name. The constructor used decides which entity is stored and sets
 * mIsLocalPlaylist, which every later step branches on. After the dialog is shown, the confirm
 * button gets its own click handler, so a rejected name leaves the dialog open. onConfirm checks
 * the trimmed name, looks up playlists with that name on an IO thread, and back on the main thread
 * either shows an error or saves a renamed clone and closes the dialog.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RenamePlaylistDialog extends BaseAlertDialogBuilder
{
    /**
     * Only one of the two entity fields is assigned, matching the constructor used; the other
     * stays null and is never read because every access is guarded by mIsLocalPlaylist.
     */
    private LocalPlaylistEntity mLocalPlaylistEntity;
    private OnlinePlaylistEntity mOnlinePlaylistEntity;
    private EditText mEt_title;
    private boolean mIsLocalPlaylist;

    public RenamePlaylistDialog(Context context, OnlinePlaylistEntity onlinePlaylistEntity)
    {
        super(context);
        mOnlinePlaylistEntity = onlinePlaylistEntity;
        mIsLocalPlaylist = false;
        initDialog();
    }

    public RenamePlaylistDialog(Context context, LocalPlaylistEntity localPlaylistEntity)
    {
        super(context);
        mLocalPlaylistEntity = localPlaylistEntity;
        mIsLocalPlaylist = true;
        initDialog();
    }

    private void initDialog()
    {
        // Reuses the create-playlist layout; only its input_title field is used here.
        View dialogView = View.inflate(mContext, R.layout.dialog_create_playlist, null);
        mEt_title = dialogView.findViewById(R.id.input_title);
        if (mIsLocalPlaylist)
        {
            mEt_title.setText(mLocalPlaylistEntity.getName());
        }
        else
        {
            mEt_title.setText(mOnlinePlaylistEntity.getName());
        }
        setTitle(R.string.rename_playlist);
        setView(dialogView);
        setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        // This dismissing listener only exists to create the button; show() replaces the button's
        // click handler so the dialog does not close before validation.
        setPositiveButton(R.string.confirm, (dialog, which) -> dialog.dismiss());
        mEt_title.requestFocus();
    }

    @Override
    public AlertDialog show()
    {
        AlertDialog dialog = super.show();
        // Setting the listener on the button itself replaces AlertDialog's default handling, which
        // would otherwise dismiss the dialog on every click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onConfirm());
        return dialog;
    }

    private void onConfirm()
    {
        // Trimming makes a name of only spaces count as empty, so "  " gets the empty-name error.
        String name = mEt_title.getText().toString().trim();
        if (name.isEmpty())
        {
            mEt_title.setError(mContext.getString(R.string.msg_name_empty));
            return;
        }
        if (mIsLocalPlaylist)
        {
            // The DAO query must not run on the main thread, so it runs on the IO scheduler and
            // the result is observed on the main thread, where the EditText may be touched.
            Single.fromCallable(() -> mRepository.getLocalPlaylistDao().getPlaylistByName(name))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyDisposableSingleObserver<List<String>>()
                    {
                        @Override
                        public void onSuccess(List<String> strings)
                        {
                            // Any non-empty result means the name is already taken; the dialog
                            // stays open with the error shown.
                            if (strings.size() > 0)
                            {
                                mEt_title.setError(mContext.getString(R.string.msg_name_exist));
                            }
                            else
                            {
                                // The new name is set on the object returned by clone(), not on
                                // mLocalPlaylistEntity, and that object is what gets written.
                                LocalPlaylistEntity updateLocalPlaylist = (LocalPlaylistEntity) mLocalPlaylistEntity.clone();
                                updateLocalPlaylist.setName(name);
                                // The update runs on the IO scheduler and is not awaited; the
                                // dialog closes at once, without waiting for the write to finish.
                                Completable.fromAction(() -> mRepository.getLocalPlaylistDao().update(updateLocalPlaylist))
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new MyDisposableCompletableObserver());
                                mAlertDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            // Errors go only to the base observer; the dialog stays open and no
                            // error is shown on the field.
                            super.onError(e);
                        }
                    });
        }
        else
        {
            // Same flow as the local branch, but it uses the online playlist DAO, whose lookup
            // returns entities rather than strings.
            Single.fromCallable(() -> mRepository.getOnlinePlaylistDao().getPlaylistByName(name))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyDisposableSingleObserver<List<OnlinePlaylistEntity>>()
                    {
                        @Override
                        public void onSuccess(List<OnlinePlaylistEntity> strings)
                        {
                            if (strings.size() > 0)
                            {
                                mEt_title.setError(mContext.getString(R.string.msg_name_exist));
                            }
                            else
                            {
                                OnlinePlaylistEntity updateOnlinePlaylist = (OnlinePlaylistEntity) mOnlinePlaylistEntity.clone();
                                updateOnlinePlaylist.setName(name);
                                Completable.fromAction(() -> mRepository.getOnlinePlaylistDao().update(updateOnlinePlaylist))
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new MyDisposableCompletableObserver());
                                mAlertDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            super.onError(e);
                        }
                    });
        }
    }
}
