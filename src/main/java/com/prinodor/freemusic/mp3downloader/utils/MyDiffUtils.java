/*
 * Finds the positions at which two playlist lists differ, with one method for online playlists and
 * one for local playlists, both following the same rules.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;

import java.util.ArrayList;
import java.util.List;

public class MyDiffUtils {

    /**
     * Compares only the first min(old, new) positions and flags index i when the id, name, song
     * count or cover URL differs; items past the shorter list are never reported. With no
     * difference the result is [0], so it is never empty. E.g. old [A, B, C] and new [A, B', C, D]
     * gives [1], while equal or empty lists give [0].
     */
    public static List<Integer> getDiffPosition_Online(List<OnlinePlaylistEntity> mOldList, List<OnlinePlaylistEntity> mNewList) {

        List<Integer> list = new ArrayList<>();

        int minSize = Math.min(mOldList.size(), mNewList.size());
        for (int i = 0; i < minSize; i++) {
            if (
                    !mOldList.get(i).getPlaylistId().equals(mNewList.get(i).getPlaylistId())
                            || !mOldList.get(i).getName().equals(mNewList.get(i).getName())
                            || mOldList.get(i).getSongCount() != mNewList.get(i).getSongCount()
                            || !mOldList.get(i).getCoverUrl().equals(mNewList.get(i).getCoverUrl())
            ) {
                list.add(i);
            }
        }
        if (list.size() == 0) {
            list.add(0);
        }
        return list;
    }

    /**
     * Same comparison for local playlists, returned as an ArrayList.
     */
    public static ArrayList<Integer> getDiffPosition_Local(List<LocalPlaylistEntity> mOldList, List<LocalPlaylistEntity> mNewList) {

        ArrayList<Integer> list = new ArrayList<Integer>();

        int minSize = Math.min(mOldList.size(), mNewList.size());
        for (int i = 0; i < minSize; i++) {
            if (
                    !mOldList.get(i).getPlaylistId().equals(mNewList.get(i).getPlaylistId())
                            || !mOldList.get(i).getName().equals(mNewList.get(i).getName())
                            || mOldList.get(i).getSongCount() != mNewList.get(i).getSongCount()
                            || !mOldList.get(i).getCoverUrl().equals(mNewList.get(i).getCoverUrl())
            ) {
                list.add(i);
            }
        }
        if (list.size() == 0) {
            list.add(0);
        }
        return list;
    }

}
