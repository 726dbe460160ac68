/*
 * Drives the on-screen player controls. It finds the buttons in the given root view and turns each
 * tap into a named MessageEvent posted on the default EventBus. It also shows or hides control
 * groups for the mini, floating, normal and fullscreen layouts. Tapping the root toggles the whole
 * overlay, and while the overlay is visible a Timer checks every three seconds, through a
 * main-thread Handler, whether playback is running so it can hide it. The play state and
 * sIsYtMusic are read from static flags on FloatingPlayerService, so the update and changeUi
 * methods should be called after those flags change. destroy must be called to stop the timer.
 */
package com.prinodor.freemusic.mp3downloader.player;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.utils.TimeUtils;
import com.prinodor.freemusic.mp3downloader.views.PlayerSeekBar;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class PlayerUiController {

    /**
     * Milliseconds before the first auto-hide check and between later checks, so the overlay hides
     * about 3 s after it appears, or at the first 3 s tick after playback starts.
     */
    private static final long VISIBLE_TIME = 3000;

    /**
     * Must stay in step with the root layout's visibility; it starts true because the overlay
     * begins shown and init ends by starting the timer.
     */
    private boolean mIsVisible = true;
    /**
     * Recreated on every startTimer call because a cancelled Timer cannot be scheduled again.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mUiHandler;
    private Runnable mUiRunable;

    private View mRootLayout;
    private View mLayout_top;
    private View mLayout_center;
    private View mLayout_bottom;

    private ImageView mBack;
    private ImageView mLock;
    private ImageView mClose;
    private ImageView mShare;
    private ImageView mFullscreen;
    private ImageView mPre;
    private ImageView mPlayPause;
    private ImageView mNext;

    private View mSeekBarContainer;
    private TextView mTitle;
    private PlayerSeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private ImageView mYoutube;

    /**
     * Mirrors both the saved preference and the lock button's activated state; lockOrientation
     * updates all three together.
     */
    private boolean mIsLockOrientation;

    public PlayerUiController(View rootView) {
        init(rootView);
    }

    private void init(View rootView) {

        // Taps on the root view itself, outside any button, toggle the controls.
        rootView.setOnClickListener(view -> toggleVisibility());

        mRootLayout = rootView.findViewById(R.id.rootLayout);
        mLayout_top = rootView.findViewById(R.id.layout_top);
        mLayout_center = rootView.findViewById(R.id.layout_center);
        mLayout_bottom = rootView.findViewById(R.id.layout_bottom);
        mBack = rootView.findViewById(R.id.player_surface_back);
        // Button taps only post events; whichever subscriber receives MessageEvent decides what
        // each message string does.
        mBack.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_back")));
        mLock = rootView.findViewById(R.id.player_surface_lock);
        mLock.setOnClickListener(v -> lockOrientation());

        mClose = rootView.findViewById(R.id.player_surface_close);
        mClose.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_close")));
        mShare = rootView.findViewById(R.id.player_surface_share);
        mShare.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_share")));
        mFullscreen = rootView.findViewById(R.id.player_surface_fullscreen);
        mFullscreen.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_fullscreen")));

        mPre = rootView.findViewById(R.id.player_surface_pre);
        mPre.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_pre")));

        mPlayPause = rootView.findViewById(R.id.player_surface_play);
        mPlayPause.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_play_pause")));

        mNext = rootView.findViewById(R.id.player_surface_next);
        mNext.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_next")));

        mSeekBarContainer = rootView.findViewById(R.id.player_surface_seekBarContainer);
        mTitle = rootView.findViewById(R.id.player_surface_title);
        mSeekBar = rootView.findViewById(R.id.player_surface_seekBar);
        // No change listener is attached here, so this class does not react to drags on the seek
        // bar.
        mSeekBar.setOnSeekBarChangeListener(null);
        mCurrentTime = rootView.findViewById(R.id.player_surface_currentTime);
        mTotalTime = rootView.findViewById(R.id.player_surface_totalTime);
        mYoutube = rootView.findViewById(R.id.player_surface_youtube);
        mYoutube.setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent("msg_player_youtube")));

        // The lock defaults to on when the preference was never saved.
        mIsLockOrientation = PrefsUtils.getBoolean("key_lock_player_orientation", true);
        mLock.setActivated(mIsLockOrientation);
        // The overlay starts in the normal, non-fullscreen layout; callers switch modes later
        // through the public changeUi methods.
        changeUi_full();

        // The no-argument Handler binds to the constructing thread's Looper. The timer task runs
        // on the Timer's own thread, so it posts the check and hide through this handler to touch
        // views, the flag and the timer fields on the UI thread.
        mUiHandler = new Handler();
        mUiRunable = () -> {
            // hide the controls once playback is running
            if (FloatingPlayerService.sIsPlaying && mIsVisible) {
                mRootLayout.setVisibility(View.INVISIBLE);
                mIsVisible = false;
                // Cancelling after the hide stops further ticks; toggleVisibility starts a fresh
                // timer when the overlay is shown again.
                cancelTimer();
            }
        };

        // Starts the first countdown; if nothing is playing yet, ticks repeat every VISIBLE_TIME
        // until sIsPlaying turns true, and then the overlay hides.
        startTimer();
    }

    /**
     * Must be called when the view goes away, because the Timer thread and any posted hide would
     * otherwise keep running after it.
     */
    public void destroy() {
        cancelTimer();
    }

    /**
     * Hiding cancels the auto-hide timer and showing restarts it, so a timer runs only while the
     * overlay is visible. The flag is flipped last because the branch reads its old value.
     */
    private void toggleVisibility() {
        if (mIsVisible) {
            mRootLayout.setVisibility(View.INVISIBLE);
            cancelTimer();
        }
        else {
            mRootLayout.setVisibility(View.VISIBLE);
            startTimer();
        }
        mIsVisible = !mIsVisible;
    }

    private void startTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // the check and hide run on the UI thread
                mUiHandler.post(mUiRunable);
            }
        };
        // Delay and period are both VISIBLE_TIME: the first check comes 3000 ms after start, then
        // one every 3000 ms until cancelled.
        mTimer.schedule(mTimerTask, VISIBLE_TIME, VISIBLE_TIME);
    }

    /**
     * The null checks cover a call before any timer exists. removeCallbacks also drops a hide that
     * a tick posted just before cancelling, so it cannot fire after the overlay is reshown.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mUiHandler.removeCallbacks(mUiRunable);
    }

    /**
     * Posts the event for the opposite of the current state, then flips and saves it. For example,
     * when locked (true) it posts un_lock_player_orientation, stores false and clears the button's
     * activated look.
     */
    private void lockOrientation() {
        if (mIsLockOrientation) {
            EventBus.getDefault().post(new MessageEvent("un_lock_player_orientation"));
        }
        else {
            EventBus.getDefault().post(new MessageEvent("lock_player_orientation"));
        }
        mIsLockOrientation = !mIsLockOrientation;
        mLock.setActivated(mIsLockOrientation);
        PrefsUtils.putBoolean("key_lock_player_orientation", mIsLockOrientation);
    }

    /**
     * Hides every control and both the top and bottom bars, using INVISIBLE so they keep their
     * layout space.
     */
    public void changeUi_fullFloating() {
        mBack.setVisibility(View.INVISIBLE);
        mTitle.setVisibility(View.INVISIBLE);
        mShare.setVisibility(View.INVISIBLE);
        mClose.setVisibility(View.INVISIBLE);
        mLock.setVisibility(View.INVISIBLE);
        mPre.setVisibility(View.INVISIBLE);
        mPlayPause.setVisibility(View.INVISIBLE);
        mNext.setVisibility(View.INVISIBLE);
        mSeekBarContainer.setVisibility(View.INVISIBLE);
        mYoutube.setVisibility(View.INVISIBLE);
        mFullscreen.setVisibility(View.INVISIBLE);
        mLayout_top.setVisibility(View.INVISIBLE);
        mLayout_bottom.setVisibility(View.INVISIBLE);
    }

    /**
     * In the normal layout back, close, lock and the fullscreen button show, while the title,
     * previous, play, next and the seek bar stay hidden. Share and YouTube appear only when
     * sIsYtMusic is set and are GONE otherwise, so they take no space.
     */
    public void changeUi_full() {
        mBack.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.INVISIBLE);
        if (FloatingPlayerService.sIsYtMusic) {
            mShare.setVisibility(View.VISIBLE);
        }
        else {
            mShare.setVisibility(View.GONE);
        }
        mClose.setVisibility(View.VISIBLE);
        mLock.setVisibility(View.VISIBLE);
        mPre.setVisibility(View.INVISIBLE);
        mPlayPause.setVisibility(View.INVISIBLE);
        mNext.setVisibility(View.INVISIBLE);
        mSeekBarContainer.setVisibility(View.INVISIBLE);
        if (FloatingPlayerService.sIsYtMusic) {
            mYoutube.setVisibility(View.VISIBLE);
        }
        else {
            mYoutube.setVisibility(View.GONE);
        }
        mFullscreen.setVisibility(View.VISIBLE);
        mFullscreen.setImageResource(R.drawable.ic_icon_fullscreen);
        mLayout_top.setVisibility(View.VISIBLE);
        mLayout_bottom.setVisibility(View.VISIBLE);
    }

    /**
     * Matches changeUi_full except that the title, transport buttons and seek bar also show, and
     * the fullscreen button switches to its exit icon.
     */
    public void changeUi_fullscreen() {
        mBack.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        if (FloatingPlayerService.sIsYtMusic) {
            mShare.setVisibility(View.VISIBLE);
        }
        else {
            mShare.setVisibility(View.GONE);
        }
        mClose.setVisibility(View.VISIBLE);
        mLock.setVisibility(View.VISIBLE);
        mPre.setVisibility(View.VISIBLE);
        mPlayPause.setVisibility(View.VISIBLE);
        mNext.setVisibility(View.VISIBLE);
        mSeekBarContainer.setVisibility(View.VISIBLE);
        if (FloatingPlayerService.sIsYtMusic) {
            mYoutube.setVisibility(View.VISIBLE);
        }
        else {
            mYoutube.setVisibility(View.GONE);
        }
        mFullscreen.setVisibility(View.VISIBLE);
        mFullscreen.setImageResource(R.drawable.ic_icon_fullscreen_exit);
        mLayout_top.setVisibility(View.VISIBLE);
        mLayout_bottom.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every control, exactly as changeUi_fullFloating does.
     */
    public void changeUi_mini() {
        mBack.setVisibility(View.INVISIBLE);
        mTitle.setVisibility(View.INVISIBLE);
        mShare.setVisibility(View.INVISIBLE);
        mClose.setVisibility(View.INVISIBLE);
        mLock.setVisibility(View.INVISIBLE);
        mPre.setVisibility(View.INVISIBLE);
        mPlayPause.setVisibility(View.INVISIBLE);
        mNext.setVisibility(View.INVISIBLE);
        mSeekBarContainer.setVisibility(View.INVISIBLE);
        mYoutube.setVisibility(View.INVISIBLE);
        mFullscreen.setVisibility(View.INVISIBLE);
        mLayout_top.setVisibility(View.INVISIBLE);
        mLayout_bottom.setVisibility(View.INVISIBLE);
    }

    /**
     * The seek bar's max must use the same unit as the progress set in updateCurrentTime;
     * TimeUtils formats the same number for the label.
     */
    public void updateTotalTime(int totalTime) {
        mSeekBar.setMax(totalTime);
        mTotalTime.setText(TimeUtils.getTime(totalTime));
    }

    public void updateCurrentTime(int currentTime) {
        mSeekBar.setProgress(currentTime);
        mCurrentTime.setText(TimeUtils.getTime(currentTime));
    }

    /**
     * Reads the static play flag instead of taking a parameter, so call it after
     * FloatingPlayerService has updated sIsPlaying.
     */
    public void updatePlayPauseBtn() {
        if (FloatingPlayerService.sIsPlaying) {
            mPlayPause.setImageResource(R.drawable.ic_icon_player_surface_pause);
        }
        else {
            mPlayPause.setImageResource(R.drawable.ic_icon_player_surface_play);
        }
    }
}
