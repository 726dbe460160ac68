/*
 * Checks how the floating player answers the system: the notification and its action intents,
 * media-button key events passed to MediaButtonReceiver, and the headset-unplug,
 * Bluetooth-disconnect, screen-off and unlock broadcasts. Notifications are read from the shadow
 * NotificationManager under the service's NOTIFICATION_ID. Each effect on playback is checked
 * through the JavaScript call the app last made on the YouTube page.
 */
package com.prinodor.freemusic.mp3downloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.view.KeyEvent;

import com.prinodor.freemusic.mp3downloader.player.MediaButtonReceiver;

import org.junit.Test;
import org.robolectric.Shadows;

/** The player and the system: notification, media buttons, auto-pause. */
public class FloatingPlayerSystemTest extends FloatingPlayerTestBase {

    private static Notification notification() {
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // The shadow keeps the latest notification posted under this id, so each call sees the
        // current title and actions.
        return Shadows.shadowOf(nm).getNotification(FloatingPlayerService.NOTIFICATION_ID);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null" instead of throwing, so the assertion
        // fails with a readable value.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static Intent mediaButton(int keyCode) {
        // Only ACTION_UP key events are built, and each press goes to a new receiver instance.
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The system hands each broadcast to a new instance of a manifest receiver. */
    private static void pressMediaButton(int keyCode) {
        new MediaButtonReceiver().onReceive(app(), mediaButton(keyCode));
    }

    @Test
    public void notificationShowsTheTrackAndItsActionsDriveThePlayer() throws Exception {
        queue(track(1), track(2));
        play(track(1));
        pageReady();
        pageState("PLAYING");
        Notification n = notification();
        assertEquals(FloatingPlayerService.NOTIFICATION_CHANNEL_ID, n.getChannelId());
        assertEquals("Track 1", title(n));
        // An online track shows five actions, with "Next" at index 3. Sending its PendingIntent
        // loads track 2, and the title follows once the page reports PLAYING.
        assertEquals(5, n.actions.length);
        assertEquals("Next", n.actions[3].title.toString());

        n.actions[3].actionIntent.send();
        assertEquals(loadVideo(2, 0f), pageCall());
        pageState("PLAYING");
        assertEquals("Track 2", title(notification()));

        // A local track has no favourite action.
        play(mp3(3));
        runUntil(() -> exo().isPlaying());
        assertEquals(4, notification().actions.length);
        assertEquals("Mp3 3", title(notification()));
    }

    @Test
    public void mediaKeysDriveThePlayer() {
        queue(track(1), track(2));
        play(track(1));
        pageReady();
        pageState("PLAYING");
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals("javascript:pauseVideo()", pageCall());
        pageState("PAUSED");
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals("javascript:playVideo()", pageCall());
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(loadVideo(2, 0f), pageCall());
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // PREVIOUS from track 2 loads track 1 from second 0.
        assertEquals(loadVideo(1, 0f), pageCall());
    }

    @Test
    public void headsetDoubleClickPlaysTheNextTrack() {
        queue(track(1), track(2));
        play(track(1));
        pageReady();
        // Two hook presses in a row count as a double click and move on to track 2. That only
        // happens after the timer thread's window, so the result is polled.
        pressMediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        pressMediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        // The clicks are counted for 750 ms on a timer thread.
        runUntil(() -> loadVideo(2, 0f).equals(pageCall()));
    }

    @Test
    public void unplugAndBluetoothDisconnectPause() {
        play(track(1));
        pageReady();
        pageState("PLAYING");
        // A "state" of 0 on ACTION_HEADSET_PLUG means the headset was unplugged, which must pause
        // the page.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals("javascript:pauseVideo()", pageCall());

        // The page must report PAUSED before play_button sends playVideo. Then the Bluetooth
        // disconnect, after PLAYING, must pause it again.
        pageState("PAUSED");
        click(com.prinodor.freemusic.mp3downloader.R.id.play_button);
        assertEquals("javascript:playVideo()", pageCall());
        pageState("PLAYING");
        app().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED));
        assertEquals("javascript:pauseVideo()", pageCall());
    }

    @Test
    public void withoutBbScreenOffPausesAndUnlockResumes() {
        // With bb_enable off, screen off pauses and sets sIsScreenOff, and USER_PRESENT after
        // PAUSED sends playVideo.
        useConfig(true, false);
        play(track(1));
        pageReady();
        pageState("PLAYING");
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals("javascript:pauseVideo()", pageCall());
        assertTrue(FloatingPlayerService.sIsScreenOff);
        pageState("PAUSED");
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals("javascript:playVideo()", pageCall());
    }

    @Test
    public void withBbScreenOffKeepsPlaying() {
        useConfig(true, true);
        play(track(1));
        pageReady();
        pageState("PLAYING");
        broadcast(Intent.ACTION_SCREEN_OFF);
        // With bb_enable on, the last call after screen off is still the first loadVideo, so no
        // pauseVideo was sent.
        assertEquals(loadVideo(1, 0f), pageCall());
    }
}
