package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.prinodor.freemusic.mp3downloader.R;

/**
 * Tells the user that the storage permission was refused and offers to open this app's details
 * screen in the system settings, where the permission can be granted.
 */
public class GuideOpenSettingDialog extends BaseAlertDialogBuilder {

    public GuideOpenSettingDialog(Context context) {
        super(context);
        setMessage(R.string.msg_guide_open_setting);
        setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        setPositiveButton(R.string.setting, (dialog, which) -> openAppDetailsSettings());
    }

    private void openAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mContext.getPackageName(), null));
        // The context may be the service's or the application's, which need a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
