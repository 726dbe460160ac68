/*
 * Keeps searched keywords in search_history and lists them newest first. Insert replaces a
 * repeated keyword's row, which gets a new rowid and so moves to the top.
 */
package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.prinodor.freemusic.mp3downloader.db.entity.SearchHistoryEntity;

import io.reactivex.Observable;

import java.util.List;

/**
 * Search keywords, the latest first.
 */
@Dao
public interface SearchHistoryDao {

    /**
     * Emits the keywords again whenever the table changes.
     */
    @Query("SELECT keyword FROM search_history ORDER BY rowid DESC")
    Observable<List<String>> getAll_rx();

    /**
     * Returns the number of rows removed, 0 when the keyword was not stored.
     */
    @Query("DELETE FROM search_history WHERE keyword = :keyword")
    int delete(String keyword);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SearchHistoryEntity searchHistory);

    @Query("DELETE FROM search_history")
    void deleteAll();
}
