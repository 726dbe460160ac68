/*
 * Lists the songs of one local group, receiving that list through a static field that getInstance
 * sets rather than through fragment arguments. When an "update_local_music" event carries a song's
 * file path, that song is dropped from the list and the list is redrawn.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.LocalMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import java.util.ArrayList;

public class LocalMusicGroupDetailFragment extends BaseFragment {
    /**
     * Static, so all instances share it and the latest getInstance call decides what any instance
     * shows. The caller's list is stored as given, so removals below also change it.
     */
    private static ArrayList<LocalMusicVO> sLocalMusicVOS;

    private LocalMusicItemAdapter mAdapter;

    public static LocalMusicGroupDetailFragment getInstance(ArrayList<LocalMusicVO> localMusicVOS) {
        LocalMusicGroupDetailFragment fragment = new LocalMusicGroupDetailFragment();
        sLocalMusicVOS = localMusicVOS;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_local_music_group_detail, container, false);
        RecyclerView rv = rootView.findViewById(R.id.recyclerView);

        // Replaced with an empty list so the adapter and the loop in onEvent need no null checks.
        if (sLocalMusicVOS == null) {
            sLocalMusicVOS = new ArrayList<>();
        }
        mAdapter = new LocalMusicItemAdapter(activity);
        rv.setAdapter(mAdapter);
        rv.addItemDecoration(new MySpaceItemDecoration(activity));
        mAdapter.setData(sLocalMusicVOS);
        mAdapter.notifyDataSetChanged();
        return rootView;
    }

    @Override
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent.getMsg().equals("update_local_music")) {
            String extraString = messageEvent.getExtraString();
            // Only the first song whose path equals the event's extra string is removed, and break
            // leaves the loop right after the removal.
            for (ILocalMusic localMusic : sLocalMusicVOS) {
                String filePath = localMusic.getFilePath();
                if (filePath.equals(extraString)){
                    sLocalMusicVOS.remove(localMusic);
                    break;
                }
            }
            mAdapter.setData(sLocalMusicVOS);
            mAdapter.notifyDataSetChanged();
        }
    }
}
