/*
 * Shows the songs of one favorite playlist, identified by the id passed to getInstance. The view
 * model is refreshed with that id on creation, on every resume and whenever a "music_list_changed"
 * event arrives. Its playlist entity fills the toolbar of the host CommonActivity, and its song
 * list fills the adapter. The toolbar menu opens a dialog for the whole playlist, and each row's
 * menu opens one for that song.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistMenuDialog;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.OnlinePlaylistDetailViewModel;
import com.prinodor.freemusic.mp3downloader.views.wrapper.ListToolBar;

public class FavoritePlaylistDetailFragment extends BaseFragment {

    private OnlinePlaylistDetailViewModel mViewModel;
    private String mPlaylistId = "";

    private OnlineMusicItemAdapter mAdapter;
    /**
     * Latest entity from the view model, handed to the playlist menu; it stays null until the
     * first value arrives.
     */
    private OnlinePlaylistEntity mPlaylistEntity;

    public static FavoritePlaylistDetailFragment getInstance(String onlineId) {
        FavoritePlaylistDetailFragment fragment = new FavoritePlaylistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("playlistId", onlineId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_search_list_no_collapsing, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        Bundle arguments = getArguments();
        if (arguments != null)
            mPlaylistId = arguments.getString("playlistId", "");

        ((CommonActivity) activity).setOnMenuClickListener(v -> {
            new PlaylistMenuDialog(activity, mPlaylistEntity, PlaylistMenuDialog.TYPE_FAVORITE).show();
        });

        mAdapter = new OnlineMusicItemAdapter(activity);
        new ListToolBar(activity, view, mAdapter);
        mAdapter.setOnMenuClickListener((v, music) -> {
            new OnlineMusicMenuDialog(activity, music, mPlaylistId, OnlineMusicMenuDialog.WHERE_FAVORITE).show();
        });
        recyclerView.setAdapter(mAdapter);

        mViewModel = ViewModelProviders.of(this).get(OnlinePlaylistDetailViewModel.class);
        mViewModel.refreshData(mPlaylistId);
        observe();
        return view;
    }

    private void observe() {
        mViewModel.getOnlinePlaylistEntity().observe(this, onlinePlaylistEntity -> {
            mPlaylistEntity = onlinePlaylistEntity;
            String url = onlinePlaylistEntity.getCoverUrl();
            // A missing or empty cover URL is passed on as the text "null".
            if (url==null || url.isEmpty()) url = "null";
            ((CommonActivity) activity).updateToolbar(activity.getString(R.string.favorite),
                    String.format(activity.getString(R.string.playlist_songNum), onlinePlaylistEntity.getSongCount()),
                    url);
        });

        mViewModel.getOnlineMusicList().observe(this, musicList -> {
            mAdapter.setData(musicList);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with the call in onCreateView, the first display loads the data twice.
        mViewModel.refreshData(mPlaylistId);
    }

    @Override
    public void onEvent(MessageEvent event) {
        if ("music_list_changed".equals(event.getMsg())) {
            mViewModel.refreshData(mPlaylistId);
        }
    }
}
