/*
 * Shows a ranking list backed by RankingViewModel. onCreateView binds the view model to the
 * inflated layout, attaches a RankingAdapter to the list and starts the first request, and the
 * retry button repeats that request. Each request is subscribed under the fragment's lifecycle,
 * and a non-null result replaces the adapter's data in full.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.adapters.RankingAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentRankingBinding;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.viewmodel.RankingViewModel;

public class RankingFragment extends BaseFragment {

    private FragmentRankingBinding mBinding;
    private RankingViewModel mViewModel;
    private RankingAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentRankingBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(RankingViewModel.class);
        mBinding.setViewModel(mViewModel);
        // With the lifecycle owner set, LiveData used in the binding's expressions updates the
        // layout on its own.
        mBinding.setLifecycleOwner(this);

        mBinding.retry.setOnClickListener(view -> requestData());
        mAdapter = new RankingAdapter(activity);
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // The first load starts here, on the same path the retry button uses.
        requestData();
        return mBinding.getRoot();
    }

    private void requestData() {
        mViewModel.requestData()
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(rankPlaylist -> {
                    if (rankPlaylist != null) {
                        mAdapter.setData(rankPlaylist.getSongListVos());
                        mAdapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                    // 忽略错误
                });
    }
}
