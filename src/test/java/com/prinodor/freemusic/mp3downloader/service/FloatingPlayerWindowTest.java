/*
 * Exercises the player's window modes and the activities it opens: sharing and opening the video
 * link, switching modes by broadcasts and by the home-key close-system-dialogs broadcast, dragging
 * and tapping the mini bubble, the full-screen activity's rotation and back handling, the controls
 * over the video, and closing. The current mode is read from FloatingPlayerService.sPlayerType.
 * The window layout comes from the private mPlayerLayoutParams by reflection. Started activities
 * are taken from the shadow application's queue. The expected sPlayerType values are the ones the
 * tests tie to each broadcast or action: 2 right after play, 1 for the bottom bar, 0 for the
 * bubble, 3 for full video and 4 after a tap on the bubble.
 */
package com.prinodor.freemusic.mp3downloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.FullScreenPlayerActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.activities.SplashActivity;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;


/**
 * The player's windows and the screens around it: share, open in YouTube, window
 * modes, full-screen activity, controls over the video, close, return to the app.
 */
public class FloatingPlayerWindowTest extends FloatingPlayerTestBase {

    /** The most recently started activity. */
    private static Intent lastStartedActivity() {
        // Each call removes one intent from the shadow application's queue of started activities.
        // A second call returns a different entry, or null.
        return Shadows.shadowOf(app()).getNextStartedActivity();
    }

    private WindowManager.LayoutParams windowParams() {
        return (WindowManager.LayoutParams) field("mPlayerLayoutParams");
    }

    /** The player as the mini bubble (the floating-window setting on). */
    private void toMini() {
        // The bubble needs the floating-window flag. Without it, MSG_SWITCH_MINI would not give
        // sPlayerType 0.
        BasicApp.sIsOpenFloatingWindow = true; // the floating-window setting
        broadcast(FloatingPlayerService.MSG_SWITCH_MINI);
        assertEquals(0, FloatingPlayerService.sPlayerType);
    }

    private void touchSurface(int action, float x, float y) {
        // Touches go to player_surface stamped with the current uptime, and advance(0) runs
        // whatever they post.
        view(R.id.player_surface).dispatchTouchEvent(touch(action, x, y, now()));
        advance(0);
    }

    @Test
    public void shareSendsTheVideoLinkAndDropsToTheBottomBar() {
        play(track(1));
        click(R.id.player_surface_share);
        Intent chooser = lastStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a space, the short link, a newline and then text starting
        // with '#'. After sharing, sPlayerType is 1, the bottom-bar value.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Track 1 https://youtu.be/trk00000001\n#"));
        assertEquals(1, FloatingPlayerService.sPlayerType);
    }

    @Test
    public void openInYouTubeViewsTheWatchPage() {
        play(track(1));
        click(R.id.player_surface_youtube);
        Intent view = lastStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/watch?v=trk00000001", view.getDataString());
        // No bubble while the floating-window setting is off: the player is hidden.
        assertEquals(View.GONE, view(R.id.rl_floatingWindow).getVisibility());
    }

    /** Issue 23: a shared YouTube link replacing an MP3 in the full player brings share and YouTube back. */
    @Test
    public void sharedLinkAfterAnMp3ShowsShareAndYouTube() {
        play(mp3(1));
        // An MP3 hides the share button. With the floating-window flag off, the home key leaves
        // sPlayerType at 2.
        assertEquals(View.GONE, view(R.id.player_surface_share).getVisibility());
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        advance(0);
        assertEquals(2, FloatingPlayerService.sPlayerType);

        // The share intent makes the activity start the service. The test waits until that service
        // intent is queued, then delivers it to the running service with withIntent.
        Robolectric.buildActivity(FullScreenPlayerActivity.class, share("https://youtu.be/trk00000001")).setup();
        waitFor(() -> Shadows.shadowOf(app()).peekNextStartedService() != null);
        startService();
        assertEquals(View.VISIBLE, view(R.id.player_surface_share).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.player_surface_youtube).getVisibility());
    }

    @Test
    public void broadcastsSwitchTheWindowModes() {
        play(track(1));
        assertEquals(2, FloatingPlayerService.sPlayerType);
        broadcast(FloatingPlayerService.MSG_SWITCH_BOTTOM_BAR);
        assertEquals(1, FloatingPlayerService.sPlayerType);
        // Switching to the bottom bar shrinks the window to height 50 and shows bottom_miniBar.
        assertEquals(50, windowParams().height);
        assertEquals(View.VISIBLE, view(R.id.bottom_miniBar).getVisibility());

        BasicApp.sIsOpenFloatingWindow = true; // the floating-window setting
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        // With the floating-window flag on, the home key turns the player into the bubble
        // (sPlayerType 0) and sets sIsMiniFloatingPlayer.
        app().sendBroadcast(home);
        advance(0);
        assertEquals(0, FloatingPlayerService.sPlayerType);
        assertTrue(FloatingPlayerService.sIsMiniFloatingPlayer);

        // MSG_SWITCH_BEFORE returns from the bubble to the bottom bar (1). Full video gives 3 and
        // a MATCH_PARENT window height.
        broadcast(FloatingPlayerService.MSG_SWITCH_BEFORE);
        assertEquals(1, FloatingPlayerService.sPlayerType);
        broadcast(FloatingPlayerService.MSG_SWITCH_VIDEO_FULL);
        assertEquals(3, FloatingPlayerService.sPlayerType);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, windowParams().height);
    }

    @Test
    public void draggedBubbleKeepsItsPosition() {
        play(track(1));
        toMini();
        int x = windowParams().x;
        int y = windowParams().y;
        touchSurface(MotionEvent.ACTION_DOWN, 100, 100);
        // A drag from (100,100) to (80,60) moves the window by -20,-40, and the position is saved
        // as "x==y". For a bubble at 300,500 the pref becomes "280==460". A drag this long must
        // not count as a tap, so sPlayerType stays 0.
        touchSurface(MotionEvent.ACTION_MOVE, 80, 60);
        touchSurface(MotionEvent.ACTION_UP, 80, 60);
        assertEquals((x - 20) + "==" + (y - 40), PrefsUtils.getString("key_mini_player_last_coordinate", ""));
        assertEquals(0, FloatingPlayerService.sPlayerType);
    }

    @Test
    public void tapWithJitterOpensTheBubble() {
        play(track(1));
        toMini();
        touchSurface(MotionEvent.ACTION_DOWN, 100, 100);
        // A 1 px move between down and up still counts as a tap, and it switches sPlayerType to 4.
        touchSurface(MotionEvent.ACTION_MOVE, 101, 100);
        touchSurface(MotionEvent.ACTION_UP, 101, 100);
        assertEquals(4, FloatingPlayerService.sPlayerType);
    }

    @Test
    public void fullScreenActivityFollowsOrientationAndBack() {
        play(track(1));
        // play itself started FullScreenPlayerActivity, and the activity is built from that
        // intent.
        Intent opened = lastStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<FullScreenPlayerActivity> activity =
                Robolectric.buildActivity(FullScreenPlayerActivity.class, opened).setup();
        MainActivity.sIsAlive = true; // the app's main screen is open behind it

        Configuration land = new Configuration(activity.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotating to landscape switches the service to full video (3).
        activity.configurationChange(land);
        advance(0);
        assertEquals(3, FloatingPlayerService.sPlayerType);

        // Back in landscape asks for portrait instead of finishing. The portrait change then gives
        // 2, and a second back gives 1 and finishes the activity.
        activity.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.get().getRequestedOrientation());
        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.configurationChange(port);
        advance(0);
        assertEquals(2, FloatingPlayerService.sPlayerType);

        activity.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advance(0);
        assertEquals(1, FloatingPlayerService.sPlayerType);
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void controlsOverTheVideoHideWhilePlayingAndPostTheirButtons() {
        queue(track(1), track(2));
        play(track(1));
        pageReady();
        pageState("PLAYING");
        View controls = view(R.id.rootLayout);
        // Controls (shown on start) hide after 3 s of playing; a tap on the video shows them.
        runUntil(() -> controls.getVisibility() == View.INVISIBLE);
        // A tap on the custom UI shows the hidden controls again.
        click(R.id.player_custom_ui);
        assertEquals(View.VISIBLE, controls.getVisibility());

        // In full-video mode the surface's next button loads track 2 from second 0, and its play
        // button pauses the page.
        broadcast(FloatingPlayerService.MSG_SWITCH_VIDEO_FULL);
        click(R.id.player_surface_next);
        assertEquals(loadVideo(2, 0f), pageCall());
        click(R.id.player_surface_play);
        assertEquals("javascript:pauseVideo()", pageCall());
    }

    @Test
    public void closeRemovesTheWindowsAndSavesTheSecond() {
        play(track(1));
        pageReady();
        page().sendVideoDuration("200");
        // The page reports second 42 of 200. Close must detach the window and stop the service,
        // and destroy must then save 42 under key_last_playback_progress, clear sIsServiceRunning
        // and remove the notification.
        page().sendVideoCurrentTime("42");
        advance(0);
        click(R.id.player_surface_close);
        assertFalse(window().isAttachedToWindow());
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());

        destroy(); // the system ends the stopped service
        assertEquals(42, PrefsUtils.getInt("key_last_playback_progress", 0));
        assertFalse(FloatingPlayerService.sIsServiceRunning);
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        assertNull(Shadows.shadowOf(nm).getNotification(FloatingPlayerService.NOTIFICATION_ID));
    }

    @Test
    public void bubbleDroppedOnTheCloseStripClosesThePlayer() {
        play(track(1));
        toMini();
        touchSurface(MotionEvent.ACTION_DOWN, 100, 100);
        // Dragging the bubble down to y 600 shows the close strip, and releasing it there stops
        // the service.
        touchSurface(MotionEvent.ACTION_MOVE, 100, 600);
        assertEquals(View.VISIBLE, ((View) field("mCloseWindow")).getVisibility());
        touchSurface(MotionEvent.ACTION_UP, 100, 600);
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void homeButtonReturnsThroughTheSplash() throws Exception {
        play(track(1));
        click(R.id.fullActionBar_home);
        Intent splash = lastStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The home button opens SplashActivity with FLAG_ACTIVITY_NEW_TASK, which a start from a
        // non-activity context needs.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The notification's content does the same.
        pageReady();
        pageState("PLAYING");
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // The notification's content intent is sent directly, and it must also open
        // SplashActivity.
        Shadows.shadowOf(nm).getNotification(FloatingPlayerService.NOTIFICATION_ID).contentIntent.send();
        advance(0);
        assertEquals(SplashActivity.class.getName(), lastStartedActivity().getComponent().getClassName());
    }
}
