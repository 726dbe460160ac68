/*
 * Asks the user to confirm adding a set of online songs to the favorites playlist. The constructor
 * copies the list, sets the buttons and shows the dialog at once, but only when the list is not
 * empty. Confirming passes the copy and the playlist id held by UserFragment to the repository,
 * and a toast appears when the add completes.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.fragments.UserFragment;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加到我喜欢的音乐
 */
public class AddFavoriteDialog extends BaseAlertDialogBuilder {
    private final List<OnlineMusicVO> mOnlineMusicVOS = new ArrayList<>();

    public AddFavoriteDialog(Context context, List<OnlineMusicVO> list) {
        super(context);
        mOnlineMusicVOS.addAll(list);
        init();
    }

    private void init() {
        setTitle(R.string.add_to_favorite);
        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        setPositiveButton(R.string.confirm, (dialog, which) -> {
            onConfirm();
        });
        // An empty list leaves the dialog unshown, so neither message nor buttons appear.
        if (mOnlineMusicVOS.size() > 0) {
            setMessage(String.format(mContext.getString(R.string.msg_add_items),
                    mOnlineMusicVOS.size()));
            show();
        }
    }

    private void onConfirm() {
        // The id is read at tap time from a static field, so it is whatever value that field holds
        // at that moment.
        mRepository.addFavorite(UserFragment.sFavoritePlaylistId, mOnlineMusicVOS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_add_success));
                    }
                });
    }

}
