/*
 * Single-button notice that puts the message in the dialog title, not its body, and closes on
 * confirm.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;

import com.prinodor.freemusic.mp3downloader.R;

public class MsgDialog extends BaseAlertDialogBuilder {
    public MsgDialog(Context context, String msg) {
        super(context);
        setTitle(msg);
        setPositiveButton(R.string.confirm, (dialog, which) -> dialog.dismiss());
    }
}
