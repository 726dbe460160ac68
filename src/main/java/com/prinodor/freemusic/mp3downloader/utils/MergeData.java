/*
 * Imports data left by an older install with package OLD_PACKAGE_NAME into this app. On scoped
 * storage, merge first checks the chosen document tree. It then posts a loading event and, on an
 * IO thread, copies the old database files (with their -shm and -wal companions) into this app's
 * external Downloads folder under temporary names, and copies old audio and video files into this
 * app's folders. Only after every copy step has run does it open each temporary database that
 * exists and insert its rows into this app's databases, rewriting file paths to the new location.
 * Completion and failure both post the matching hide event and show a toast.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.AppDatabase;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseAlertDialogBuilder;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MergeData {

    //源包名:com.freemusic.himusic.light
    public static final String OLD_PACKAGE_NAME = "com.freemusic.himusic.light";

    /**
     * File names of the old app's databases. copyAppDb and copyDownloadDb_1 read them from the old
     * package's files/Download folder, and copyDownloadDb_2 reads from the MusicBox folder.
     */
    private static final String OLD_APP_DB_NAME = "old_app_db";
    private static final String OLD_DOWNLOAD_DB_NAME = "downloaded.db";

    /**
     * Names the copies get inside this app's external Downloads folder, and the names merge later
     * looks for. The two download names keep the two sources of downloaded.db apart, so neither
     * copy overwrites the other.
     */
    private static final String TEMP_APP_DB_NAME = "temp_app_db";
    private static final String TEMP_DOWNLOAD_DB_NAME_1 = "temp_download_db_1";
    private static final String TEMP_DOWNLOAD_DB_NAME_2 = "temp_download_db_2";


    /**
     * treeUri is the document tree the user granted and is only read on scoped storage, where it
     * should point at the folder that holds Android and MusicBox. The method returns at once and
     * the import finishes asynchronously.
     */
    public static void merge(final Context context, final Uri treeUri) {

        // A tree with neither an Android nor a MusicBox child cannot hold any old data, so the
        // user gets an error dialog and nothing is started, not even the loading event.
        if (DownloadUtils.isScopedStorage()) {
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
            DocumentFile androidDir = documentFile.findFile("Android");
            DocumentFile musicBoxDir = documentFile.findFile("MusicBox");
            if (androidDir == null && musicBoxDir == null) {
                new BaseAlertDialogBuilder(context).setMessage("路径选择错误，请查看下面的图文步骤后再次尝试")
                        .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            // Empty handler: confirming does no extra work.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                return;
            }
        }


        // Posted before the background work starts; onComplete and onError both post the matching
        // hide event.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.MSG_SHOW_LOADING_DIALOG));

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // The copy helpers catch their own exceptions, so a missing source only leaves its
                // temporary file absent, and the exists() checks below then skip that database.
                // All copies must run before the reads because each read opens a file that a copy
                // step writes.
                copyAppDb(context, treeUri);

                copyDownloadDb_2(context, treeUri);

                copyDownloadDb_1(context, treeUri);

                copyDownloadFile(context, treeUri);

                //查找下载数据库
                File file_1 = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), TEMP_DOWNLOAD_DB_NAME_1);
                if (file_1.exists()) {
                    // Opens the copy as a separate database by path. Its rows go into this app's
                    // own download database through getInstance, and then the copy is closed to
                    // release the file.
                    DownloadDatabase tempDownloadDB = DownloadDatabase.getDbByPath(context, file_1.getAbsolutePath());
                    //插入数据库
                    List<DownloadedEntity> entities = map(context, tempDownloadDB);
                    DownloadDatabase.getInstance(context).downloadedDao().insertAll(entities);
                    if (tempDownloadDB != null && tempDownloadDB.isOpen()) {
                        tempDownloadDB.close();
                    }
                }

                // Same import for the copy taken from the MusicBox folder; if both sources
                // existed, rows from both are inserted.
                File file_2 = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), TEMP_DOWNLOAD_DB_NAME_2);
                if (file_2.exists()) {
                    DownloadDatabase tempDownloadDB = DownloadDatabase.getDbByPath(context, file_2.getAbsolutePath());
                    //插入数据库
                    List<DownloadedEntity> entities = map(context, tempDownloadDB);
                    DownloadDatabase.getInstance(context).downloadedDao().insertAll(entities);
                    if (tempDownloadDB != null && tempDownloadDB.isOpen()) {
                        tempDownloadDB.close();
                    }
                }

                //查找APP数据库
                File file3 = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), TEMP_APP_DB_NAME);
                if (file3.exists()) {
                    // The app-database overload of map inserts playlists and local music itself
                    // and returns nothing.
                    AppDatabase tempAppDB = AppDatabase.getDbByPath(context, file3.getAbsolutePath());
                    //插入数据库
                    map(context, tempAppDB);
                    if (tempAppDB.isOpen()) {
                        tempAppDB.close();
                    }
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableCompletableObserver() {
            // Runs on the main thread because of observeOn, so the event and toast come from the
            // UI thread.
            @Override
            public void onComplete() {
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MSG_HIDE_LOADING_DIALOG));
                ToastUtils.showShortToast(context, "success");
            }

            // Reached only for exceptions that escape run, such as a failure opening a temporary
            // database or in the insertAll calls made directly in run, since the copy and map
            // helpers swallow their own.
            @Override
            public void onError(Throwable e) {
                EventBus.getDefault().post(new MessageEvent(MessageEvent.MSG_HIDE_LOADING_DIALOG));
                ToastUtils.showShortToast(context, "failed");
                e.printStackTrace();
            }
        });
    }

    /**
     * On scoped storage, rewrites each path in two steps: the old package name becomes this one, then "MusicBox"
     * becomes "Android/data/<package>/files". For example ".../MusicBox/Download/a.mp3" becomes
     * ".../Android/data/<package>/files/Download/a.mp3". String.replace changes every occurrence.
     */
    private static List<DownloadedEntity> map(Context context, DownloadDatabase db) {
        // Rows are collected by inserting at index 0, which reverses the read order: [a, b, c]
        // comes out as [c, b, a]. If reading fails partway, the rows gathered so far are still
        // returned; when getAll itself fails, the list is empty.
        List<DownloadedEntity> entities = new ArrayList<>();
        try {
            List<DownloadedEntity> oldData = db.downloadedDao().getAll();
            for (DownloadedEntity oldData2 : oldData) {
                if (DownloadUtils.isScopedStorage()) {
                    oldData2.setFilePath(oldData2.getFilePath().replace(OLD_PACKAGE_NAME, context.getPackageName())
                            .replace("MusicBox", "Android/data/" + context.getPackageName() + "/files"));
                }

                entities.add(0, oldData2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Writes straight into this app's database: playlists as one reversed batch, then local music
     * one row at a time, also reversed. A failure partway leaves the rows already inserted in
     * place, because each insert happens before the loop moves on.
     */
    private static void map(Context context, AppDatabase db) {
        try {
            //插入新的数据库
            //歌单
            List<LocalPlaylistEntity> oldPlaylists = db.localPlaylistDao().getAll();
            Collections.reverse(oldPlaylists);
            AppDatabase.getInstance(context).localPlaylistDao().insertAll(oldPlaylists);
            //音乐
            List<LocalMusicVO> oldLocalMusicList = db.localMusicDao().getAll();
            Collections.reverse(oldLocalMusicList);
            for (LocalMusicVO oldLocalMusic : oldLocalMusicList) {
                if (!oldLocalMusic.getFilePath().startsWith("content://")) {
                    if (DownloadUtils.isScopedStorage()) {
                        oldLocalMusic.setFilePath(oldLocalMusic.getFilePath().replace(OLD_PACKAGE_NAME, context.getPackageName())
                                .replace("MusicBox", "Android/data/" + context.getPackageName() + "/files"));
                    }
                }
                AppDatabase.getInstance(context).localMusicDao().insert(oldLocalMusic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the old download database from the old package's files/Download folder into
     * TEMP_DOWNLOAD_DB_NAME_1. Any findFile step that finds nothing returns null, the next call
     * throws, and the catch below ends this step with nothing copied.
     */
    private static void copyDownloadDb_1(Context context, Uri treeUri) {
        try {
            if (DownloadUtils.isScopedStorage()) {
                DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
                DocumentFile file = documentFile.findFile("Android").findFile("data").findFile("com.freemusic.himusic.light")
                        .findFile("files").findFile("Download");

                copy(context, file, OLD_DOWNLOAD_DB_NAME, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), TEMP_DOWNLOAD_DB_NAME_1);
            } else {
                String oldDbDirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                // Derives the old folder from this app's own path by swapping the package name,
                // e.g. .../Android/data/<this package>/files/Download becomes
                // .../Android/data/com.freemusic.himusic.light/files/Download.
                oldDbDirPath = oldDbDirPath.replace(context.getPackageName(), OLD_PACKAGE_NAME);

                copy(oldDbDirPath, OLD_DOWNLOAD_DB_NAME, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), TEMP_DOWNLOAD_DB_NAME_1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies downloaded.db from the MusicBox folder at the root of external storage into
     * TEMP_DOWNLOAD_DB_NAME_2.
     */
    private static void copyDownloadDb_2(Context context, Uri treeUri) {
        try {
            if (DownloadUtils.isScopedStorage()) {
                DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
                DocumentFile file = documentFile.findFile("MusicBox");

                copy(context, file, OLD_DOWNLOAD_DB_NAME, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), TEMP_DOWNLOAD_DB_NAME_2);
            } else {
                String oldDbDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicBox";

                copy(oldDbDirPath, OLD_DOWNLOAD_DB_NAME, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), TEMP_DOWNLOAD_DB_NAME_2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same old folder as copyDownloadDb_1 but copies old_app_db into TEMP_APP_DB_NAME.
     */
    private static void copyAppDb(Context context, Uri treeUri) {
        try {
            if (DownloadUtils.isScopedStorage()) {
                DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
                DocumentFile file = documentFile.findFile("Android").findFile("data").findFile("com.freemusic.himusic.light")
                        .findFile("files").findFile("Download");

                copy(context, file, OLD_APP_DB_NAME, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), TEMP_APP_DB_NAME);
            } else {
                String oldDbDirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                oldDbDirPath = oldDbDirPath.replace(context.getPackageName(), OLD_PACKAGE_NAME);

                copy(oldDbDirPath, OLD_APP_DB_NAME, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), TEMP_APP_DB_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the database file and its -shm and -wal companions, each only if found. The
     * destination keeps the same suffixes, so the copy opens together with its write-ahead log.
     * FileOutputStream truncates an existing destination, so a repeated merge replaces earlier
     * copies.
     */
    private static void copy(Context context, DocumentFile srcDir, String fileName, String destDirPath, String destFileName) throws FileNotFoundException {
        //拷贝数据库
        DocumentFile downloadDb = srcDir.findFile(fileName);
        if (downloadDb != null) {
            FileUtils.copy(context.getContentResolver().openInputStream(downloadDb.getUri()), new FileOutputStream(new File(destDirPath, destFileName)));
        }

        downloadDb = srcDir.findFile(fileName + "-shm");
        if (downloadDb != null) {
            FileUtils.copy(context.getContentResolver().openInputStream(downloadDb.getUri()), new FileOutputStream(new File(destDirPath, destFileName + "-shm")));
        }

        downloadDb = srcDir.findFile(fileName + "-wal");
        if (downloadDb != null) {
            FileUtils.copy(context.getContentResolver().openInputStream(downloadDb.getUri()), new FileOutputStream(new File(destDirPath, destFileName + "-wal")));
        }
    }

    /**
     * Same three-file copy for plain file paths, checking each source with exists().
     */
    private static void copy(String srcDirPath, String fileName, String destDirPath, String destFileName) {
        //拷贝数据库
        File downloadDb = new File(srcDirPath, fileName);
        if (downloadDb.exists()) {
            FileUtils.copy(downloadDb, new File(destDirPath, destFileName));
        }

        downloadDb = new File(srcDirPath, fileName + "-shm");
        if (downloadDb.exists()) {
            FileUtils.copy(downloadDb, new File(destDirPath, destFileName + "-shm"));
        }

        downloadDb = new File(srcDirPath, fileName + "-wal");
        if (downloadDb.exists()) {
            FileUtils.copy(downloadDb, new File(destDirPath, destFileName + "-wal"));
        }
    }

    /**
     * Copies old media only on scoped storage; otherwise this step does nothing. The two sources
     * sit in separate try blocks, so a missing first folder does not skip the second.
     */
    private static void copyDownloadFile(Context context, Uri treeUri) {
        if (DownloadUtils.isScopedStorage()) {
            try {
                DocumentFile rootDocFile = DocumentFile.fromTreeUri(context, treeUri);
                DocumentFile docFileDir = rootDocFile.findFile("Android").findFile("data")
                        .findFile(OLD_PACKAGE_NAME)
                        .findFile("files").findFile("Download");
                copy(context, docFileDir);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                DocumentFile rootDocFile = DocumentFile.fromTreeUri(context, treeUri);
                DocumentFile docFileDir = rootDocFile.findFile("MusicBox").findFile("Download");
                copy(context, docFileDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the folder recursively. Each subfolder is recreated at its decoded target path before
     * recursing, and a file is copied only when its name passes the audio or video check, so other
     * files are skipped. Each recursive call catches its own exceptions, so a failure inside a
     * subfolder stops only that subfolder and the parent loop carries on.
     */
    private static void copy(Context context, DocumentFile docFileDir) {
        try {
            DocumentFile[] files = docFileDir.listFiles();
            for (DocumentFile file : files) {
                if (file.isDirectory()) {
                    File file1 = new File(decode(context, file));
                    if (!file1.exists()) {
                        file1.mkdirs();
                    }

                    copy(context, file);
                } else {
                    String fileName = file.getName();
                    if (LocalMediaUtils.isVideoMimeType(fileName) || LocalMediaUtils.isAudioMimeType(fileName)) {
                        FileUtils.copy(context.getContentResolver().openInputStream(file.getUri()), new FileOutputStream(decode(context, file)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //路径解码
    private static String decode(Context context, DocumentFile documentFile) {
        // Turns a document into its target path in this app. The URI is URL-decoded, the part
        // after document/primary: is taken as a path relative to the primary storage root, and the
        // same two replacements as map are applied. E.g.
        // ...document/primary:MusicBox/Download/a.mp3 becomes <storage root>/Android/data/<this
        // package>/files/Download/a.mp3.
        try {
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            String uriPath = URLDecoder.decode(documentFile.getUri().toString(), "utf-8");
            int index = uriPath.indexOf("document/primary:");

            uriPath = uriPath.substring(index + "document/primary:".length());
            uriPath = uriPath.replace(OLD_PACKAGE_NAME, context.getPackageName());
            uriPath = uriPath.replace("MusicBox", "Android/data/" + context.getPackageName() + "/files");
            return basePath + uriPath;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

}
