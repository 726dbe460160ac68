/*
 * Base for the app's bottom sheets, with the same overlay rule as the alert dialog base. onCreate,
 * which runs on the first show, decides whether the window becomes an overlay. show and dismiss
 * set a shared static flag, register and unregister with the EventBus, and, when the floating
 * player is in bottom-bar mode, broadcast to hide its window while the sheet is open and show it
 * again afterwards. A "hide_dialog" event dismisses the sheet only when it is an overlay.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseBottomSheetDialog extends BottomSheetDialog {
    protected Context mContext;
    protected DataRepository mRepository;
    private boolean mShouldOverlay;
    /**
     * Shared by every instance, so it reflects the last show or dismiss call made on any bottom
     * sheet.
     */
    public static boolean sIsShowing;

    public BaseBottomSheetDialog(Context context) {
        super(context, R.style.MyBottomSheetDialog);
        mContext = context;
        mRepository = BasicApp.getInstance().getRepository();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same test as in the alert builder: the service is running with a full or full-floating
        // player.
        mShouldOverlay = FloatingPlayerService.sIsServiceRunning
                && (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL ||
                FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_FULL_FLOATING);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.Anim_slide_bottom_sheet);
            if (mShouldOverlay) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event.getMsg().equals("hide_dialog")) {
            if (mShouldOverlay) dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        sIsShowing = true;
        // Registration follows super.show, so the sheet receives the hide event only once it is on
        // screen.
        EventBus.getDefault().register(this);
        // The bottom-bar player window stays hidden for the sheet's lifetime; dismiss sends the
        // matching show broadcast.
        if (FloatingPlayerService.sIsServiceRunning
                && FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_BOTTOM_BAR) {
            mContext.sendBroadcast(new Intent("msg_hide_floating_window"));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        sIsShowing = false;
        if (FloatingPlayerService.sIsServiceRunning
                && FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_BOTTOM_BAR) {
            mContext.sendBroadcast(new Intent("msg_show_floating_window"));
        }
        EventBus.getDefault().unregister(this);
    }
}
