package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prinodor.freemusic.mp3downloader.models.AppVersion;

public class AppVersionUtils {

    /**
     * The installed package's versionName and versionCode. The own package is always found; the
     * fallback is an empty name and code 0.
     */
    @SuppressWarnings("deprecation")
    public static AppVersion getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new AppVersion(packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new AppVersion("", 0);
        }
    }

    /**
     * The application label, as shown under the launcher icon.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
