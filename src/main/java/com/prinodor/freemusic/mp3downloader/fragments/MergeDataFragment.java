/*
 * Shows a confirmation screen for importing older data. The confirm button posts an import message
 * on the default EventBus, and show/hide loading messages received through onEvent toggle a
 * loading dialog. The dialog is created once per view and dismissed when the view is destroyed.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.LoadingDialog;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class MergeDataFragment extends BaseFragment {
    private AlertDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merge_data, container, false);

        // Built once with an empty message, so onEvent only has to toggle its visibility.
        mLoadingDialog = new LoadingDialog(activity, "").create();

        Button confirm = view.findViewById(R.id.btn_confirm);

        confirm.setOnClickListener(v -> confirm());

        return view;
    }

    private void confirm() {
        // The fragment imports nothing itself; the work is left to whichever subscriber receives
        // this message.
        EventBus.getDefault().post(new MessageEvent("msg_import_old_data"));
    }

    @Override
    public void onEvent(MessageEvent event) {
        // Messages other than the two loading ones fall through the switch with no effect.
        switch (event.getMsg()) {
            case "msg_show_loading_dialog":
                mLoadingDialog.show();
                break;
            case "msg_hide_loading_dialog":
                mLoadingDialog.dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down, so a dialog still showing is not left on screen
        // after the view is gone.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroyView();
    }
}
