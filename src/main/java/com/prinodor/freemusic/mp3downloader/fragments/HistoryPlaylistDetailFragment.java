/*
 * Shows the play history as a song list, loaded through the same detail view model as the
 * favorites screen with the id from getInstance. The data is refreshed on creation, on every
 * resume and on each "music_list_changed" event. The entity sets the toolbar's title, song count
 * and cover, and the song list replaces the adapter's data. The toolbar menu asks for confirmation
 * before clearing all history in the repository, and each row opens a song menu marked as coming
 * from history.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.OnlinePlaylistDetailViewModel;

public class HistoryPlaylistDetailFragment extends BaseFragment {

    private OnlineMusicItemAdapter mAdapter;
    private OnlinePlaylistDetailViewModel mViewModel;
    private String mPlaylistId = "";

    public static HistoryPlaylistDetailFragment getInstance(String onlineId) {
        HistoryPlaylistDetailFragment fragment = new HistoryPlaylistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("playlistId", onlineId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_history_detail, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        Bundle arguments = getArguments();
        // Without the key the id stays an empty string.
        if (arguments != null)
            mPlaylistId = arguments.getString("playlistId", "");

        ((CommonActivity) activity).setOnMenuClickListener(v -> {
            // With no rows there is nothing to clear, so no dialog appears.
            if (mAdapter.getItemCount() == 0) return;
            new BaseAlertDialogBuilder(activity)
                    .setTitle(R.string.clear_all)
                    .setMessage(R.string.msg_delete_all_history)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        // No refresh is requested here; the list changes when the view model next
                        // publishes, for example on resume or after a list change event.
                        BasicApp.getInstance().getRepository().clearPlayHistory();
                    })
                    .show();
        });

        mAdapter = new OnlineMusicItemAdapter(activity);
        mAdapter.setOnMenuClickListener((v, music) -> {
            new OnlineMusicMenuDialog(activity, music, mPlaylistId, OnlineMusicMenuDialog.WHERE_HISTORY).show();
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        mViewModel = ViewModelProviders.of(this).get(OnlinePlaylistDetailViewModel.class);
        mViewModel.refreshData(mPlaylistId);
        observe();
        return view;
    }

    private void observe() {
        mViewModel.getOnlinePlaylistEntity().observe(this, onlinePlaylistEntity -> {
            String url = onlinePlaylistEntity.getCoverUrl();
            // A missing or empty cover URL is passed on as the text "null".
            if (url==null || url.isEmpty()) url = "null";
            ((CommonActivity) activity).updateToolbar(activity.getString(R.string.play_history),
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
        // Reloads whenever the screen returns to the foreground; on first display this repeats the
        // load started in onCreateView.
        mViewModel.refreshData(mPlaylistId);
    }

    @Override
    public void onEvent(MessageEvent event) {
        if ("music_list_changed".equals(event.getMsg())) {
            mViewModel.refreshData(mPlaylistId);
        }
    }
}
