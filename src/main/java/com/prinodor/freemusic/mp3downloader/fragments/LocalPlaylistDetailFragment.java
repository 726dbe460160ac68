/*
 * Shows one local playlist: its name, song count and cover go to the host CommonActivity's
 * toolbar, and its songs go to the list. The "playlistId" argument drives every refreshData call:
 * in onCreateView, on each resume and on a "music_list_changed" event. Two LiveData results come
 * back: the playlist entity, used for the toolbar and the menu dialog, and the song list, used by
 * the adapter.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.LocalMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.LocalMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.viewmodel.LocalPlaylistDetailViewModel;
import com.prinodor.freemusic.mp3downloader.views.wrapper.ListToolBar;

import java.util.List;

public class LocalPlaylistDetailFragment extends BaseFragment {
    private LocalMusicItemAdapter mAdapter;
    private LocalPlaylistDetailViewModel mViewModel;
    private LocalPlaylistEntity mLocalPlaylistEntity;
    /**
     * Stays "" when no id argument is given. This value goes to refreshData and to the edit
     * screen.
     */
    private String mPlaylistId = "";
    private List<LocalMusicVO> mLocalMusics;

    public static LocalPlaylistDetailFragment getInstance(String playlistId){
        LocalPlaylistDetailFragment fragment = new LocalPlaylistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("playlistId", playlistId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_search_list_no_collapsing, container, false);
        RecyclerView rv = rootView.findViewById(R.id.recyclerView);

        // The lambda reads mPlaylistId when clicked, so it sees the id read from the arguments
        // below.
        rootView.findViewById(R.id.editBtn).setOnClickListener(v -> NavigationHelper.openEditMusic(activity, EditMusicFragment.TYPE_LOCAL, mPlaylistId));

        Bundle arguments = getArguments();
        if (arguments != null){
            mPlaylistId = arguments.getString("playlistId", "");
        }

        CommonActivity commonActivity = (CommonActivity) activity;
        // The dialog gets mLocalPlaylistEntity as it is at click time, which is null until the
        // first entity has been observed.
        commonActivity.setOnMenuClickListener(v -> new PlaylistMenuDialog(activity, mLocalPlaylistEntity, PlaylistMenuDialog.TYPE_LOCAL_DETAIL).show());

        mAdapter = new LocalMusicItemAdapter(activity);
        new ListToolBar(activity, rootView, mAdapter);

        // Each song menu receives the playlist id along with the song.
        mAdapter.setOnMenuClickListener((view, music) -> {
            LocalMusicMenuDialog dialog = new LocalMusicMenuDialog(activity, music, mPlaylistId);
            dialog.show();
        });

        rv.setAdapter(mAdapter);

        mViewModel = ViewModelProviders.of(this).get(LocalPlaylistDetailViewModel.class);
        mViewModel.refreshData(mPlaylistId);
        observe();

        return rootView;
    }

    private void observe() {
        mViewModel.getLocalPlaylistEntity().observe(getViewLifecycleOwner(), localPlaylistEntity -> {
            mLocalPlaylistEntity = localPlaylistEntity;
            String url = localPlaylistEntity.getCoverUrl();
            // A missing or empty cover URL is replaced with the text "null", so updateToolbar
            // never receives null or "".
            if (url == null || url.isEmpty()) {
                url = "null";
            }
            CommonActivity commonActivity = (CommonActivity) activity;
            // The subtitle is the playlist_songNum format string filled with the entity's song
            // count.
            commonActivity.updateToolbar(localPlaylistEntity.getName(),
                    String.format(activity.getString(R.string.playlist_songNum), localPlaylistEntity.getSongCount()),
                    url);
        });

        mViewModel.getLocalMusicList().observe(getViewLifecycleOwner(), localMusicVOS -> {
            mLocalMusics = localMusicVOS;
            mAdapter.setData(mLocalMusics);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the foreground. On first display this runs in addition to the
        // call in onCreateView.
        mViewModel.refreshData(mPlaylistId);
    }

    @Override
    public void onEvent(MessageEvent messageEvent) {
        String msg = messageEvent.getMsg();
        // Comparing from the constant side means a null message cannot throw; other messages are
        // ignored.
        if ("music_list_changed".equals(msg)){
            mViewModel.refreshData(mPlaylistId);
        }
    }
}
