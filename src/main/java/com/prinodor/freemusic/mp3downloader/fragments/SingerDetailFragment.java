/*
 * Shows the songs found for one singer. The name comes from the fragment arguments written by
 * getInstance and is passed to SearchResultViewModel.requestData. The observed music result is cut
 * to at most 50 entries and handed to the adapter. Scrolling near the end asks the view model for
 * more songs until 50 items are shown or it has no more to give. Tapping an item replaces the
 * player queue with the whole shown list, then plays the tapped song.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentSearchResultBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A singer detail page
 */
public class SingerDetailFragment extends BaseFragment {
    /**
     * Factory that stores the name under the "singerName" key, which onCreateView reads back.
     * Because the name travels in the arguments, it is still there when the system recreates the
     * fragment.
     */
    public static SingerDetailFragment getInstance(String singerName) {
        SingerDetailFragment singerSongsFragment = new SingerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("singerName", singerName);
        singerSongsFragment.setArguments(bundle);
        return singerSongsFragment;
    }

    /**
     * Stays null when there is no arguments bundle; when the key is absent it becomes the empty
     * string. Either value is passed as is to requestData.
     */
    public String mSingerName;
    private OnlineMusicItemAdapter mMusicAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;
    private FragmentSearchResultBinding mBinding;
    private SearchResultViewModel mViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSingerName = bundle.getString("singerName", "");
        }
        mMusicAdapter = new OnlineMusicItemAdapter(activity, false, true);
        mBinding = FragmentSearchResultBinding.inflate(inflater);
        // The view model is scoped to this fragment, so its loaded results outlive a configuration
        // change.
        mViewModel = ViewModelProviders.of(this).get(SearchResultViewModel.class);
        // Search type: singer songs
        mViewModel.setSearchType(Constants.SearchType.VIDEO);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);
        mRecyclerView = mBinding.recyclerView;
        mLinearLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mMusicAdapter);
        // A snapshot of the adapter data is converted item by item to OnlineMusicVO. The queue is
        // replaced with the whole list first, and only then does playback start with the tapped
        // item.
        mMusicAdapter.setOnItemClickListener((v, music) -> {
            List musicList = new ArrayList<>(mMusicAdapter.getData());
            List<OnlineMusicVO> targetMusicList = new ArrayList<>();
            for (IOnlineMusic m : (List<IOnlineMusic>) musicList) {
                targetMusicList.add(OnlineMusicVO.parseOnlineMusic(m));
            }
            PlayerData.getInstance().replaceAll(targetMusicList);
            PlayerUtils.play(activity, music);
        });
        mMusicAdapter.setOnMenuClickListener((v, music) -> new OnlineMusicMenuDialog(activity, music, "", OnlineMusicMenuDialog.WHERE_NORMAL).show());
        mRecyclerView.addOnScrollListener(onScrollListener());
        mRecyclerView.addItemDecoration(new MySpaceItemDecoration(activity, 10, 1));
        // 重试按钮处理
        mBinding.retry.setOnClickListener(v -> {
            requestData();
        });
        // Show at most 50 songs
        mViewModel.getMusicResult().observe(this, onlineMusics -> {
            List result = new ArrayList<>();
            // With 73 results, only indices 0 to 49 are kept; a list of 50 or fewer is copied
            // whole. setData then swaps in the list and notifyDataSetChanged redraws it.
            if (onlineMusics.size() > 50) {
                for (int i = 0; i < 50; i++) {
                    result.add(onlineMusics.get(i));
                }
            } else {
                result.addAll(onlineMusics);
            }
            mMusicAdapter.setData(result);
            mMusicAdapter.notifyDataSetChanged();
        });
        // The first request is sent only after the observer above is attached.
        requestData();
        return mBinding.getRoot();
    }

    private void loadMore() {
        mViewModel.loadMore();
    }

    private void requestData() {
        mViewModel.requestData(mSingerName);
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {

            // Loads more only if all three hold: the view model can load more, fewer than 50 items
            // are shown, and the last visible position is within 5 of the end. With 30 items, a
            // last visible position of 25 or more calls loadMore.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 没有更多了
                // 已有50条
                // 最后可见的位置，距离底部大于5
                if (mViewModel.canLoadMore() && mMusicAdapter.getItemCount() < 50 && mLinearLayoutManager.findLastVisibleItemPosition() >= mLinearLayoutManager.getItemCount() - 5) {
                    loadMore();
                }
            }
        };
    }
}
