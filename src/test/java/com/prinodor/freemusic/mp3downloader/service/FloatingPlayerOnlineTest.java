/*
 * Drives the floating player through online tracks: each test starts the service with play,
 * answers for the YouTube page through the bridge calls (pageReady, pageState, page().send...),
 * then checks what the app asked of the page with pageCall. pageCall returns the WebView's last
 * loaded "javascript:" URL. The app only issues loadVideo after pageReady, so every test that
 * reads a page call makes that call first. runUntil polls for results that arrive on other
 * threads; advance moves the main looper's clock by a fixed step for timer-driven behaviour.
 */
package com.prinodor.freemusic.mp3downloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.views.PlayerSeekBar;
import com.prinodor.freemusic.mp3downloader.views.TouchPassView;

import org.junit.Test;

import java.util.List;

/** Online (YouTube) playback. */
public class FloatingPlayerOnlineTest extends FloatingPlayerTestBase {

    @Test
    public void onlineTrackPlaysAndIsRecorded() throws Exception {
        // Stores a config with downloadable and bb_enable on and with event_enable and event_play
        // set true, before the service starts.
        useConfig(true, true);
        play(track(1));
        // loadVideo(1, 0f) builds "javascript:loadVideo('trk00000001', 0.0)", because the float 0f
        // is concatenated as "0.0".
        pageReady();

        assertEquals(loadVideo(1, 0f), pageCall());
        // track(n) formats its id with "trk%08d", so track 1 has the id trk00000001 and the title
        // "Track 1".
        assertEquals("trk00000001", PlayerData.getInstance().getOnlineMusics().get(0).getVideoId());
        assertEquals("Track 1", ((TextView) view(R.id.miniBar_title)).getText().toString());
        // Lyrics from the lyrics host, the play event at the backend, the history playlist.
        TextView lyric = view(R.id.tv_lyric);
        // Lyrics, the backend event and the history row are written asynchronously, so each is
        // polled for up to 15 s while the looper runs in 20 ms steps.
        runUntil(() -> lyric.getText().toString().startsWith("Morning light on the harbor"));
        runUntil(() -> {
            try {
                // serverGet throws checked exceptions, and BooleanSupplier cannot, so any failure
                // is rethrown unchecked.
                return serverGet("/api.music-backend.example/api/event_statistics").contains("trk00000001");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        List<OnlineMusicVO> history = io(() -> {
            // Playlist 2 is read as the history list, and the track just played must be its first
            // row.
            OnlinePlaylistEntity h = app().getRepository().getPlaylist(2);
            return app().getDatabase().onlineMusicDao().getMusics(h.getPlaylistId());
        });
        assertEquals("trk00000001", history.get(0).getVideoId());
    }

    @Test
    public void playButtonPausesAndResumesThePage() {
        play(track(1));
        pageReady();
        // The page reports PLAYING, and sIsPlaying must follow that report.
        pageState("PLAYING");
        assertTrue(FloatingPlayerService.sIsPlaying);

        // The full player's button sends pauseVideo. After the page confirms PAUSED, the mini
        // bar's button sends playVideo, so both buttons act on the same page.
        click(R.id.play_button);
        assertEquals("javascript:pauseVideo()", pageCall());
        pageState("PAUSED");
        assertFalse(FloatingPlayerService.sIsPlaying);
        click(R.id.miniBar_play);
        assertEquals("javascript:playVideo()", pageCall());
    }

    @Test
    public void endedPlaysTheNextTrack() {
        // The queue is replaced before play, as a list screen does, so ENDED on track 1 loads
        // track 2 from second 0.
        queue(track(1), track(2));
        play(track(1));
        pageReady();
        pageState("ENDED");
        assertEquals(loadVideo(2, 0f), pageCall());
    }

    @Test
    public void repeatOneReplaysOnEnd() {
        queue(track(1), track(2));
        play(track(1));
        pageReady();
        // A single click on repeat makes ENDED reload track 1 from second 0 instead of moving on
        // to track 2.
        click(R.id.repeat_button);
        pageState("ENDED");
        assertEquals(loadVideo(1, 0f), pageCall());
    }

    @Test
    public void unplayableEmbedSkipsAfterFiveSeconds() {
        queue(track(1), track(2));
        play(track(1));
        pageReady();
        // After error "150", track 1 is still the last call at 4900 ms and track 2 is loaded by
        // 5100 ms, so the skip fires between those two times.
        page().sendError("150");
        advance(4900);
        assertEquals(loadVideo(1, 0f), pageCall());
        advance(200);
        assertEquals(loadVideo(2, 0f), pageCall());
    }

    @Test
    public void dragAndDoubleTapSeekThePageInSeconds() {
        play(track(1));
        pageReady();
        // A 200 s duration is reported; advance(0) runs the work it posts before the seek bar is
        // measured.
        page().sendVideoDuration("200");
        advance(0);
        PlayerSeekBar seekBar = view(R.id.player_seekbar);
        // The seek bar's track is laid out exactly 200 px wide inside its padding, so with a 200 s
        // duration each pixel is one second: paddingLeft + 120 maps to 120 s.
        seekBar.measure(200 + seekBar.getPaddingLeft() + seekBar.getPaddingRight(), 40);
        seekBar.layout(0, 0, 200 + seekBar.getPaddingLeft() + seekBar.getPaddingRight(), 40);
        float x = seekBar.getPaddingLeft() + 120;
        long t = now();
        // The drag starts 20 px left of x and is released at x, and the seek must use the release
        // point, which gives seekTo(120.0).
        seekBar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 20, 20, t));
        seekBar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 20, t + 50));
        seekBar.onTouchEvent(touch(MotionEvent.ACTION_UP, x, 20, t + 100));
        assertEquals("javascript:seekTo(120.0)", pageCall());

        // The page reports the new second; a double tap on the left jumps back 10 s.
        page().sendVideoCurrentTime("120");
        advance(0);
        TouchPassView rewind = view(R.id.fastRewind);
        // Two downs 150 ms apart on the rewind area count as a double tap, and from the reported
        // 120 s this gives seekTo(110.0).
        rewind.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, now()));
        rewind.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, now() + 150));
        assertEquals("javascript:seekTo(110.0)", pageCall());
    }

    @Test
    public void audioOnlyPlaysTheExtractedStreamInExoPlayer() {
        useConfig(true, true);
        play(track(1));
        pageReady();
        pageState("PLAYING");

        // The tap stores key_audio_only true. Once ExoPlayer plays a URI that contains the track
        // id, the page must have been paused.
        click(R.id.tv_audioOnly);
        assertTrue(PrefsUtils.getBoolean("key_audio_only", false));
        runUntil(() -> exo() != null && exo().isPlaying());
        assertTrue(exo().getCurrentMediaItem().playbackProperties.uri.toString().contains("trk00000001"));
        assertEquals("javascript:pauseVideo()", pageCall());
    }
}
