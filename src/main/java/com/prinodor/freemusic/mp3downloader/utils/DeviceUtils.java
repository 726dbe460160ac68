/*
 * Produces a device ID that persists across calls: first the value cached in preferences, then a
 * box.device file in external storage, then the system ANDROID_ID or a random UUID, which is
 * written back to the file and to preferences. Also reports whether a network connection is
 * available.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.prinodor.freemusic.mp3downloader.BasicApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Objects;
import java.util.UUID;

public class DeviceUtils {

    private static final String sFileName = "box.device";
    private static final String sChildDir = "/MusicBox";

    /**
     * The permission flag gates the file steps only on devices without scoped storage; an empty or
     * blank cached value triggers the lookup, and the result is saved even when it came from the
     * file.
     */
    public static String getDeviceId(Context context, boolean permission) {
        //查询 sharedPreference 是否已存储
        String androidId = PrefsUtils.getString(Constants.KEY_DEVICE_ID, "");
        if (Objects.requireNonNull(androidId).trim().isEmpty()) {
            //在公有目录查询文件
            androidId = getIdFromExternalStorage(permission);
            // Empty here means no file, a read failure, or storage not allowed, so the ID falls
            // back to the device and is written to the file when allowed.
            if (androidId.trim().isEmpty()) {
                androidId = getIdFromDevice(context, permission);
            }
            //存储在 sharedPreference
            PrefsUtils.putString(Constants.KEY_DEVICE_ID, androidId);
        }
        return androidId;
    }

    private static String getIdFromExternalStorage(boolean permission) {
        if (!DownloadUtils.isScopedStorage() && !permission) {
            return "";
        }
        File file = new File(getFilePath(), sFileName);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                // Reads the whole file in one call sized by available() and decodes it with the
                // platform default charset.
                byte[] input = new byte[fis.available()];
                fis.read(input);
                fis.close();
                String s = new String(input);
                System.out.println("---- 读取成功 android_id: " + s);
                return s;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("---- 读取失败");
            }
        }
        return "";
    }

    private static String getIdFromDevice(Context context, boolean permission) {
        String androidId;
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null, blank, or this one hard-coded value counts as unusable, so a random UUID is used
        // instead.
        if (androidId == null || androidId.trim().isEmpty()
                || TextUtils.equals("9774d56d682e549c", androidId)) {
            System.out.println("---- (invalid) android_id: " + androidId);
            androidId = UUID.randomUUID().toString();
        }
        System.out.println("---- final android_id: " + androidId);
        // Without scoped storage and without permission, the ID is returned unwritten, so only
        // preferences keep it.
        if (!DownloadUtils.isScopedStorage() && !permission) {
            return androidId;
        }

        //写入公有目录
        try {
            String path = getFilePath();
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(path, sFileName);
            System.out.println("---- file: " + file.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(androidId.getBytes());
            fos.close();
            System.out.println("---- android_id 写入成功: " + androidId);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("---- android_id 写入失败: " + androidId);
        }
        return androidId;
    }

    /**
     * Scoped storage uses the app's own Downloads dir under its external files, which needs no
     * permission; otherwise a MusicBox folder at the external storage root is used.
     */
    private static String getFilePath() {
        if (DownloadUtils.isScopedStorage()) {
            return BasicApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + sChildDir;
        }
    }

    /**
     * Reports false when there is no active network, and returns true if the lookup throws.
     */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) BasicApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                return ni.isAvailable();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
