/*
 * Opens the SQLite file behind DownloadDatabase through Room, at schema version 2 with the single
 * `downloaded` table. Room's init calls createOpenHelper, whose RoomOpenHelper delegate creates,
 * drops, validates and opens that table. It also calls createInvalidationTracker, which registers
 * the table for change notification. onOpen stores the connection in mDatabase and starts the
 * tracker, so queries run only after an open. downloadedDao lazily builds one DAO bound to this
 * database, and clearAllTables empties the table off the main thread.
 */
package com.prinodor.freemusic.mp3downloader.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.prinodor.freemusic.mp3downloader.db.dao.DownloadedDao;
import com.prinodor.freemusic.mp3downloader.db.dao.DownloadedDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Written by hand in the shape of Room 2.3.0's generated code, so that DownloadDatabase stays out
 * of annotation processing and keeps the hand-written DownloadedDao_Impl. Room.databaseBuilder
 * finds this class by its name. Schema version 2: the downloaded table with the videoId column
 * that MIGRATION_1_2 adds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDatabase_Impl extends DownloadDatabase {
    // Volatile so that the unlocked first read in downloadedDao sees a fully built DAO published
    // by another thread.
    private volatile DownloadedDao _downloadedDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper compares the file's stored version with 2 to choose create, migrate or
        // destructive rebuild, then checks the first hash string below against room_master_table,
        // so it must equal the one inserted in createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These columns must match onValidateSchema exactly; filePath is the key, so each
                // file path has at most one row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `downloaded` (`filePath` TEXT NOT NULL, `title` TEXT, `author` TEXT, `coverUrl` TEXT, `videoId` TEXT, PRIMARY KEY(`filePath`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash room-compiler 2.3.0 computes for this schema. A file written with
                // another schema at the same version fails the identity check on open.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b7eff48ab1addc2caa0352e4610250a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs on a destructive rebuild, before createAllTables recreates the table, so
                // every downloaded row is lost.
                _db.execSQL("DROP TABLE IF EXISTS `downloaded`");
                // Null when the builder registered no callbacks.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Set first because RoomDatabase's transaction and query methods use mDatabase;
                // the tracker then installs its bookkeeping on this connection before user
                // callbacks run.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Clears Room's FTS sync triggers before migrations run; this schema declares no
                // FTS table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Empty because there are no FTS tables or views to rebuild after a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // After a migration the table must match this exactly: names, types, NOT NULL and
                // the primary key position. A version 1 file migrated by MIGRATION_1_2 does.
                final HashMap<String, TableInfo.Column> _columnsDownloaded = new HashMap<String, TableInfo.Column>(5);
                // notNull true and primary key position 1 make filePath the key; the other columns
                // have 0, meaning they are nullable and outside the key. A migrated filePath
                // lacking NOT NULL would compare unequal here.
                _columnsDownloaded.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloaded.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloaded.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloaded.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloaded.put("videoId", new TableInfo.Column("videoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDownloaded = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDownloaded = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDownloaded = new TableInfo("downloaded", _columnsDownloaded, _foreignKeysDownloaded, _indicesDownloaded);
                // Reads columns, foreign keys and indices of the file's real table so equals can
                // compare them field by field.
                final TableInfo _existingDownloaded = TableInfo.read(_db, "downloaded");
                if (!_infoDownloaded.equals(_existingDownloaded)) {
                    // A false result makes RoomOpenHelper throw IllegalStateException carrying
                    // this Expected/Found text, and the open fails.
                    return new RoomOpenHelper.ValidationResult(false, "downloaded(com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity).\n"
                            + " Expected:\n" + _infoDownloaded + "\n"
                            + " Found:\n" + _existingDownloaded);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "0b7eff48ab1addc2caa0352e4610250a", "5fa37a3b3c8c51d27748164eabcc47da");
        // The file name comes from the builder; a null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory is the one the builder chose, so the open helper type is decided there.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // DownloadedDao_Impl's LiveData queries observe the downloaded table through this.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        // No views and no FTS shadow tables, so both maps stay empty and only `downloaded` is
        // observed.
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "downloaded");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction so the invalidation tracker notifies observers when
            // it ends.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `downloaded`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint flushes the write-ahead log so VACUUM can shrink the file. VACUUM
            // cannot run inside a transaction, so it is skipped when the caller holds an outer
            // one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public DownloadedDao downloadedDao() {
        // Fast path without locking once the DAO exists.
        if (_downloadedDao != null) {
            return _downloadedDao;
        } else {
            synchronized (this) {
                // Checked again under the lock so two threads that both saw null build only one
                // DAO.
                if (_downloadedDao == null) {
                    _downloadedDao = new DownloadedDao_Impl(this);
                }
                return _downloadedDao;
            }
        }
    }
}
