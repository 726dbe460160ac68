/*
 * Shows the songs of one online playlist, identified by a playlist id passed in the arguments. The
 * id drives an OnlinePlaylistDetailViewModel that exposes the playlist entity and its song list as
 * LiveData. The entity updates the host CommonActivity's toolbar and feeds the playlist menu
 * dialog, while the song list fills an OnlineMusicItemAdapter. Data is refreshed on creation, on
 * every resume and whenever a music_list_changed event arrives. The edit button and each song's
 * menu open screens or dialogs keyed by the same id.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.viewmodel.OnlinePlaylistDetailViewModel;
import com.prinodor.freemusic.mp3downloader.views.wrapper.ListToolBar;

import java.util.List;

public class OnlinePlaylistDetailFragment extends BaseFragment {

    /**
     * Defaults to an empty string when no id argument is given; the edit, menu and refresh calls
     * all read it.
     */
    private String mPlaylistId = "";
    private OnlinePlaylistDetailViewModel mViewModel;
    private OnlineMusicItemAdapter mAdapter;
    /**
     * Holds the last song list handed to the adapter.
     */
    private List<OnlineMusicVO> mOnlineMusics;
    /**
     * Set by the entity observer and read when the toolbar menu is clicked.
     */
    private OnlinePlaylistEntity mOnlinePlaylistEntity;

    public static OnlinePlaylistDetailFragment getInstance(String playlistId) {
        OnlinePlaylistDetailFragment fragment = new OnlinePlaylistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("playlistId", playlistId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_search_list_no_collapsing, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        View editBtn = view.findViewById(R.id.editBtn);

        // The listener reads mPlaylistId at click time, so it sees the id assigned from the
        // arguments below even though it is registered first.
        editBtn.setOnClickListener(v -> {
            NavigationHelper.openEditMusic(activity, EditMusicFragment.TYPE_ONLINE, mPlaylistId);
        });

        // 获取 playlistId 参数
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPlaylistId = arguments.getString("playlistId", "");
        }

        // 菜单
        ((CommonActivity) activity).setOnMenuClickListener(v -> {
            // The host activity has to be a CommonActivity for this cast. The dialog receives
            // whichever playlist entity was observed most recently.
            new PlaylistMenuDialog(activity, mOnlinePlaylistEntity, PlaylistMenuDialog.TYPE_ONLINE_DETAIL).show();
        });

        mAdapter = new OnlineMusicItemAdapter(activity);
        // ListToolBar is given the view and the adapter; its instance is not kept here.
        new ListToolBar(activity, view, mAdapter);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnMenuClickListener((v, onlineMusicVO) -> {
            new OnlineMusicMenuDialog(activity, onlineMusicVO, mPlaylistId, OnlineMusicMenuDialog.WHERE_ONLINE_PLAYLIST).show();
        });

        // 初始化 ViewModel
        mViewModel = ViewModelProviders.of(this).get(OnlinePlaylistDetailViewModel.class);
        // The first refresh runs before observe(), and the observers still get the result when
        // attached. onResume then refreshes a second time.
        mViewModel.refreshData(mPlaylistId);

        observe();

        return view;
    }

    private void observe() {
        // Observers use the view lifecycle owner, so they stop when the view is destroyed and are
        // attached anew with each onCreateView.
        mViewModel.getOnlinePlaylistEntity().observe(getViewLifecycleOwner(), onlinePlaylistEntity -> {
            mOnlinePlaylistEntity = onlinePlaylistEntity;
            String coverUrl = mOnlinePlaylistEntity.getCoverUrl();
            // A null or empty cover URL is replaced with the literal text "null" before it is
            // passed to updateToolbar.
            if (coverUrl == null || coverUrl.isEmpty()) {
                coverUrl = "null";
            }
            ((CommonActivity) activity).updateToolbar(onlinePlaylistEntity.getName(), String.format(activity.getString(R.string.playlist_songNum), onlinePlaylistEntity.getSongCount()), coverUrl);
        });
        mViewModel.getOnlineMusicList().observe(getViewLifecycleOwner(), onlineMusicVOS -> {
            mOnlineMusics = onlineMusicVOS;
            mAdapter.setData(mOnlineMusics);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume reloads the playlist and its songs every time the fragment
        // comes back to the foreground.
        mViewModel.refreshData(mPlaylistId);
    }

    @Override
    public void onEvent(MessageEvent event) {
        // The literal is compared first, so a null message is ignored rather than throwing.
        if ("music_list_changed".equals(event.getMsg())) {
            mViewModel.refreshData(mPlaylistId);
        }
    }
}
