/*
 * Shows the tracks of one album as a paged list backed by AlbumViewModel. getInstance packs the
 * AlbumSummary into the arguments. onCreateView unpacks it, wires the list, the retry button and
 * the observers, and then issues the first request with the album id. Tapping a track replaces the
 * player's queue with every loaded track and plays the tapped one. Favorite state is relayed to
 * other screens as EventBus messages.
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
import com.prinodor.freemusic.mp3downloader.databinding.FragmentAlbumBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.AlbumViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlbumFragment extends BaseFragment {
    /**
     * Argument key under which getInstance stores the AlbumSummary and onCreateView reads it back.
     */
    private static final String KEY_DATA = "album_summary";

    private OnlineMusicItemAdapter mAdapter;
    private FragmentAlbumBinding mBinding;
    private AlbumViewModel mViewModel;
    private AlbumSummary mAlbumSummary;

    /**
     * Passing the summary through the arguments Bundle lets it survive fragment recreation.
     */
    public static AlbumFragment getInstance(AlbumSummary albumSummary) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_DATA, albumSummary);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentAlbumBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(AlbumViewModel.class);
        mBinding.setViewModel(mViewModel);
        // Lets data-binding expressions observe the view model's LiveData.
        mBinding.setLifecycleOwner(this);

        Bundle args = getArguments();
        if (args != null) {
            mAlbumSummary = args.getParcelable(KEY_DATA);
        }

        mBinding.retry.setOnClickListener(v -> requestData());

        mLinearLayoutManager = new LinearLayoutManager(activity);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        mBinding.recyclerView.addOnScrollListener(onScrollListener());
        mAdapter = new OnlineMusicItemAdapter(activity, false, false);
        mAdapter.setOnItemClickListener((view, music) -> {
            // The queue is built from the view model's full current list, so the player can step
            // through every loaded track; a null list gives an empty queue.
            List<? extends IOnlineMusic> iOnlineMusics = mViewModel.getOnlineMusics().getValue();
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

        // Each emission replaces the adapter's data and redraws the whole list.
        mViewModel.getOnlineMusics().observe(this, strings -> {
            mAdapter.setData(strings);
            mAdapter.notifyDataSetChanged();
        });
        // Both calls use the album id, so they must come after the arguments are read.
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

    private void observeFavorite() {
        // Asks the view model about this album's favorite state; every value of getFavorite then
        // posts playlist_favorite_true or playlist_favorite_false.
        mViewModel.isFavorite(mAlbumSummary.getId());
        mViewModel.getFavorite().observe(this, aBoolean -> {
            if (aBoolean) {
                EventBus.getDefault().post(new MessageEvent("playlist_favorite_true"));
            } else {
                EventBus.getDefault().post(new MessageEvent("playlist_favorite_false"));
            }
        });
    }

    /**
     * Created in onCreateView and read by the scroll listener to find the last visible row.
     */
    LinearLayoutManager mLinearLayoutManager;

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mViewModel.canLoadMore()) {
                    // Fires once the last visible row is within five of the end; with 20 items,
                    // position 15 or later qualifies. The check runs only on scroll state changes,
                    // not on every scrolled pixel.
                    if (mLinearLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 5) {
                        requestData();
                    }
                }
            }
        };
    }
}
