/*
 * Runs as an unbound service that listens for Aria download events while it exists and records
 * each finished download in the local database. taskComplete reads the title, author, cover URL
 * and video id from the task's JSON extension field. It asks the media scanner to index the file
 * when storage is not scoped, then inserts a DownloadedEntity on an I/O thread.
 */
package com.prinodor.freemusic.mp3downloader.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through start calls.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("---- download service onCreate");
        // Registration links this service to Aria's callbacks; onDestroy unregisters so no
        // callback reaches a destroyed service.
        Aria.download(this).register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("---- download service onDestroy");
        Aria.download(this).unRegister();
    }

    void taskComplete(DownloadTask task) {
        System.out.println("---- 下载完成");

        // Missing keys come back as null and are stored as null, while a non-String value would
        // fail the cast.
        Map map = JSON.parseObject(task.getExtendField());
        String title = (String) map.get("title");
        String author = (String) map.get("author");
        String coverUrl = (String) map.get("coverUrl");
        String videoId = (String) map.get("videoId");

        String filePath = task.getFilePath();

        // Scanning is skipped under scoped storage, and the empty callback ignores the scan
        // result.
        if (!DownloadUtils.isScopedStorage()) {
            String[] filePaths = {
                    task.getFilePath(),
            };
            String[] mimeTypes = {
                    "audio/*",
                    "video/*",
            };

            MediaScannerConnection.scanFile(this, filePaths, mimeTypes, (s, uri) -> {

            });
        }

        DownloadedEntity entity = new DownloadedEntity();
        entity.setFilePath(filePath);
        entity.setTitle(title);
        entity.setAuthor(author);
        entity.setCoverUrl(coverUrl);
        entity.setVideoId(videoId);

        // The insert runs on the RxJava I/O scheduler, so the database is not touched on the
        // thread that delivered the callback.
        Completable.fromAction(() -> DownloadDatabase.getInstance(this)
                .downloadedDao()
                .insert(entity))
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());
    }
}
