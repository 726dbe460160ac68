/*
 * Shows the tracks of one album summary in a paged list and loads more as the user scrolls near
 * the end. The AlbumSummary arrives as a Parcelable argument set by getInstance, and its id is
 * passed to MP3MoreViewModel on every request. Results from the view model replace the adapter
 * list, and downloaded-entity updates are merged into it through
 * DownloadUtils.checkDownloadStatus. Item clicks reach the view model only with external storage
 * permission, and a playing-highlight event forwards an item id to the view model.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.adapters.MP3Adapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentMp3MoreBinding;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.MP3MoreViewModel;

import java.util.List;

public class MP3MoreFragment extends BaseFragment {

    /**
     * Argument key shared by getInstance, which writes the album summary, and onCreateView, which
     * reads it back.
     */
    private static final String KEY_DATA = "album_summary";

    private MP3MoreViewModel mViewModel;
    private FragmentMp3MoreBinding mBinding;
    private MP3Adapter mAdapter;
    private AlbumSummary mAlbumSummary;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Kept so the downloaded-entity LiveData is observed only once; a non-null value makes
     * observeDownloaded return early.
     */
    private LiveData<List<DownloadedEntity>> mDownloaded;

    /**
     * Puts the album summary in the fragment's arguments rather than a field, so a fragment
     * re-created by the system still gets it back in onCreateView.
     */
    public static MP3MoreFragment getInstance(AlbumSummary data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, data);
        MP3MoreFragment mp3MoreFragment = new MP3MoreFragment();
        mp3MoreFragment.setArguments(bundle);
        return mp3MoreFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentMp3MoreBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(MP3MoreViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        // The summary is only read when arguments exist; getInstance always supplies them.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mAlbumSummary = arguments.getParcelable(KEY_DATA);
        }

        mBinding.retry.setOnClickListener(v -> requestData());

        // The layout manager is kept in a field because the scroll listener asks it for the last
        // visible position.
        mLinearLayoutManager = new LinearLayoutManager(activity);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        mBinding.recyclerView.addOnScrollListener(onScrollListener());
        mAdapter = new MP3Adapter(activity);
        mAdapter.setOnItemClickListener((v, data) -> {
            if (DownloadUtils.hasExternalStoragePermission(activity)) {
                mViewModel.onItemClickListener(activity, data);
            } else {
                requestExternalStoragePermission();
            }
        });
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // The first page is requested before the observers are attached; a result delivered in
        // between still reaches the getData observer, because LiveData hands its latest value to a
        // newly active observer.
        requestData();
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
     * Called from onCreateView and from each onResume, so a LiveData that was null at first can
     * still be observed later; once one is held, it is not observed again.
     */
    private void observeDownloaded() {
        if (mDownloaded != null) {
            return;
        }
        mDownloaded = mViewModel.observeDownloaded();
        if (mDownloaded != null) {
            mDownloaded.observe(this, downloadeds -> {
                mAdapter.setData(DownloadUtils.checkDownloadStatus(downloadeds, mAdapter.getData()));
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * The page to fetch is not passed here, only the album id, so any paging position is kept in
     * the view model.
     */
    private void requestData() {
        mViewModel.requestData(mAlbumSummary.getId());
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Runs on scroll state changes, not on each scrolled pixel. With 40 items loaded,
                // a load starts once the last visible position reaches 35 (40 - 5) and the view
                // model reports canLoadMore.
                if (mViewModel.canLoadMore() &&
                        mLinearLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 5) {
                    requestData();
                }
            }
        };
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
        // Only the playing-highlight message is handled; any other message is ignored here.
        if (event.getMsg().equals("msg_highlight_playing")) {
            String id = event.getExtraString();
            mViewModel.setPlaying(id);
        }
    }
}
