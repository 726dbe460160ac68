/*
 * Base builder for the app's alert dialogs. It builds the dialog once, styles its window, and,
 * when the floating player service runs in full or full-floating mode, makes the window an overlay
 * so it can appear outside the app's own screens. The dialog joins the EventBus while shown and
 * leaves on dismiss, so a "hide_dialog" message closes any open overlay dialog.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseAlertDialogBuilder extends AlertDialog.Builder {
    protected DataRepository mRepository;
    protected Context mContext;
    protected AlertDialog mAlertDialog;
    protected boolean mShouldOverlay;

    public BaseAlertDialogBuilder(Context context) {
        super(context, R.style.MyAlertDialog);
        mContext = context;
        mRepository = BasicApp.getInstance().getRepository();
    }

    @Override
    public AlertDialog create() {
        mAlertDialog = super.create();
        // Decided once at create time; a later change of player mode does not affect a dialog
        // already built.
        mShouldOverlay = FloatingPlayerService.sIsServiceRunning
                && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL ||
                FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING);
        Window window = mAlertDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.Anim_slide_vertical);
            if (mShouldOverlay) {
                // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlay windows;
                // older versions use TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
            Objects.requireNonNull(window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        initListener();
        return mAlertDialog;
    }

    private void initListener() {
        mAlertDialog.setOnShowListener(dialog -> {
            EventBus.getDefault().register(BaseAlertDialogBuilder.this);
        });
        mAlertDialog.setOnDismissListener(dialog -> {
            EventBus.getDefault().unregister(BaseAlertDialogBuilder.this);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Dialogs built without the overlay ignore this event; only overlay dialogs close.
        if (event.getMsg().equals("hide_dialog")) {
            if (mAlertDialog != null && mShouldOverlay) mAlertDialog.dismiss();
        }
    }

    @Override
    public AlertDialog show() {
        // create runs only on the first show, so builder settings made after that do not reach the
        // cached dialog.
        if (mAlertDialog == null) {
            create();
        }
        mAlertDialog.show();
        return mAlertDialog;
    }
}
