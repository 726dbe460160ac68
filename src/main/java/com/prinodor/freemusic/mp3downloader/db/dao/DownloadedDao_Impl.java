/*
 * Implements DownloadedDao against the downloaded table of a RoomDatabase. Writes go through a
 * reusable insertion adapter or a shared delete statement, each wrapped in a transaction. Reads
 * map cursor columns into DownloadedEntity or video-id strings, newest rowid first. The _rx
 * methods wrap the same queries in LiveData, which reruns them whenever the invalidation tracker
 * reports a change to downloaded.
 */
package com.prinodor.freemusic.mp3downloader.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadedDao_Impl implements DownloadedDao {
    private final RoomDatabase __db;

    // Compiles the insert once and rebinds it for each entity, so insertAll does not re-prepare
    // per row.
    private final EntityInsertionAdapter<DownloadedEntity> __insertionAdapterOfDownloadedEntity;

    // One statement shared across delete calls. Each acquire must be matched by a release, or
    // later calls cannot reuse it.
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public DownloadedDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownloadedEntity = new EntityInsertionAdapter<DownloadedEntity>(__db) {
            @Override
            public String createQuery() {
                // Column order here fixes the bind indexes 1 to 5 used in bind below. A
                // conflicting row is replaced rather than raising an error.
                return "INSERT OR REPLACE INTO `downloaded` (`filePath`,`title`,`author`,`coverUrl`,`videoId`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadedEntity value) {
                // Each null field is bound as SQL NULL, because bindString rejects a null value.
                if (value.getFilePath() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFilePath());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getAuthor() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAuthor());
                }
                if (value.getCoverUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCoverUrl());
                }
                if (value.getVideoId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getVideoId());
                }
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from downloaded where filePath = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final DownloadedEntity entity) {
        // Room's guard, applied before blocking database work.
        __db.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the write back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfDownloadedEntity.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<DownloadedEntity> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows are inserted in one transaction, so a failure part way leaves none of them.
            // An empty list commits nothing.
            __insertionAdapterOfDownloadedEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final String filePath) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // A null path binds NULL, and "filePath = NULL" matches no row in SQL, so the call returns
        // 0.
        if (filePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, filePath);
        }
        __db.beginTransaction();
        try {
            // Number of rows removed: for example, 1 when one entry had that path and 0 when none
            // did.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released only after the transaction ends, so the shared statement is free for the
            // next delete.
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public List<DownloadedEntity> getAll() {
        final String _sql = "select * from downloaded order by rowid desc";
        // Zero bind arguments, because the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first. null means no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are looked up by name once, before the loop. getColumnIndexOrThrow fails if
            // a column is absent, for example videoId in an unmigrated file.
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
            // Sized to the row count. An empty table yields an empty list, never null.
            final List<DownloadedEntity> _result = new ArrayList<DownloadedEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DownloadedEntity _item;
                _item = new DownloadedEntity();
                final String _tmpFilePath;
                _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                _item.setFilePath(_tmpFilePath);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpAuthor;
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                _item.setAuthor(_tmpAuthor);
                final String _tmpCoverUrl;
                _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
                _item.setCoverUrl(_tmpCoverUrl);
                final String _tmpVideoId;
                _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
                _item.setVideoId(_tmpVideoId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<DownloadedEntity>> getAll_rx() {
        final String _sql = "select * from downloaded order by rowid desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The Callable runs when the LiveData becomes active and again after each change to
        // downloaded. false marks the query as running outside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"downloaded"}, false, new Callable<List<DownloadedEntity>>() {
            @Override
            public List<DownloadedEntity> call() throws Exception {
                // The statement is reused across reruns, so only the cursor is closed per run.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
                    final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
                    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
                    final List<DownloadedEntity> _result = new ArrayList<DownloadedEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DownloadedEntity _item;
                        _item = new DownloadedEntity();
                        final String _tmpFilePath;
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                        _item.setFilePath(_tmpFilePath);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpAuthor;
                        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
                        _item.setAuthor(_tmpAuthor);
                        final String _tmpCoverUrl;
                        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
                        _item.setCoverUrl(_tmpCoverUrl);
                        final String _tmpVideoId;
                        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
                        _item.setVideoId(_tmpVideoId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement lives as long as this Callable, so it is released only when the
            // Callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<String>> getAllVideoId_rx() {
        // Only the videoId column is selected, so the cursor reads it at index 0.
        final String _sql = "select videoId from downloaded order by rowid desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"downloaded"}, false, new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        // Null for rows carried over by MIGRATION_1_2 or inserted without a video
                        // id, so the list may contain nulls.
                        _item = _cursor.getString(0);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<String> getAllVideoId() {
        // Same query as getAllVideoId_rx, but run once on the calling thread with no change
        // tracking.
        final String _sql = "select videoId from downloaded order by rowid desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
