/*
 * Shows the items of one channel as a paged list backed by ChannelViewModel. getInstance stores
 * the ChannelSummary in the arguments. onCreateView reads it back, wires the list, the retry
 * button and the observers, and then issues the first request with the channel id. Tapping an item
 * replaces the player's queue with all loaded items and plays the tapped one, and scrolling near
 * the end calls loadMore on the view model.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentChannelBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.ChannelSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.ChannelViewModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends BaseFragment {
    /**
     * Argument key shared by getInstance and onCreateView for the ChannelSummary.
     */
    private static final String KEY_DATA = "channel_summary";

    private OnlineMusicItemAdapter mAdapter;
    private FragmentChannelBinding mBinding;
    private ChannelViewModel mViewModel;
    private ChannelSummary mChannelSummary;

    /**
     * Passing the summary through the arguments Bundle lets it survive fragment recreation.
     */
    public static ChannelFragment getInstance(ChannelSummary channelSummary) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_DATA, channelSummary);
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentChannelBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(ChannelViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        Bundle args = getArguments();
        if (args != null) {
            mChannelSummary = args.getParcelable(KEY_DATA);
        }

        mBinding.retry.setOnClickListener(v -> requestData());
        mLinearLayoutManager = new LinearLayoutManager(activity);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        mBinding.recyclerView.addOnScrollListener(onScrollListener());
        mAdapter = new OnlineMusicItemAdapter(activity, false, true);
        mAdapter.setOnItemClickListener((view, music) -> {
            // The queue comes from the view model's full current list; a null list gives an empty
            // queue, and the play call still receives the tapped item.
            List<? extends IOnlineMusic> iOnlineMusics = mViewModel.getIOnlineMusics().getValue();
            List<OnlineMusicVO> musicList = new ArrayList<>();
            if (iOnlineMusics != null) {
                for (IOnlineMusic iOnlineMusic : iOnlineMusics) {
                    musicList.add(OnlineMusicVO.parseOnlineMusic(iOnlineMusic));
                }
            }
            PlayerData.getInstance().replaceAll(musicList);
            PlayerUtils.play(activity, music);
        });
        mAdapter.setOnMenuClickListener((view, music) -> new OnlineMusicMenuDialog(activity, music, "", OnlineMusicMenuDialog.WHERE_NORMAL)
                .show());

        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // Observing with the view lifecycle owner removes this observer when the view is
        // destroyed, so a recreated view does not leave an older observer feeding a stale adapter.
        mViewModel.getIOnlineMusics().observe(getViewLifecycleOwner(), strings -> {
            mAdapter.setData(strings);
            mAdapter.notifyDataSetChanged();
        });
        observeFavorite();

        // Runs last, so the channel id, the adapter and the observer are all in place before data
        // arrives.
        requestData();
        return mBinding.getRoot();
    }

    private void observeFavorite() {
    }


    private void requestData() {
        // The first load and retry both come here, while paging goes through loadMore instead.
        mViewModel.requestData(mChannelSummary.getChannelId());
    }

    LinearLayoutManager mLinearLayoutManager;

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mViewModel.canLoadMore()) {
                    // Fires when the last visible position is within five of the end, for example
                    // position 25 or later in a list of 30, and only on scroll state changes.
                    if (mLinearLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 5) {
                        mViewModel.loadMore();
                    }
                }
            }
        };
    }

    public void onFavoriteBtnClick() {
    }
}
