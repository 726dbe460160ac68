/*
 * Shows a paged list of topic music for the album passed in through getInstance. The album id read
 * from the arguments is sent with every requestData call, from the first load, the retry button
 * and scrolling near the end. Each emission of the view model's data replaces the adapter contents
 * and redraws the list.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.adapters.TopicMusicAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeTopicMusicMoreBinding;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.viewmodel.HomeTopicMusicMoreViewModel;

public class HomeTopicMusicMoreFragment extends BaseFragment {
    private FragmentHomeTopicMusicMoreBinding mBinding;
    private HomeTopicMusicMoreViewModel mViewModel;
    private TopicMusicAdapter mAdapter;
    private AlbumSummary mAlbumSummary;
    /**
     * Bundle key used by both getInstance and onCreateView, so a value written by one is found by
     * the other.
     */
    private static final String KEY_DATA = "album_summary";
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Create the fragment through this factory so the album is kept in the fragment arguments,
     * which Android keeps when it recreates the fragment.
     */
    public static HomeTopicMusicMoreFragment getInstance(AlbumSummary data) {
        Bundle b = new Bundle();
        b.putParcelable(KEY_DATA, data);
        HomeTopicMusicMoreFragment f = new HomeTopicMusicMoreFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        mBinding = FragmentHomeTopicMusicMoreBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(HomeTopicMusicMoreViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mAlbumSummary = arguments.getParcelable(KEY_DATA);
        }

        mBinding.retry.setOnClickListener(view -> requestData());

        mLinearLayoutManager = new LinearLayoutManager(activity);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        mBinding.recyclerView.addOnScrollListener(onScrollListener());

        mAdapter = new TopicMusicAdapter(activity);
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // The first page is requested before the data stream is observed; the observer still
        // receives the latest value once it attaches.
        requestData();
        observeData();
        return mBinding.getRoot();
    }

    private void observeData() {
        mViewModel.getData().observe(this, data -> {
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        });
    }

    private void requestData() {
        mViewModel.requestData(mAlbumSummary.getId());
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                    int newState) {
                // While canLoadMore is true, a scroll state change whose last visible index is at
                // least the item count minus 5 requests more. With 12 items, index 7 or higher
                // qualifies.
                if (mViewModel.canLoadMore()) {
                    int lastIndex = mLinearLayoutManager.findLastVisibleItemPosition();
                    if (lastIndex >= mAdapter.getItemCount() - 5) {
                        requestData();
                    }
                }

            }
        };
    }
}
