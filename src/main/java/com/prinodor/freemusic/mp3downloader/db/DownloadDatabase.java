/*
 * Room database for downloaded entries, which exposes the DownloadedDao and upgrades version-1
 * files by adding a videoId column. getInstance hands out one shared instance whose file location
 * depends on whether scoped storage is in effect. getDbByPath opens any other file with the same
 * migration. Both return null while external storage permission is missing.
 */
package com.prinodor.freemusic.mp3downloader.db;

import android.content.Context;
import android.os.Environment;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.prinodor.freemusic.mp3downloader.db.dao.DownloadedDao;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

public abstract class DownloadDatabase extends RoomDatabase {

    /**
     * Existing rows get NULL in the new videoId column. Without this migration, opening a
     * version-1 file would fail.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE downloaded ADD COLUMN videoId TEXT");
        }
    };

    public abstract DownloadedDao downloadedDao();

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile DownloadDatabase sInstance = null;

    private static String getDbName(Context context) {
        // Returns an absolute path, so the file lives in shared or app-specific external storage
        // rather than the private database directory.
        if (DownloadUtils.isScopedStorage()) {
            return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/downloaded.db";
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicBox/downloaded.db";
        }
    }

    public static DownloadDatabase getInstance(Context context) {
        // The permission check runs on every call, ahead of the cache. A built instance is still
        // withheld if permission is gone.
        if (!DownloadUtils.hasExternalStoragePermission(context)) {
            return null;
        }
        if (null == sInstance) {
            synchronized (DownloadDatabase.class) {
                if (null == sInstance) {
                    sInstance = Room.databaseBuilder(context, DownloadDatabase.class, getDbName(context)).addMigrations(MIGRATION_1_2).build();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds a new, uncached database on each call. The caller owns it.
     */
    public static DownloadDatabase getDbByPath(Context context, String path) {
        if (!DownloadUtils.hasExternalStoragePermission(context)) {
            return null;
        }
        return Room.databaseBuilder(context, DownloadDatabase.class, path).addMigrations(MIGRATION_1_2).build();
    }

}
