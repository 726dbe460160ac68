package com.prinodor.freemusic.mp3downloader.db.dao;

import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;

import io.reactivex.Observable;

import java.util.List;

/**
 * Queries for local music entries, mostly keyed by playlist id or file path.
 */
public interface LocalMusicDao {

    void insertAll(List<LocalMusicVO> urls);

    List<LocalMusicVO> getMusics(String playlistId);

    /**
     * One file path can belong to several playlists, so this returns a list.
     */
    List<String> getPlaylistId(String filePath);

    Observable<List<LocalMusicVO>> getMusics_rx(String playlistId);

    /**
     * Needs both keys, so only the entry linking that file to that playlist is targeted.
     */
    int delete(String filePath, String playlistId);

    LocalMusicVO getLatestLocalMusic(String playlistId);

    List<LocalMusicVO> getAll();

    long insert(LocalMusicVO music);

}
