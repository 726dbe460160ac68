/*
 * Lists MP3 items from an MP3ViewModel in a RecyclerView and keeps each item's download state in
 * step with the downloaded-entity records. Two LiveData sources feed the same MP3Adapter: the view
 * model's data replaces the list, and each downloaded-entity update rewrites that list through
 * DownloadUtils.checkDownloadStatus. Item clicks reach the view model only when external storage
 * permission is held; otherwise permission is requested. Message events either scroll the list to
 * the top or pass an item id to the view model as the playing one.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.prinodor.freemusic.mp3downloader.adapters.MP3Adapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentMp3Binding;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.MP3ViewModel;

import java.util.List;

public class MP3Fragment extends BaseFragment {

    private MP3ViewModel mViewModel;
    private FragmentMp3Binding mBinding;
    private MP3Adapter mAdapter;
    /**
     * Held so the downloaded-entity LiveData is observed at most once; observeDownloaded returns
     * early while it is non-null.
     */
    private LiveData<List<DownloadedEntity>> mDownloadedEntity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewModel = ViewModelProviders.of(this).get(MP3ViewModel.class);
        mBinding = FragmentMp3Binding.inflate(inflater);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        // Retry asks the view model to fetch again; the new list arrives through the getData
        // observer, not through this listener.
        mBinding.retry.setOnClickListener(v -> mViewModel.requestData());

        mAdapter = new MP3Adapter(activity);
        mBinding.recyclerView.setAdapter(mAdapter);
        // Without storage permission, the click is not forwarded and only the permission request
        // is made.
        mAdapter.setOnItemClickListener((v, data) -> {
            if (DownloadUtils.hasExternalStoragePermission(activity)) {
                mViewModel.onItemClickListener(activity, data);
            } else {
                requestExternalStoragePermission();
            }
        });

        observeData();

        return mBinding.getRoot();
    }

    private void observeData() {
        mViewModel.getData().observe(this, data -> {
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        });

        observeDownloaded();
    }

    /**
     * The view model may hand back null, so this runs from onCreateView and again on each
     * onResume. Once a non-null LiveData is obtained it is kept, and later calls return at once,
     * so the adapter never gets duplicate observers.
     */
    private void observeDownloaded() {
        if (mDownloadedEntity != null) {
            return;
        }
        mDownloadedEntity = mViewModel.observeDownloaded();
        if (mDownloadedEntity != null) {
            mDownloadedEntity.observe(this, downloadeds -> {
                // Download records are merged into the list the adapter currently holds and the
                // result replaces it, so the status update always applies to the latest data list.
                mAdapter.setData(DownloadUtils.checkDownloadStatus(downloadeds, mAdapter.getData()));
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The no-argument setPlaying runs on every resume, before the downloaded observer is
        // retried.
        mViewModel.setPlaying();
        observeDownloaded();
    }

    @Override
    public void onEvent(MessageEvent event) {
        if (event.getMsg().equals("mp3_page_scroll_top")) {
            // smoothScrollToPosition is wrapped so any exception it throws is printed rather than
            // propagated out of the event handler.
            try {
                mBinding.recyclerView.smoothScrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getMsg().equals("msg_highlight_playing")) {
            // The event's extra string carries the id that the view model marks as playing.
            String id = event.getExtraString();
            mViewModel.setPlaying(id);
        }
    }
}
