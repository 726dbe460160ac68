/*
 * Drives the lyrics panel for the track being played. getLyric records the video id in shared
 * static state, then follows one of two paths. With permission, it fetches lyrics through the
 * repository while a spinner shows, and falls back to a "no lyrics, feedback" row. Without
 * permission, it reads lyrics via LyricsUtils and toggles a "no lyrics" label. The constructor
 * binds a different set of views for each mode, so later calls may only touch the views bound for
 * the mode chosen there.
 */
package com.prinodor.freemusic.mp3downloader.player;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.LyricsMenuDialog;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.LyricsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;

import java.io.IOException;

import okhttp3.ResponseBody;

public class PlayerLyricProxy {

    // 记录：上次请求了什么 videoId 的
    public static String sVideoId = "";
    /**
     * Lyrics text shown in the no-permission mode; updateLyrics reads it, so it must be assigned
     * before that call. It is static, so it is shared across instances.
     */
    public static String sLyric = "";

    private Context mContext;

    private boolean mHasPermission;
    private TextView mTv_lyric;
    private ImageView mIv_menu;
    private AVLoadingIndicatorView mAvi_loading;

    private LinearLayout mLl_noLyricsFeedback;
    private ImageView mIv_noLyricsFeedback;
    private TextView mTv_noLyricsFeedback;

    private TextView mTv_noLyrics;

    /**
     * With permission, this binds the loading and feedback views and leaves mTv_noLyrics null;
     * otherwise only mTv_noLyrics is bound and those views stay null.
     */
    public PlayerLyricProxy(Context context, View view, boolean hasPermission) {
        mContext = context;
        mHasPermission = hasPermission;

        mTv_lyric = view.findViewById(R.id.tv_lyric);
        mIv_menu = view.findViewById(R.id.iv_menu);

        if (mHasPermission) {
            mAvi_loading = view.findViewById(R.id.avi_loading);
            mLl_noLyricsFeedback = view.findViewById(R.id.ll_noLyricsFeedback);
            mLl_noLyricsFeedback.setOnClickListener(v1 -> feedbackLyric());
            mIv_noLyricsFeedback = view.findViewById(R.id.iv_noLyricsFeedback);
            mTv_noLyricsFeedback = view.findViewById(R.id.tv_noLyricsFeedback);
            mTv_noLyricsFeedback.setText(Html.fromHtml(mContext.getString(R.string.no_lyrics_) + "<u>" + mContext.getString(R.string.feedback) + "</u>"));
            // sVideoId is read when the icon is tapped, not here, so the dialog always gets the
            // most recently requested id.
            mIv_menu.setOnClickListener(v -> new LyricsMenuDialog(mContext, PlayerLyricProxy.sVideoId).show());
        } else {
            mTv_noLyrics = view.findViewById(R.id.tv_noLyrics);
            mIv_menu.setOnClickListener(v -> new LyricsMenuDialog(mContext).show());
        }
    }

    public void getLyric(String videoId) {
        // Written before either branch because the response check and the feedback call both
        // compare against or send this shared id.
        sVideoId = videoId;
        if (mHasPermission) {
            onHasPermission();
        } else {
            onNoPermission();
        }
    }

    private void onHasPermission() {
        // reset
        mAvi_loading.setVisibility(View.VISIBLE);
        mLl_noLyricsFeedback.setVisibility(View.GONE);
        // Re-enabled because feedbackLyric disables the row, and a new track must allow feedback
        // again.
        mLl_noLyricsFeedback.setEnabled(true);
        mIv_menu.setVisibility(View.GONE);
        mTv_lyric.setText("");
        mIv_noLyricsFeedback.setImageResource(R.drawable.ic_assignment_black_24dp);
        mTv_noLyricsFeedback.setText(Html.fromHtml(mContext.getString(R.string.no_lyrics_) + "<u>" + mContext.getString(R.string.feedback) + "</u>"));

        // get lyrics
        final String requestedVideoId = sVideoId;
        // The id captured above is compared with sVideoId in both callbacks. If track A is
        // requested and then B, A's late reply finds sVideoId equal to "B" and is ignored, so it
        // cannot overwrite B's panel.
        BasicApp.getInstance().getRepository().getLyric(sVideoId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        if (!requestedVideoId.equals(sVideoId)) {
                            return;
                        }
                        mAvi_loading.setVisibility(View.GONE);
                        try {
                            String lyric = responseBody.string();
                            // An empty body counts as "no lyrics" and shows the feedback row
                            // instead of an empty text view.
                            if (lyric.isEmpty()) {
                                mLl_noLyricsFeedback.setVisibility(View.VISIBLE);
                            } else {
                                mTv_lyric.setText(lyric);
                                mIv_menu.setVisibility(View.VISIBLE);
                            }
                        } catch (IOException e) {
                            // A failure while reading the body goes through the same error path,
                            // so the spinner is hidden and the feedback row appears.
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!requestedVideoId.equals(sVideoId)) {
                            return;
                        }
                        System.out.println("---- lyric error");
                        mAvi_loading.setVisibility(View.GONE);
                        mLl_noLyricsFeedback.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                });
    }

    private void onNoPermission() {
        // Lyrics live in the app's internal files (LyricsUtils), which need no permission.
        sLyric = LyricsUtils.readLyrics(PlayerLyricProxy.sVideoId);
        updateLyrics();
    }

    /**
     * Uses mTv_noLyrics, which is bound only when the proxy was built without permission.
     */
    public void updateLyrics() {
        mTv_lyric.setText(PlayerLyricProxy.sLyric);
        if (!PlayerLyricProxy.sLyric.isEmpty()) {
            mTv_noLyrics.setVisibility(View.GONE);
        } else {
            mTv_noLyrics.setVisibility(View.VISIBLE);
        }
    }

    private void feedbackLyric() {
        // grab current music
        String videoId = sVideoId;
        // Ids longer than 15 characters are sent as an empty string rather than as the id itself.
        if (sVideoId.length() > 15) {
            videoId = "";
        }

        // update view
        mLl_noLyricsFeedback.setEnabled(false);
        // The row stays disabled while the request runs. onError re-enables it, but onComplete
        // leaves it disabled, so feedback is sent once per track until getLyric resets the row.
        mTv_noLyricsFeedback.setText("...");

        BasicApp.getInstance().getRepository().feedbackLyric(videoId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        mIv_noLyricsFeedback.setImageResource(R.drawable.ic_assignment_turned_in_black_24dp);
                        mTv_noLyricsFeedback.setText(mContext.getString(R.string.feedback_successful));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mLl_noLyricsFeedback.setEnabled(true);
                        mIv_noLyricsFeedback.setImageResource(R.drawable.ic_assignment_late_black_24dp);
                        mTv_noLyricsFeedback.setText(mContext.getString(R.string.feedback_failed));
                    }
                });
    }

}
