package com.prinodor.freemusic.mp3downloader.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The player's seek bar; max and progress are in seconds (FloatingPlayerService and
 * PlayerUiController set them). It reports the user's drag itself, because its callers clear the
 * change listener: while dragging it posts "msg_player_current_time" (the time labels follow the
 * thumb), and on release "msg_user_tracking_seek_bar" (the player seeks), each with the progress
 * in seconds as extra int. While the user drags, progress set from outside is ignored, so the
 * playback ticks do not pull the thumb back.
 */
public class PlayerSeekBar extends SeekBar {

    private boolean mIsUserTracking;

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (mIsUserTracking) {
            return;
        }
        super.setProgress(progress);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsUserTracking = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release still moves the thumb, so the end of the gesture is read after super.
                boolean handled = super.onTouchEvent(event);
                if (mIsUserTracking) {
                    mIsUserTracking = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        post("msg_user_tracking_seek_bar");
                    }
                }
                return handled;
            default:
                break;
        }
        boolean handled = super.onTouchEvent(event);
        if (mIsUserTracking) {
            post("msg_player_current_time");
        }
        return handled;
    }

    private void post(String msg) {
        MessageEvent messageEvent = new MessageEvent(msg);
        messageEvent.setExtraInt(getProgress());
        EventBus.getDefault().post(messageEvent);
    }
}
