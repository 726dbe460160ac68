/*
 * Starts downloads through the Aria library, tracks which songs are still on disk and rations a
 * daily number of free downloads. download checks the storage permission and skips URLs that are
 * already queued. It then builds a path under the storage-dependent folder and clears any old
 * database record for that path on an IO thread; downloadMP3 wraps it and reports the outcome.
 * downloadWithCount reads the daily quota through updateFreeDownloadCount, which keeps a day stamp
 * and a count in preferences.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.RewardedAdDialog;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.DownloadDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.GuideOpenSettingDialog;
import com.prinodor.freemusic.mp3downloader.models.DownloadFile;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.service.DownloadService;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 下载工具
 */
public class DownloadUtils {
    public static boolean sShowRewardAd = false;

    /**
     * True only from Android 10 (API 29) on, when the app has not kept legacy external storage.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    /**
     * Both branches end with a slash, so callers append a file name directly: the app's own
     * Downloads folder under scoped storage, otherwise MusicBox/Download at the storage root.
     */
    public static String getDownloadPath(Context context) {
        if (isScopedStorage()) {
            return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicBox/Download/";
        }
    }

    /**
     * 下载文件
     */
    public static boolean download(Context context, DownloadFile downloadFile, String extendField) {
        // Without write permission nothing is queued; a dialog guiding the user to the settings is
        // shown and false is returned.
        if (!DownloadUtils.hasExternalStoragePermission(BasicApp.getInstance())) {
            new GuideOpenSettingDialog(BasicApp.getInstance().getThemeContext()).show();
            return false;
        }

        context.startService(new Intent(context, DownloadService.class));
        // 判断是否已经有下载中任务
        List<DownloadEntity> downTasks = Aria.download(BasicApp.getInstance()).getAllNotCompleteTask();
        // A URL that matches any unfinished Aria task is rejected with false, so the same stream
        // is not queued again while that task runs.
        if (downTasks != null) {
            for (DownloadEntity task : downTasks) {
                if (downloadFile.getStreamUrl().equals(task.getUrl())) {
                    return false;
                }
            }
        }

        // 提取title字段，避免title太长
        Map hashMap = JSON.parseObject(extendField);
        // extendField is the JSON kept with the task, and only its title feeds the file name:
        // slashes become underscores so they cannot open sub-folders, then maxLengthTitle cuts it
        // to 80 characters.
        String title = (String) hashMap.get("title");
        if (title != null) {
            title = DownloadUtils.maxLengthTitle(title.replace('/', '_'));
        }

        // 下载新文件
        String filePath = getDownloadPath(context) + title + "." + downloadFile.getSuffix();
        // Aria refuses a folder that does not exist, and on legacy storage nothing else creates it.
        new File(filePath).getParentFile().mkdirs();
        // ignoreFilePathOccupy lets the task be created even when the path is already in use, as
        // happens when two songs share a title.
        Aria.download(BasicApp.getInstance()).load(downloadFile.getStreamUrl())
                .setFilePath(filePath)
                .ignoreFilePathOccupy()
                .setExtendField(extendField)
                .create();

        // 删除数据库已存在的文件记录
        Completable.fromAction(() -> {
            // The new download will overwrite this path, so an older record for it is dropped: the
            // first match triggers a delete by path and ends the loop.
            List<DownloadedEntity> list = DownloadDatabase.getInstance(BasicApp.getInstance()).downloadedDao().getAll();
            for (DownloadedEntity item : list) {
                if (filePath.equals(item.getFilePath())) {
                    DownloadDatabase.getInstance(BasicApp.getInstance()).downloadedDao().delete(filePath);
                    break;
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new MyDisposableCompletableObserver());

        // True only means the task was created; the download and the database cleanup go on
        // asynchronously.
        return true;
    }

    /**
     * 检测本地下载
     */
    public static List<PlainAlbumData> checkDownloadStatus(List<DownloadedEntity> downloadedList, List<PlainAlbumData> list) {
        // With nothing downloaded every item gets 0. Otherwise an item gets 2 when an entry with
        // the same videoId still has its file, and 0 when none does. Items whose music is null
        // keep their status, and the same list is changed in place and returned.
        if (downloadedList == null || downloadedList.isEmpty()) {
            for (PlainAlbumData item : list) {
                item.setDownloadStatus(0);
            }
        } else {
            for (PlainAlbumData item : list) {
                boolean flag = false;
                if (item.getMusic() != null) {
                    for (DownloadedEntity item2 : downloadedList) {
                        if (item.getMusic().getVideoId() != null && item2.getVideoId() != null) {
                            if (item.getMusic().getVideoId().equals(item2.getVideoId())) {
                                // A database record alone is not enough: a file removed outside
                                // the app leaves the item at 0.
                                if (new File(item2.getFilePath()).exists()) {
                                    flag = true;
                                    item.setDownloadStatus(2);
                                    break;
                                }
                            }
                        }
                    }

                    if (!flag) {
                        item.setDownloadStatus(0);
                    }
                }
            }
        }

        return list;
    }

    /**
     * 下载mp3文件
     */
    public static void downloadMP3(final Context context, LocalMusicVO item) {
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.setVideo(false);
        downloadFile.setSuffix("mp3");
        // The local item's file path serves as the stream URL; the JSON below carries the title
        // that download builds the file name from.
        downloadFile.setStreamUrl(item.getFilePath());
        Map<String, String> map = new HashMap<>();
        map.put("title", item.getTitle());
        map.put("author", item.getAuthor());
        map.put("coverUrl", item.getCoverUrl());
        map.put("videoId", item.getVideoId());
        String extendField = JSON.toJSONString(map);

        boolean result = DownloadUtils.download(context, downloadFile, extendField);
        if (result) {
            // While the full or full floating player is showing, the result goes out as a
            // broadcast instead of a toast; the failure branch uses the same test.
            if (FloatingPlayerService.sIsServiceRunning && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
                context.sendBroadcast(new Intent("msg_download_add_success"));
            } else {
                ToastUtils.showShortToast(context, context.getString(R.string.msg_download_add_success));
            }
        } else {
            if (FloatingPlayerService.sIsServiceRunning && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
                context.sendBroadcast(new Intent("msg_download_add_failed"));
            } else {
                ToastUtils.showShortToast(context, context.getString(R.string.msg_download_add_failed));
            }
        }
    }

    /**
     * 检测已存在文件
     */
    public static List<DownloadedEntity> checkExistDownloaded(List<DownloadedEntity> downloadedList) {
        // Returns a new list of the entries whose file still exists; null input gives an empty
        // list.
        List<DownloadedEntity> list = new ArrayList<>();
        if (downloadedList != null) {
            for (DownloadedEntity item : downloadedList) {
                File file = new File(item.getFilePath());
                if (file.exists()) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * 最大长度的标题
     * 避免创建文件名太长
     */
    public static String maxLengthTitle(String title) {
        if (title == null) {
            return "";
        }

        // For example a 100-character title keeps its first 80 characters.
        if (title.length() > 80) {
            title = title.substring(0, 80);
        }

        return title;
    }

    /**
     * 删除本地文件
     */
    public static void deleteLocalFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 是否有外部存储器的权限
     */
    public static boolean hasExternalStoragePermission(Context context) {
        boolean isWriteExternalStoragePermissionGrant = false;
        // Before Android 6.0 (API 23) permissions are granted at install, so no runtime check
        // applies.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isWriteExternalStoragePermissionGrant = true;
        } else {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(context, perms)) {
                isWriteExternalStoragePermissionGrant = true;
            }
        }

        return isWriteExternalStoragePermissionGrant;
    }

    /**
     * 下载计数
     */
    public static void downloadWithCount(Context context, OnlineMusicVO item) {
        // This only reads today's remaining count; any value above zero opens the download dialog.
        if (DownloadUtils.updateFreeDownloadCount() > 0) {
            // 有免费下载次数，显示下载弹窗
            new DownloadDialog(context, item).show();
        } else {
            // With no free downloads left and the full player showing, an EventBus message is
            // posted instead of opening the reward dialog here.
            if (FloatingPlayerService.sIsServiceRunning && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL || FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING)) {
                EventBus.getDefault().post(new MessageEvent("msg_show_reward_ad"));
            } else {
                // 显示激励广告弹窗
                RewardedAdDialog dialog = new RewardedAdDialog(context, RewardedAdDialog.Type.NO_FREE_COUNT);
                dialog.show();
            }
        }
    }

    /**
     * 更新免费下载次数
     */
    public static int updateFreeDownloadCount() {
        // The day stamp defaults to 0, so the first call ever counts as a new day.
        int time = PrefsUtils.getInt("key_free_download_count_time", 0);
        int freeDownloadCount = PrefsUtils.getInt("key_free_download_count", getDefaultFreeDownloadCount());

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DecimalFormat df = new DecimalFormat("00");
        // Packs the day into one integer of year, two-digit month and two-digit day, so a later
        // day is always a larger number; Calendar.MONTH starts at 0, hence the plus one.
        int currentDate = Integer.parseInt(year + df.format(month) + df.format(day));
        // On the first call of a new day the count resets to the default and both values are
        // saved; within the same day the saved count is returned unchanged.
        if (currentDate > time) {
            freeDownloadCount = getDefaultFreeDownloadCount();
            PrefsUtils.putInt("key_free_download_count_time", currentDate);
            PrefsUtils.putInt("key_free_download_count", freeDownloadCount);
        }

        return freeDownloadCount;
    }

    /**
     * 默认免费下载次数
     */
    public static int getDefaultFreeDownloadCount() {
        // The loaded app config sets the daily allowance; 20 is used until it is available.
        if (BasicApp.getInstance().getAppConfig() != null) {
            return BasicApp.getInstance().getAppConfig().getFree_download_count();
        } else {
            // 默认配置
            return 20;
        }
    }
}
