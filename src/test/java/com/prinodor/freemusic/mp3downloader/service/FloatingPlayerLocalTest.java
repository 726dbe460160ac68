/*
 * Tests playback of local files and MP3 streams in ExoPlayer through the floating player: start,
 * the views shown, moving on at the end of a track, repeat-one and seeking. Each test plays
 * through the base class, then polls ExoPlayer with runUntil or steps the clock with advance.
 */
package com.prinodor.freemusic.mp3downloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.views.PlayerSeekBar;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Local files and MP3 streams through ExoPlayer: playback, the end of a track and seeking in milliseconds. */
public class FloatingPlayerLocalTest extends FloatingPlayerTestBase {

    /**
     * Reads the URI of ExoPlayer's current media item. It assumes an item is set and fails if none
     * is.
     */
    private String playingUri() {
        return exo().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void localFilePlaysInExoPlayerWithItsCover() throws Exception {
        grantStorage(); // the local music screen opens only with it
        File file = new File(app().getFilesDir(), "My Song.mp3");
        // Files.copy throws if the target already exists, so this relies on a fresh files
        // directory.
        Files.copy(Paths.get("stubs/server/media/tune1.mp3"), file.toPath());
        LocalMusicVO song = new LocalMusicVO();
        song.setTitle("My Song");
        song.setAuthor("Me");
        song.setCoverUrl(server.getBaseUrl() + "/media/cover2.png");
        song.setFilePath(file.getAbsolutePath());
        play(song);

        assertEquals(song.getFilePath(), PlayerDataLocalMusic.getInstance().getLocalMusics().get(0).getFilePath());
        runUntil(() -> exo().isPlaying());
        // getDuration is in milliseconds, so the division passes for any clip from 2000 to 2999
        // ms.
        assertEquals(2, exo().getDuration() / 1000);
        assertEquals(View.VISIBLE, view(R.id.iv_cover).getVisibility());
        // A local track shows its cover image in place of the web player view.
        assertEquals(View.INVISIBLE, view(R.id.youtube_player_view).getVisibility());
    }

    @Test
    public void mp3StreamPlaysFromItsUrl() {
        play(mp3(1));
        runUntil(() -> exo().isPlaying());
        assertEquals(mp3(1).getFilePath(), playingUri());
        // The add-to-playlist button is hidden for an MP3 track.
        assertEquals(View.GONE, view(R.id.ib_add2playlist).getVisibility());
    }

    @Test
    public void exoPlayerEndPlaysTheNextTrack() {
        PlayerDataLocalMusic.getInstance().replaceAll(Arrays.asList(mp3(1), mp3(3)));
        play(mp3(1));
        runUntil(() -> exo().isPlaying());
        // No call advances the track. ExoPlayer reaching the end of mp3 1 must by itself start mp3
        // 3.
        runUntil(() -> playingUri().equals(mp3(3).getFilePath()));
        // The second list entry is now flagged as playing, so the list follows what ExoPlayer
        // plays.
        assertTrue(PlayerDataLocalMusic.getInstance().getLocalMusics().get(1).isPlaying());
    }

    @Test
    public void repeatOneReplaysTheLocalTrack() {
        PlayerDataLocalMusic.getInstance().replaceAll(Arrays.asList(mp3(1), mp3(3)));
        play(mp3(1));
        click(R.id.repeat_button);
        // Waits until the clip is past 1.5 s. The next wait then can only pass if playback went
        // back to the start.
        runUntil(() -> exo().getCurrentPosition() > 1500);
        // It starts over instead of going on to the next track.
        runUntil(() -> exo().isPlaying() && exo().getCurrentPosition() < 1000);
        assertEquals(mp3(1).getFilePath(), playingUri());
    }

    @Test
    public void seekBarSeeksExoPlayerInMilliseconds() {
        play(mp3(1));
        runUntil(() -> exo().isPlaying());
        PlayerSeekBar seekBar = view(R.id.player_seekbar);
        // The bar's max of 2 matches the clip's two whole seconds, so each step stands for one
        // second.
        assertEquals(2, seekBar.getMax());
        // The track is 200 px wide inside its padding. A tap 100 px in is its middle, which maps
        // to value 1 of 2, that is 1000 ms.
        int width = 200 + seekBar.getPaddingLeft() + seekBar.getPaddingRight();
        seekBar.measure(width, 40);
        seekBar.layout(0, 0, width, 40);
        float x = seekBar.getPaddingLeft() + 100;
        long t = now();
        seekBar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 20, t));
        seekBar.onTouchEvent(touch(MotionEvent.ACTION_UP, x, 20, t + 50));
        advance(0);
        assertTrue(exo().getCurrentPosition() >= 1000);
    }

    @Test
    public void addToPlaylistComesBackForAnOnlineTrackAfterAnMp3() {
        play(mp3(1));
        assertEquals(View.GONE, view(R.id.ib_add2playlist).getVisibility());
        // Playing an online track after an MP3 shows the add-to-playlist button again.
        play(track(2));
        assertEquals(View.VISIBLE, view(R.id.ib_add2playlist).getVisibility());
    }
}
