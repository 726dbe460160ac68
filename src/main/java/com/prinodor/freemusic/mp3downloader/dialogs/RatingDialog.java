/*
 * Asks the user to rate the app. The positive button calls RatingUtils.rateNow and records the
 * current time under key_last_rate_time. The negative button resets three stored counters.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.RatingUtils;

public class RatingDialog extends BaseAlertDialogBuilder {
    public RatingDialog(Context context) {
        super(context);

        setTitle(R.string.rating_dialog_title);
        setMessage(context.getString(R.string.rating_dialog_msg));

        // star view
        View view = View.inflate(context, R.layout.view_rating_grade, null);
        setView(view);

        setPositiveButton(R.string.rating_dialog_positive, (dialog, which) -> {
            RatingUtils.rateNow(context);

            PrefsUtils.putLong("key_last_rate_time", System.currentTimeMillis());
        });

        setNegativeButton(R.string.rating_dialog_negative, (dialog, which) -> {
            // 重置评分
            PrefsUtils.putInt("key_launch_count", 0);
            PrefsUtils.putInt("key_continue_launch_day_count", 0);
            PrefsUtils.putInt("key_download_count", 0);
        });
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = super.show();
        // A tap outside the dialog doesn't close it; it closes through its buttons or other cancel
        // paths.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
