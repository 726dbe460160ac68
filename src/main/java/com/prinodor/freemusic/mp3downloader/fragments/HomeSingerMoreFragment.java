/*
 * Shows a paged list of singers, and each emission from the view model's data stream replaces the
 * adapter contents and redraws the list. requestData runs on creation, on retry, and on any scroll
 * state change near the bottom while the view model reports more to load. Unlike the album screens
 * it takes no arguments, so requestData sends no id.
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

import com.prinodor.freemusic.mp3downloader.adapters.SingerAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeSingerMoreBinding;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.viewmodel.HomeSingerMoreViewModel;

public class HomeSingerMoreFragment extends BaseFragment {
    private FragmentHomeSingerMoreBinding mBinding;
    private HomeSingerMoreViewModel mViewModel;
    private SingerAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        mBinding = FragmentHomeSingerMoreBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(HomeSingerMoreViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        // Retry sends the same request as the first load.
        mBinding.retry.setOnClickListener(view -> requestData());

        mLinearLayoutManager = new LinearLayoutManager(activity);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        mBinding.recyclerView.addOnScrollListener(onScrollListener());

        mAdapter = new SingerAdapter(activity);
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // The request goes out before observing, and a LiveData observer still receives the latest
        // value once it attaches while the fragment is active.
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
        mViewModel.requestData();
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                    int newState) {
                // Checked on each scroll state change. With 20 singers loaded, a last visible
                // index of 15 or more asks for more while canLoadMore is true.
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
