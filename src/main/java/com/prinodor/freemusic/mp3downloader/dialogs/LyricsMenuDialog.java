/*
 * Shows a bottom sheet with one lyrics action: editing when built without a video id, or sending
 * lyric feedback when built with one. Editing broadcasts a bottom-bar switch and opens the lyric
 * editor page unless it is already current. Feedback sends the id through the repository and
 * reports the result by broadcast.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;

public class LyricsMenuDialog extends BaseBottomSheetDialog {
    /**
     * Set only by the video-id constructor, which is also the only one that sets mVideoId; it
     * decides which menu item stays visible.
     */
    private boolean mHasPermission = false;
    private String mVideoId;

    public LyricsMenuDialog(Context mContext) {
        super(mContext);
        createDialog();
    }

    public LyricsMenuDialog(Context mContext, String videoId) {
        super(mContext);
        mHasPermission = true;
        mVideoId = videoId;
        createDialog();
    }

    private void createDialog() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_lyrics, null);
        LinearLayout editLyric = dialogView.findViewById(R.id.menu_editLyric);
        LinearLayout feedbackLyric = dialogView.findViewById(R.id.menu_lyricFeedback);

        // Exactly one item stays visible, so the feedback handler can run only when a video id was
        // supplied.
        if (mHasPermission) {
            editLyric.setVisibility(View.GONE);
        } else {
            feedbackLyric.setVisibility(View.GONE);
        }

        editLyric.setOnClickListener(v -> {
            mContext.sendBroadcast(new Intent("msg_switch_bottom_bar"));
            // 10: lyric editing page
            if (CommonActivity.sCurrentFragment != CommonActivity.FLAG_EDIT_LYRIC) {
                NavigationHelper.openCommonActivity(mContext, CommonActivity.FLAG_EDIT_LYRIC);
            }
            dismiss();
        });

        feedbackLyric.setOnClickListener(v -> {
            // Ids longer than 15 characters are sent as an empty string; for example a
            // 20-character id gives "".
            String videoId = mVideoId.length() > 15 ? "" : mVideoId;

            BasicApp.getInstance().getRepository().feedbackLyric(videoId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            mContext.sendBroadcast(new Intent("msg_lyrics_feedback_success"));
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            mContext.sendBroadcast(new Intent("msg_lyrics_feedback_failed"));
                        }
                    });
            // The sheet is dismissed right away; the result arrives later as a broadcast on the
            // main thread through mContext.
            dismiss();
        });

        setContentView(dialogView);
    }
}
