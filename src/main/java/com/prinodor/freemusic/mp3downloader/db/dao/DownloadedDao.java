/*
 * Contract for downloaded entries: insert one or many, delete by file path, and read all entries
 * or only video ids, blocking or as LiveData.
 */
package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.lifecycle.LiveData;

import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;

import java.util.List;

public interface DownloadedDao {

    void insert(DownloadedEntity entity);

    void insertAll(List<DownloadedEntity> entities);

    int delete(String filePath);

    List<DownloadedEntity> getAll();

    LiveData<List<DownloadedEntity>> getAll_rx();

    LiveData<List<String>> getAllVideoId_rx();

    List<String> getAllVideoId();

}
