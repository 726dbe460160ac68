/*
 * Confirms deleting one download task, naming its file, and on confirm cancels the task in Aria by
 * the entity's id with the flag true.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.prinodor.freemusic.mp3downloader.R;

public class DeleteDownloadTaskDialog extends BaseAlertDialogBuilder {

    public DeleteDownloadTaskDialog(Context context, DownloadEntity entity) {
        super(context);
        setTitle(R.string.delete);
        String filePath = entity.getFilePath();
        // Takes the text after the last slash; a path with no slash is shown whole, since
        // lastIndexOf gives -1.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        setMessage(String.format(context.getString(R.string.msg_delete), fileName));
        setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        setPositiveButton(R.string.confirm, (dialog, which) -> {
            try {
                // The dialog is dismissed here only when the task exists or the call throws.
                if (Aria.download(this).load(entity.getId()).taskExists()) {
                    Aria.download(this).load(entity.getId()).cancel(true);
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
            }
        });
    }
}
