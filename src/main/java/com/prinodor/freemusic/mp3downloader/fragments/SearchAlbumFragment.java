/*
 * Lists the songs of one album passed in as a parcelable argument. getInstance stores the
 * AlbumSummary, and onCreateView reads it back, wires the list and asks SearchAlbumViewModel to
 * load songs by the album id. Song lists flow from the view model's LiveData into
 * OnlineMusicItemAdapter, and scrolling near the end asks for the next page. Tapping a song
 * replaces the player queue with every loaded song before playing the one tapped. The album's
 * favorite state is observed and rebroadcast as EventBus string messages, and onFavoriteBtnClick
 * toggles it.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentSearchAlbumBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchAlbumViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchAlbumFragment extends BaseFragment {

    /**
     * Argument key written by getInstance and read back in onCreateView.
     */
    private static final String KEY_DATA = "album_summary";
    private FragmentSearchAlbumBinding mBinding;
    private SearchAlbumViewModel mViewModel;
    private OnlineMusicItemAdapter mAdapter;

    private AlbumSummary mAlbumSummary;

    public static SearchAlbumFragment getInstance(AlbumSummary albumSummary) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, albumSummary);
        SearchAlbumFragment fragment = new SearchAlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentSearchAlbumBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(SearchAlbumViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);
        Bundle bundle = getArguments();
        // The arguments must carry a summary: requestData and observeFavorite both read its id
        // during this same call.
        if (bundle != null) mAlbumSummary = bundle.getParcelable(KEY_DATA);

        mBinding.retry.setOnClickListener(view -> requestData());
        // The layout manager is also kept in a field because the scroll listener reads the last
        // visible position from it.
        mLinearLayoutManager = new LinearLayoutManager(activity);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        mBinding.recyclerView.addOnScrollListener(onScrollListener());
        mAdapter = new OnlineMusicItemAdapter(activity, false, true);
        // The queue is rebuilt from the view model's current list rather than from the adapter,
        // with each entry converted to OnlineMusicVO. If the list is null the queue is replaced
        // with an empty list before the tapped item plays.
        mAdapter.setOnItemClickListener((view, iOnlineMusic) -> {
            List<OnlineMusicVO> musics = new ArrayList<>();
            List<? extends IOnlineMusic> value = mViewModel.getIOnlineMusics().getValue();
            if (value != null) for (IOnlineMusic music : value) {
                musics.add(OnlineMusicVO.parseOnlineMusic(music));
            }
            PlayerData.getInstance().replaceAll(musics);
            PlayerUtils.play(activity, iOnlineMusic);
        });

        mAdapter.setOnMenuClickListener((view, iOnlineMusic) -> new OnlineMusicMenuDialog(activity, iOnlineMusic, "", OnlineMusicMenuDialog.WHERE_NORMAL).show());
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        // Each emission replaces the adapter data wholesale. The observer is tied to this
        // fragment's lifecycle.
        mViewModel.getIOnlineMusics().observe(this, musicVOS -> {
            mAdapter.setData(musicVOS);
            mAdapter.notifyDataSetChanged();
        });

        // Favorite observation is set up before the first data request, so the state lookup starts
        // alongside the song load.
        observeFavorite();

        requestData();
        return mBinding.getRoot();
    }

    private void requestData() {
        mViewModel.requestData(mAlbumSummary.getId());
    }

    public void onFavoriteBtnClick() {
        mViewModel.toggleFavorite(mAlbumSummary);
    }

    /**
     * 观察对应专辑的收藏状态
     *
     * @see SearchAlbumViewModel#toggleFavorite(AlbumSummary)
     */
    private void observeFavorite() {
        // This only starts the lookup for this album id; its result arrives through getFavorite
        // below.
        mViewModel.isFavorite(mAlbumSummary.getId());
        mViewModel.getFavorite().observe(this, aBoolean -> {
            // Both outcomes are posted, so subscribers can follow the album's favorite state
            // without holding a reference to this fragment.
            if (aBoolean) {
                EventBus.getDefault().post(new MessageEvent("playlist_favorite_true"));
            } else {
                EventBus.getDefault().post(new MessageEvent("playlist_favorite_false"));
            }
        });
    }

    /**
     * Declared here but assigned only in onCreateView, before the scroll listener that reads it is
     * attached.
     */
    LinearLayoutManager mLinearLayoutManager;

    // 滚动到接近底部时加载更多
    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This check runs only when the scroll state changes, not on every scrolled pixel.
                // For example, with 40 items, more are requested once position 35 or later is
                // visible, and only while the view model reports more pages.
                if (mViewModel.canLoadMore() && mLinearLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 5) {
                    mViewModel.loadMore();
                }
            }
        };
    }
}
