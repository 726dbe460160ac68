/*
 * Decides whether to show the update dialog by comparing the installed version code with the one
 * in the app config held by BasicApp. hasNewVersion does the comparison and also records the
 * installed version name. shouldShowUpdateVersionDialog calls it first, sets the red-dot flag, and
 * then uses a preference record to decide whether the dialog is due.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.dialogs.UpdateVersionDialog;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;

public class UpdateVersionUtils {
    public static void shouldShowUpdateVersionDialog(Context context) {
        try {
            if (hasNewVersion(context)) {
                // The red-dot flag is set whenever a newer version exists, even when the dialog is
                // not shown this time.
                BasicApp.sShowUpdateRedPoint = true;

                // The preference is stored as "versionCode-timestampMillis". The default "0-0"
                // gives a last time of 0, so the day difference is very large and the dialog is
                // shown.
                String showVersionNoticeDateStr = PrefsUtils.getString("key_show_new_version_dialog_date", "0-" + "0");
                String[] versionRecord = showVersionNoticeDateStr.split("-");
                int lastVersionCode = Integer.parseInt(versionRecord[0]);
                long lastTime = Long.parseLong(versionRecord[1]);
                // Whole days since the last notice, rounded down; for example, 6.5 days gives 6,
                // which passes the "more than 5" test.
                int diffDays = (int) ((System.currentTimeMillis() - lastTime) / (1000 * 60 * 60 * 24));
                AppConfig appConfig = BasicApp.getInstance().getAppConfig();
                if (appConfig == null)
                    return;

                if (!appConfig.isShow_version_check() || appConfig.getUpdateConfig() == null)
                    return;

                // The dialog is shown for a forced update, for a remote version newer than the one
                // last noticed, or when more than five days have passed since the last notice.
                if (appConfig.getUpdateConfig().getData().isForceUpdate()
                        || appConfig.getUpdateConfig().getData().getVersionCode() > lastVersionCode
                        || diffDays > 5) {
                    UpdateVersionDialog versionDialog = new UpdateVersionDialog(context);
                    versionDialog.show();
                }
            }
        } catch (Exception e) {
            // A malformed preference that fails to split or parse ends up here, and no dialog is
            // shown.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the config exists, has update data, enables version checks, and
     * reports a version code above the installed one. Any exception, such as an unknown package,
     * gives false.
     */
    public static boolean hasNewVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            BasicApp.sVersionName = info.versionName;
            return BasicApp.getInstance().getAppConfig() != null &&
                    BasicApp.getInstance().getAppConfig().getUpdateConfig() != null &&
                    BasicApp.getInstance().getAppConfig().isShow_version_check() &&
                    BasicApp.getInstance().getAppConfig().getUpdateConfig().getData().getVersionCode() > info.versionCode;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }
}
