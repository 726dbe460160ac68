/*
 * Turns media-button key-up events into EventBus player messages. Play, pause and stop check
 * FloatingPlayerService.sIsPlaying and send the play/pause toggle only when it would change the
 * state. The play/pause, next and previous keys post straight away. A headset hook press starts or
 * joins a shared timer instead; when the timer fires, the click count picks the action, and the
 * count and timer are reset for the next burst.
 */
package com.prinodor.freemusic.mp3downloader.player;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Receiver for media button clicks
 */
public class MediaButtonReceiver extends androidx.media.session.MediaButtonReceiver {

    // Static: the system hands each broadcast to a new instance of a manifest receiver, and the
    // clicks of one window must be counted together.
    private static Timer sTimer;
    /**
     * Kept alongside sTimer so timerEnd can cancel both; null while no counting window is open.
     */
    private static TimerTask sTimerTask;
    /**
     * Clicks counted in the current window, set back to zero when the window closes.
     */
    private static int sHitCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String intentAction = intent.getAction();
        if (intentAction != null && intentAction.equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) {
                return;
            }
            int action = keyEvent.getAction();
            // Acting on ACTION_UP alone makes each press count once, not once for its down event
            // and again for its up event.
            if (action == KeyEvent.ACTION_UP) {
                int keyCode = keyEvent.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        timerStart();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Stop is handled exactly like pause.
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        pause();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        play();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        playPause();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        next();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        pre();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    // counts headset hook clicks within 750 ms: 1 = play/pause, 2 = next, 3 = previous
    private void timerStart() {
        // The class lock guards the shared static fields against the timer thread, which runs
        // timerEnd under the same lock.
        synchronized (MediaButtonReceiver.class) {
            // Only the first click of a burst schedules the timer, and later clicks just raise the
            // count. The 750 ms window is therefore measured from the first click, not the last.
            if (sTimer == null) {
                sTimer = new Timer();
                sTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timerEnd();
                    }
                };
                sTimer.schedule(sTimerTask, 750);
            }
            sHitCount++;
        }
    }

    private void timerEnd() {
        synchronized (MediaButtonReceiver.class) {
            // Example: two clicks 300 ms apart leave a count of 2 and post next. A count above 3
            // matches no branch and sends nothing.
            if (sHitCount == 3) {
                pre();
            } else if (sHitCount == 2) {
                next();
            } else if (sHitCount == 1) {
                playPause();
            }
            // With the count at zero and both timer fields null, the next hook click opens a new
            // window.
            sHitCount = 0;
            if (sTimerTask != null) {
                sTimerTask.cancel();
                sTimerTask = null;
            }
            if (sTimer != null) {
                sTimer.cancel();
                sTimer = null;
            }
        }
    }

    /**
     * Sends the toggle only while playing, so a pause or stop key does nothing when the player is
     * already paused.
     */
    private void pause() {
        if (FloatingPlayerService.sIsPlaying) {
            EventBus.getDefault().post(new MessageEvent("msg_player_play_pause"));
        }
    }

    private void play() {
        // Sends the toggle only when not playing, so a play key has no effect on a track that is
        // already playing.
        if (!FloatingPlayerService.sIsPlaying) {
            EventBus.getDefault().post(new MessageEvent("msg_player_play_pause"));
        }
    }

    private void playPause() {
        EventBus.getDefault().post(new MessageEvent("msg_player_play_pause"));
    }

    private void next() {
        EventBus.getDefault().post(new MessageEvent("msg_player_next"));
    }

    private void pre() {
        EventBus.getDefault().post(new MessageEvent("msg_player_pre"));
    }
}
