package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

public class UpdateVersionDialog extends BaseAlertDialogBuilder
{

    public UpdateVersionDialog(Context context)
    {
        super(context);
        setTitle(mContext.getString(R.string.new_version));
        // An empty content string falls back to the generic new-version message.
        if (BasicApp.getInstance().getAppConfig().getUpdateConfig().getData().getContent().isEmpty())
        {
            setMessage(mContext.getString(R.string.msg_new_version));
        }
        else
        {
            setMessage(BasicApp.getInstance().getAppConfig().getUpdateConfig().getData().getContent());
        }
        setPositiveButton(R.string.go_to_update, (dialog, which) -> {});
        // A forced update offers no "ignore", and the back key does not close it either.
        boolean forceUpdate = BasicApp.getInstance().getAppConfig().getUpdateConfig().getData().isForceUpdate();
        setCancelable(!forceUpdate);
        if (!forceUpdate)
        {
            setNegativeButton(R.string.ignore, (dialog, which) -> dialog.dismiss());
        }
    }

    @Override
    public AlertDialog show()
    {
        // Saved as "<versionCode>-<millis>", e.g. version 12 shown at 1000 ms is stored as
        // "12-1000".
        BasicApp.sShowUpdateRedPoint = false;
        PrefsUtils.putString("key_show_new_version_dialog_date", BasicApp.getInstance().getAppConfig().getUpdateConfig().getData().getVersionCode() + "-" + System.currentTimeMillis());
        AlertDialog dialog = super.show();
        // Outside touches are blocked; "ignore" and the back key dismiss only an unforced update.
        dialog.setCanceledOnTouchOutside(false);
        // Replacing the button's handler stops the automatic dismiss, so onPositive decides
        // whether to close.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onPositive());
        return dialog;
    }

    private void onPositive()
    {
        // The URL is opened with ACTION_VIEW; a forced update leaves the dialog open, so it is
        // still showing when the user returns.
        Uri uri = Uri.parse(BasicApp.getInstance().getAppConfig().getUpdateConfig().getData().getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
        if (!BasicApp.getInstance().getAppConfig().getUpdateConfig().getData().isForceUpdate())
        {
            mAlertDialog.dismiss();
        }
    }
}
