/*
 * Tests the floating player's transport controls by clicking its views and checking what reaches
 * the player. Online tracks are checked through the last javascript call loaded into the page,
 * modes through the stored preferences, and local tracks through ExoPlayer's current item. The
 * sleep-timer tests step the clock with advance and read the countdown label.
 */
package com.prinodor.freemusic.mp3downloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Arrays;

/** Transport controls: next / previous, shuffle / repeat-one, sleep timer. */
public class FloatingPlayerControlsTest extends FloatingPlayerTestBase {

    @Test
    public void nextAndPreviousWrapRoundTheQueue() {
        // Three tracks are queued and the last one plays, so the next and previous buttons have to
        // wrap at both ends.
        queue(track(1), track(2), track(3));
        play(track(3));
        pageReady();
        click(R.id.next_button);
        // Next from track 3 wraps to track 1, loaded from position 0.
        assertEquals(loadVideo(1, 0f), pageCall());
        click(R.id.prev_button);
        // Previous from track 1 wraps back to track 3.
        assertEquals(loadVideo(3, 0f), pageCall());
        // The mini bar's next button moves along the same queue as the main one.
        click(R.id.miniBar_next);
        assertEquals(loadVideo(1, 0f), pageCall());
    }

    @Test
    public void shuffleAndRepeatOneExcludeEachOther() {
        play(track(1));
        click(R.id.shuffle_button);
        assertTrue(PrefsUtils.getBoolean("key_player_is_shuffle", false));
        click(R.id.repeat_button);
        assertTrue(PrefsUtils.getBoolean("key_player_is_repeat_one", false));
        // The default here is true, so the check passes only if repeat-one stored false for
        // shuffle, not just left the key unset.
        assertFalse(PrefsUtils.getBoolean("key_player_is_shuffle", true));
        click(R.id.shuffle_button);
        // Turning shuffle back on clears repeat-one. The two modes never stay on together.
        assertTrue(PrefsUtils.getBoolean("key_player_is_shuffle", false));
        assertFalse(PrefsUtils.getBoolean("key_player_is_repeat_one", true));
    }

    @Test
    public void shuffleNextPicksFromTheQueue() {
        queue(track(1), track(2), track(3));
        play(track(1));
        pageReady();
        click(R.id.shuffle_button);
        // The shuffled order is not fixed. Each step only checks that the page loads whichever
        // track PlayerData now marks as playing.
        for (int i = 0; i < 5; i++) {
            click(R.id.next_button);
            String id = PlayerData.getInstance().getOnlineMusics()
                    .get(PlayerData.getInstance().getPlayingIndex()).getVideoId();
            assertEquals("javascript:loadVideo('" + id + "', 0.0)", pageCall());
        }
    }

    /** Track 1 playing, with the sleep timer set in its dialog (picker indexes; minutes go in 5s). */
    private void playWithSleepTimer(int hour, int minute) {
        // Reports the page ready and playing before opening the alarm dialog, so the timer runs
        // against a playing track. Minute index 1 stands for 5 minutes, so (1, 1) gives "01:05",
        // which is 65 minutes.
        play(track(1));
        pageReady();
        pageState("PLAYING");
        click(R.id.ib_alarm);
        ((NumberPicker) view(R.id.picker_hour)).setValue(hour);
        ((NumberPicker) view(R.id.picker_minute)).setValue(minute);
        click(R.id.timing_confirm);
    }

    @Test
    public void sleepTimerPausesPlaybackWhenItRunsOut() {
        playWithSleepTimer(1, 1); // "01:05"
        TextView alarm = view(R.id.tv_alarmTime);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        assertEquals("01:05", alarm.getText().toString());

        // One minute on, the label counts down to "01:04".
        advance(60_000);
        assertEquals("01:04", alarm.getText().toString());
        // 1 + 64 = 65 minutes in all, so the timer runs out. The page gets a pause call and the
        // label is hidden.
        advance(64 * 60_000);
        assertEquals("javascript:pauseVideo()", pageCall());
        assertEquals(View.INVISIBLE, alarm.getVisibility());
    }

    @Test
    public void closingThePlayerCancelsTheSleepTimer() {
        playWithSleepTimer(0, 1); // "00:05"
        WebView page = youTubeWebView();
        // Takes the last page call before closing. Six minutes is past the 5-minute timer, so an
        // unchanged URL shows that no pause was sent after destroy.
        String last = pageCall();
        destroy();
        advance(6 * 60_000);
        assertEquals(last, Shadows.shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void sleepTimerZeroOrCancelClearsIt() {
        playWithSleepTimer(0, 1); // "00:05"
        // Cancel in the dialog hides the label.
        click(R.id.ib_alarm);
        click(R.id.timing_cancel);
        assertEquals(View.INVISIBLE, view(R.id.tv_alarmTime).getVisibility());
        click(R.id.ib_alarm);
        ((NumberPicker) view(R.id.picker_minute)).setValue(0);
        click(R.id.timing_confirm);
        assertEquals(View.INVISIBLE, view(R.id.tv_alarmTime).getVisibility());

        // Ten minutes later the last call is still the load of track 1, so neither path left a
        // pending pause.
        advance(10 * 60_000);
        assertEquals(loadVideo(1, 0f), pageCall());
    }

    @Test
    public void previousWithNoFlaggedItemGoesToTheLast() {
        play(track(1));
        pageReady();
        // A list screen hands over a new queue; nothing in it is flagged as playing yet.
        queue(track(2), track(3));
        // When no item in the new queue is flagged as playing, previous starts from the end: of
        // tracks 2 and 3, track 3 loads.
        click(R.id.prev_button);
        assertEquals(loadVideo(3, 0f), pageCall());
    }

    @Test
    public void previousLocalWithNoFlaggedItemGoesToTheLast() {
        // Local case: the new list holds mp3 3 and 5, so previous should pick mp3 5. The test
        // polls ExoPlayer until its current item's URI is that file's path.
        play(mp3(1));
        com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic.getInstance()
                .replaceAll(Arrays.asList(mp3(3), mp3(5)));
        click(R.id.prev_button);
        runUntil(() -> exo().getCurrentMediaItem() != null
                && exo().getCurrentMediaItem().playbackProperties.uri.toString().equals(mp3(5).getFilePath()));
    }
}
