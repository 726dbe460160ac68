/*
 * Opens the app's Room database, which holds online and local playlists with their songs, search
 * history, the user record and the player queue, and brings older schemas up to version 8.
 * getInstance hands out one shared database for a fixed file name and builds it once under a lock;
 * getDbByPath opens a separate database at any given path. Both builders register the same four
 * hand-written migrations, whose SQL must match the entity classes exactly, because Room checks
 * the schema after migrating.
 */
package com.prinodor.freemusic.mp3downloader.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.prinodor.freemusic.mp3downloader.db.dao.LocalMusicDao;
import com.prinodor.freemusic.mp3downloader.db.dao.LocalPlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlineMusicDao;
import com.prinodor.freemusic.mp3downloader.db.dao.OnlinePlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.dao.PlayerPlaylistDao;
import com.prinodor.freemusic.mp3downloader.db.dao.SearchHistoryDao;
import com.prinodor.freemusic.mp3downloader.db.dao.UserDao;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.SearchHistoryEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.UserEntity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

@Database(entities = {OnlinePlaylistEntity.class, OnlineMusicVO.class, LocalPlaylistEntity.class, LocalMusicVO.class,
        SearchHistoryEntity.class, UserEntity.class, PlayerPlaylistEntity.class}, version = 8, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // File name used only by the shared instance; getDbByPath uses the caller's path instead.
    private static final String DATABASE_NAME = "com.prinodor.freemusic.mp3downloader";

    // Volatile, so a thread that reads a non-null reference outside the lock also sees a fully
    // built database.
    private static volatile AppDatabase sInstance;

    public abstract OnlinePlaylistDao onlinePlaylistDao();

    public abstract OnlineMusicDao onlineMusicDao();

    public abstract LocalPlaylistDao localPlaylistDao();

    public abstract LocalMusicDao localMusicDao();

    public abstract SearchHistoryDao searchHistoryDao();

    public abstract UserDao userDao();

    public abstract PlayerPlaylistDao playerPlaylistDao();

    public static AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppDatabase.class) {
                // Check again after acquiring the lock.
                if (sInstance == null) {
                    // Room follows the registered step that reaches furthest toward version 8, so
                    // version 2 runs MIGRATION_2_7 and then MIGRATION_7_8, and version 6 runs
                    // MIGRATION_6_7 and then MIGRATION_7_8. Any other starting version, such as 3,
                    // has no path, so the destructive fallback drops and recreates every table and
                    // their rows are lost.
                    sInstance = Room.databaseBuilder(context, AppDatabase.class, DATABASE_NAME)
                            //关闭WAL
                            .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                            .addMigrations(MIGRATION_2_6, MIGRATION_6_7, MIGRATION_2_7, MIGRATION_7_8)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return sInstance;
    }

    // Builds a new database on every call, which the caller owns. It has no destructive fallback,
    // so a version with no migration path makes Room throw when opening instead of wiping data. It
    // also keeps Room's default journal mode.
    public static AppDatabase getDbByPath(Context context, String path) {
        return Room.databaseBuilder(context, AppDatabase.class, path)
                .addMigrations(MIGRATION_2_6, MIGRATION_6_7, MIGRATION_2_7, MIGRATION_7_8)
                .build();
    }

    private static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // A queue row is identified by the pair of videoId and filePath, so one table can hold
            // both online and local songs.
            database.execSQL("CREATE TABLE IF NOT EXISTS player_playlist (`isOnlineMusic` INTEGER NOT NULL, `isPlaying` INTEGER NOT NULL, `videoId` TEXT NOT NULL, `filePath` TEXT NOT NULL, `title` TEXT, `author` TEXT, `coverUrl` TEXT, `isFavorite` INTEGER NOT NULL, `isDownload` INTEGER NOT NULL, `albumId` INTEGER NOT NULL, PRIMARY KEY(`videoId`, `filePath`))");
            // No earlier step creates the search history and user tables, and Room checks every
            // table of version 8 after the migration, so they are made here when missing.
            database.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`keyword` TEXT NOT NULL, PRIMARY KEY(`keyword`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `user` (`uid` TEXT NOT NULL, `name` TEXT, `profileUrl` TEXT, `deviceId` TEXT, `playlistId_default` TEXT, `playlistId_favorite` TEXT, `playlistId_history` TEXT, `playlistVer` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        }
    };

    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing local rows get NULL in the new nullable column.
            database.execSQL("ALTER TABLE local_music ADD COLUMN videoId TEXT");
        }
    };

    // Does in one step what MIGRATION_2_6 followed by MIGRATION_6_7 does, letting Room go from 2
    // straight to 7.
    private static final Migration MIGRATION_2_7 = new Migration(2, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            AppDatabase.migration_2_6(database);
            database.execSQL("ALTER TABLE local_music ADD COLUMN videoId TEXT");
        }
    };

    private static final Migration MIGRATION_2_6 = new Migration(2, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            AppDatabase.migration_2_6(database);
        }
    };

    // Replaces the version 2 tables with the four playlist and music tables. The CREATE statements
    // have no IF NOT EXISTS, so this throws if any of these tables already exists.
    private static void migration_2_6(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE local_playlist (\n"
                + "    playlistId TEXT PRIMARY KEY\n"
                + "                    NOT NULL,\n"
                + "    name       TEXT,\n"
                + "    [desc]     TEXT,\n"
                + "    coverUrl   TEXT\n"
                + ");");
        // The composite key lets the same file appear once in each of several local playlists.
        database.execSQL("CREATE TABLE local_music (\n"
                + "    filePath   TEXT    NOT NULL,\n"
                + "    playlistId TEXT    REFERENCES local_playlist (playlistId) ON DELETE CASCADE\n"
                + "                       NOT NULL,\n"
                + "    isDownload INTEGER NOT NULL,\n"
                + "    title      TEXT,\n"
                + "    author     TEXT,\n"
                + "    coverUrl   TEXT,\n"
                + "    albumId    INTEGER NOT NULL,\n"
                + "    isPlaying  INTEGER NOT NULL,\n"
                + "    PRIMARY KEY (\n"
                + "        filePath,\n"
                + "        playlistId\n"
                + "    )\n"
                + ");");
        // The index name follows Room's index_table_column pattern, so it matches the index Room
        // expects for the entity.
        database.execSQL("CREATE INDEX index_local_music_playlistId ON local_music (\n"
                + "    playlistId\n"
                + ");");

        // SQLite requires a default when ALTER TABLE adds a NOT NULL column, hence DEFAULT 0.
        database.execSQL("ALTER TABLE local_playlist ADD songCount INTEGER NOT NULL\n"
                + "DEFAULT 0;");

        database.execSQL("CREATE TABLE online_playlist (\n"
                + "    playlistId TEXT    PRIMARY KEY\n"
                + "                       NOT NULL,\n"
                + "    name       TEXT,\n"
                + "    [desc]     TEXT,\n"
                + "    coverUrl   TEXT,\n"
                + "    songCount  INTEGER NOT NULL,\n"
                + "    userId     TEXT,\n"
                + "    type       INTEGER NOT NULL\n"
                + ");");
        // Uses the same composite-key scheme as local_music, but keyed by videoId, with isFavorite
        // instead of isDownload and no albumId.
        database.execSQL("CREATE TABLE online_music (\n"
                + "    videoId    TEXT    NOT NULL,\n"
                + "    playlistId TEXT    NOT NULL\n"
                + "                       REFERENCES online_playlist (playlistId) ON DELETE CASCADE,\n"
                + "    title      TEXT,\n"
                + "    author     TEXT,\n"
                + "    coverUrl   TEXT,\n"
                + "    isFavorite INTEGER NOT NULL,\n"
                + "    isPlaying  INTEGER NOT NULL,\n"
                + "    PRIMARY KEY (\n"
                + "        videoId,\n"
                + "        playlistId\n"
                + "    )\n"
                + ");");
        database.execSQL("CREATE INDEX index_online_music_playlistId ON online_music (\n"
                + "    playlistId\n"
                + ");");

        // No rows are copied from the old tables, so version 2 content is discarded. Without IF
        // EXISTS, a missing old table makes these drops throw.
        database.execSQL("DROP TABLE playlists;");
        database.execSQL("DROP TABLE videos;");
    }
}
