/*
 * Shows online search results for one search type fixed at creation: the VIDEO type, the PLAYLIST
 * type, or any other value, which uses MP3Adapter. onCreateView builds every adapter, keeps the
 * one for its type, nulls the rest and observes the view model's result streams, showing the list
 * only for a non-empty result. A caller sets the public mKeyword and calls search, which clears
 * the kept adapter and asks the view model for that keyword. The scroll listener then requests
 * further pages. isResultEmpty and onEvent act on whichever adapter was kept.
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

import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.AlbumAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.ChannelAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.MP3Adapter;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentSearchResultBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线搜索结果页
 * <p>
 * 搜索类型 1.单曲、2.专辑、其他.MP3
 */
public class SearchResultFragment extends BaseFragment {
    /**
     * Argument key written by getInstance and read in onCreateView.
     */
    private static final String SEARCH_TYPE = "search_type";
    private FragmentSearchResultBinding mBinding;
    private SearchResultViewModel mViewModel;
    private OnlineMusicItemAdapter mMusicItemAdapter;
    private AlbumAdapter mAlbumAdapter;
    private ChannelAdapter mChannelAdapter;
    private MP3Adapter mMP3Adapter;
    /**
     * Stays 0 when there are no arguments at all. With arguments but no stored type it falls back
     * to VIDEO.
     */
    private int mSearchType;

    /**
     * Public so the host can set the query before calling search; a null or empty value makes
     * search do nothing.
     */
    public String mKeyword;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;

    public static SearchResultFragment getInstance(int searchType) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_TYPE, searchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSearchType = bundle.getInt(SEARCH_TYPE, Constants.SearchType.VIDEO);
        }

        mMusicItemAdapter = new OnlineMusicItemAdapter(activity, true, true);
        mAlbumAdapter = new AlbumAdapter(activity, true, true);
        mChannelAdapter = new ChannelAdapter(activity, false, true);
        mMP3Adapter = new MP3Adapter(activity, false);
        mBinding = FragmentSearchResultBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(SearchResultViewModel.class);
        // The type is handed to the view model before any request is made from this fragment.
        mViewModel.setSearchType(mSearchType);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        mRecyclerView = mBinding.recyclerView;
        mLinearLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Only the adapter for this type survives. The others are set to null so that search,
        // isResultEmpty and onEvent, which null-check each adapter, touch only the one actually
        // attached. The channel adapter is nulled in every branch.
        if (mSearchType == Constants.SearchType.VIDEO) {
            mAlbumAdapter = null;
            mChannelAdapter = null;
            mMP3Adapter = null;
            mRecyclerView.setAdapter(mMusicItemAdapter);
            mMusicItemAdapter.setOnItemClickListener((view, music) -> PlayerUtils.play(activity, music));
            mMusicItemAdapter.setOnMenuClickListener((view, music) -> new OnlineMusicMenuDialog(activity, music, "", OnlineMusicMenuDialog.WHERE_NORMAL).show());
        } else if (mSearchType == Constants.SearchType.PLAYLIST) {
            mMusicItemAdapter = null;
            mChannelAdapter = null;
            mMP3Adapter = null;
            mRecyclerView.setAdapter(mAlbumAdapter);
            mAlbumAdapter.setOnItemClickListener((view, data) -> {
                // A playlist result is turned into an AlbumSummary from its id, name, description
                // and cover URL, then opened as an album screen with the FLAG_SEARCH_ALBUM flag.
                AlbumSummary albumSummary = new AlbumSummary(data.getPlaylistId(),
                        data.getName(), data.getDesc(), data.getCoverUrl());
                NavigationHelper.openAlbum(activity, CommonActivity.FLAG_SEARCH_ALBUM, albumSummary);
            });
        } else {
            mMusicItemAdapter = null;
            mAlbumAdapter = null;
            mChannelAdapter = null;
            mRecyclerView.setAdapter(mMP3Adapter);
            // MP3 list items wrap a music object, and playback receives that inner object.
            mMP3Adapter.setOnItemClickListener((view, localMusicVO) -> PlayerUtils.play(activity, localMusicVO.getMusic()));
        }
        // The listener is attached whatever the type, so paging works for songs, playlists and MP3
        // results alike.
        mRecyclerView.addOnScrollListener(onScrollListener());
        mRecyclerView.addItemDecoration(new MySpaceItemDecoration(activity, 10, 1));

        // Retry reruns search with the current mKeyword, so it clears the list before requesting
        // again.
        mBinding.retry.setOnClickListener(view -> search());

        // The result observers below use their own adapter without a null check, so only the
        // stream that matches this fragment's type may deliver a non-empty list. An empty result
        // hides the list with INVISIBLE, which keeps its layout space.
        mViewModel.getMusicResult().observe(this, iSearchSingles -> {
            if (iSearchSingles.size() == 0) {
                mRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mMusicItemAdapter.setData(iSearchSingles);
                mMusicItemAdapter.notifyDataSetChanged();
            }
        });

        mViewModel.getAlbumResult().observe(this, iSearchAlbums -> {
            if (iSearchAlbums.size() == 0) {
                mRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mAlbumAdapter.setData(iSearchAlbums);
                mAlbumAdapter.notifyDataSetChanged();
            }
        });

        mViewModel.getChannelResult().observe(this, iSearchUsers -> {
            if (iSearchUsers.isEmpty()) {
                mRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mChannelAdapter.setData(iSearchUsers);
                mChannelAdapter.notifyDataSetChanged();
            }
        });

        // Every song in the album is converted to LocalMusicVO, and the whole list is then wrapped
        // by PlainAlbumData before it reaches the MP3 adapter. Here album.getData().getSongs()
        // must not be null.
        mViewModel.getMP3Data().observe(this, album -> {
            if (album.getData().getSongs().size() == 0) {
                mRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                List<LocalMusicVO> musicVOList = new ArrayList<>();
                for (Album.Song song : album.getData().getSongs()) {
                    musicVOList.add(LocalMusicVO.parseLocalMusic(song));
                }
                mMP3Adapter.setData(PlainAlbumData.parsePlainAlbumData(musicVOList));
                mMP3Adapter.notifyDataSetChanged();
            }
        });

        return mBinding.getRoot();
    }

    public void search() {
        if (mKeyword == null || mKeyword.isEmpty()) {
            return;
        }
        // These null checks let search run before onCreateView. In that case no request is made,
        // and onCreateView does not request on its own, so search has to be called again once the
        // view exists.
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
        // Old results are cleared before the new request, so pages from an earlier keyword never
        // mix with the new ones.
        if (mMusicItemAdapter != null) mMusicItemAdapter.clear();
        if (mAlbumAdapter != null) mAlbumAdapter.clear();
        if (mChannelAdapter != null) mChannelAdapter.clear();
        if (mMP3Adapter != null) mMP3Adapter.clear();

        if (mViewModel != null) {
            requestData();
        }
    }

    private void loadMore() {
        mViewModel.loadMore();
    }

    private void requestData() {
        mViewModel.requestData(mKeyword);
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This compares against the layout manager's item count. For example, with 20
                // items a further page is requested once position 15 or later is visible.
                if (mViewModel.canLoadMore() && mLinearLayoutManager.findLastVisibleItemPosition() >= mLinearLayoutManager.getItemCount() - 5) {
                    loadMore();
                }
            }
        };
    }

    /**
     * Checks the adapters in a fixed order and reports on the first non-null one. After
     * onCreateView at most one adapter is left, so that is the one for this type. Before
     * onCreateView every adapter is null, so the result is true.
     */
    public boolean isResultEmpty() {
        if (mMusicItemAdapter != null) {
            return mMusicItemAdapter.getItemCount() == 0;
        } else if (mAlbumAdapter != null) {
            return mAlbumAdapter.getItemCount() == 0;
        } else if (mChannelAdapter != null) {
            return mChannelAdapter.getItemCount() == 0;
        } else if (mMP3Adapter != null) {
            return mMP3Adapter.getItemCount() == 0;
        }
        return true;
    }

    @Override
    public void onEvent(MessageEvent messageEvent) {
        String msg = messageEvent.getMsg();
        // Only this message is handled. The song and playlist adapters refresh their ad slots, and
        // the MP3 adapter is left unchanged.
        if ("native_advanced_ad_changed".equals(msg)) {
            if (mMusicItemAdapter != null) mMusicItemAdapter.notifyAdChanged();
            if (mAlbumAdapter != null) mAlbumAdapter.notifyAdChanged();
        }
    }
}
