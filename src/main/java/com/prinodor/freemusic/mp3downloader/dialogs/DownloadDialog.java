/*
 * Shows a download picker for one online track. The constructor reports a download event, inflates
 * a list with a loading spinner and a retry view, and asks a view model to extract the available
 * files. The list updates through forever-observers. show() then replaces the positive button's
 * click handler, so the dialog closes only once a file is checked. It starts the download with the
 * track's metadata as JSON, reports the result by broadcast or toast, and updates the stored
 * download counters. The observers are removed and the view model is dropped when the dialog is
 * dismissed.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.wang.avi.AVLoadingIndicatorView;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.DialogDownloadItemAdapter;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.DownloadFile;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.RatingUtils;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.DialogDownloadViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DownloadDialog extends BaseAlertDialogBuilder {
    private DialogDownloadViewModel mViewModel;

    private RecyclerView mRecyclerView;
    private DialogDownloadItemAdapter mAdapter;
    private AVLoadingIndicatorView mAvi_loading;
    private View mRetry;
    private Observer<List<DownloadFile>> mDataObserver;
    /**
     * Remaining free downloads, read from preferences once at construction; shown in the title and
     * used as the base for the decrement after a successful download.
     */
    private int freeCount = 0;
    private IOnlineMusic mOnlineMusic;

    public DownloadDialog(Context context, IOnlineMusic onlineMusic) {
        super(context);
        mOnlineMusic = onlineMusic;
        // Reported as soon as the dialog is constructed, whether or not it is shown or a file is
        // downloaded.
        mRepository.postEvent("download", mOnlineMusic.getVideoId());
        View view = View.inflate(mContext, R.layout.dialog_download, null);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mAdapter = new DialogDownloadItemAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
        mAvi_loading = view.findViewById(R.id.avi_loading);
        mRetry = view.findViewById(R.id.retry);
        setView(view);
        // Falls back to DownloadUtils' default when the preference has never been written.
        freeCount = PrefsUtils.getInt("key_free_download_count", DownloadUtils.getDefaultFreeDownloadCount());
        setTitle(String.format(mContext.getString(R.string.download_with_count), freeCount));
        setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        // Empty placeholder; show() installs the real listener on the button itself, which keeps
        // the dialog open when no item is checked.
        setPositiveButton(R.string.confirm, (dialog, which) -> {
        });

        // Resets the retry counter before extracting again, then swaps the retry view back for the
        // spinner.
        mRetry.setOnClickListener(v -> {
            mViewModel.setRetryCount(0);
            mViewModel.extract();
            mAvi_loading.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.INVISIBLE);
        });

        mViewModel = new DialogDownloadViewModel(mOnlineMusic);

        // Each delivered list hides the spinner and replaces the adapter's data as a whole.
        mDataObserver = data -> {
            mAvi_loading.setVisibility(View.INVISIBLE);
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        };

        mViewModel.extract();
        // observeForever ties the observers to no lifecycle, so they stay active until the dismiss
        // listener removes them.
        mViewModel.getData().observeForever(mDataObserver);


        // A true value swaps the spinner for the retry view; false changes nothing.
        mRetryObserver = needRetry -> {
            if (needRetry) {
                mRetry.setVisibility(View.VISIBLE);
                mAvi_loading.setVisibility(View.INVISIBLE);
            }
        };
        mViewModel.getNeedRetry().observeForever(mRetryObserver);
    }

    /**
     * Declared after the constructor but assigned inside it, as a final field must be before the
     * constructor ends.
     */
    private final Observer<Boolean> mRetryObserver;

    @Override
    public AlertDialog show() {
        // The button exists only after super.show(), so its listener is set here. Setting it
        // directly on the button means a click does not dismiss the dialog automatically.
        AlertDialog dialog = super.show();
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> {
            DownloadFile file = mAdapter.getCheckedItem();
            // With no item checked the click does nothing and the dialog stays open.
            if (file != null) {
                Map<String, String> map = new HashMap<>();
                map.put("title", mOnlineMusic.getTitle());
                map.put("author", mOnlineMusic.getAuthor());
                map.put("coverUrl", mOnlineMusic.getCoverUrl());
                map.put("videoId", mOnlineMusic.getVideoId());
                // Title, author, cover URL and video id are serialized as one JSON string and
                // passed to DownloadUtils with the chosen file.
                String json = JSON.toJSONString(map);

                // with the floating player of type 2 or 4 running, it shows the result instead of a toast
                if (DownloadUtils.download(mContext, file, json)) {
                    if (FloatingPlayerService.sIsServiceRunning &&
                            (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL ||
                            FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
                        mContext.sendBroadcast(new Intent("msg_download_add_success"));
                    } else {
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_download_add_success));
                    }
                    // Writes the count read at construction minus one; for example 5 becomes 4,
                    // even if the preference changed since.
                    PrefsUtils.putInt("key_free_download_count", (freeCount - 1));
                } else {
                    if (FloatingPlayerService.sIsServiceRunning &&
                            (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL ||
                            FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
                        mContext.sendBroadcast(new Intent("msg_download_add_failed"));
                    } else {
                        ToastUtils.showShortToast(mContext, mContext.getString(R.string.msg_download_add_failed));
                    }
                }
                dialog.dismiss();
                // The total download counter grows on failure as well as success, and
                // RatingUtils.shouldRate is called after every attempt.
                PrefsUtils.putInt("key_download_count", PrefsUtils.getInt("key_download_count", 0) + 1);
                RatingUtils.shouldRate(mContext);
            }
        });
        // Removes the forever-observers and drops the view model when the dialog closes. This
        // replaces the base class's dismiss listener, so it also ends the EventBus subscription.
        dialog.setOnDismissListener(dialog1 -> {
            EventBus.getDefault().unregister(DownloadDialog.this);
            mViewModel.getData().removeObserver(mDataObserver);
            mViewModel.getNeedRetry().removeObserver(mRetryObserver);
            // Cleared only after both observers have been removed from it.
            mViewModel = null;
        });
        return dialog;
    }
}
