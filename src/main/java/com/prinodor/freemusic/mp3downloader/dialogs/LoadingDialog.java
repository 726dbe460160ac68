/*
 * Non-cancelable dialog with a fixed layout and a caller-given title, shown while work runs.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;

import com.prinodor.freemusic.mp3downloader.R;

public class LoadingDialog extends BaseAlertDialogBuilder {
    public LoadingDialog(Context context, String title) {
        super(context);
        setView(R.layout.dialog_login_status);
        setTitle(title);
        setCancelable(false);
    }
}
