/*
 * Covers the pages inside the floating player and what they store: favourite state in the
 * repository and at the backend, the queue list and its saved copy, the lyrics page with its
 * feedback and editing, and the bottom bar on CommonActivity screens. Views are read from the
 * service's floating window, or from the lyrics page found by climbing up from tv_lyric. Backend
 * state is read with GET requests to the test server, and database state through the repository on
 * the io helper. Both are written off the main thread, so checks poll with runUntil.
 */
package com.prinodor.freemusic.mp3downloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.LyricsUtils;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The player's pages and what they store: favourite, queue page, lyrics page, edit
 * lyrics.
 */
public class FloatingPlayerPagesTest extends FloatingPlayerTestBase {

    /**
     * Climbs from tv_lyric to the ancestor that sits directly in a ViewPager and returns that
     * page, so sibling views on the same page can be found. tv_lyric must have a ViewPager
     * ancestor.
     */
    private ViewGroup lyricPage() {
        View v = view(R.id.tv_lyric);
        while (!(v.getParent() instanceof androidx.viewpager.widget.ViewPager)) {
            v = (View) v.getParent();
        }
        return (ViewGroup) v;
    }

    private String favouritesAtBackend(String userId) throws Exception {
        // Returns the raw response body, and callers only test whether it contains a video id.
        return serverGet("/api.music-backend.example/api/v2/my_playlists?user_id=" + userId);
    }

    @Test
    public void favouriteTogglesInTheDatabaseAndAtTheBackend() throws Exception {
        // The guest registers as at first start; its id is read back as on a later launch.
        DownloadPermissionUtils.getConfig();
        // getConfig runs the first-start registration. The test waits for the app config, then
        // reads the guest id from prefs ("-1" if missing) the way a later launch would.
        waitFor(() -> app().getAppConfig() != null);
        BasicApp.sGuestUserId = PrefsUtils.getString("key_guest_user_id", "-1");
        play(track(1));
        pageReady();
        pageState("PLAYING");

        View favourite = view(R.id.ib_favorite);
        click(R.id.ib_favorite);
        runUntil(favourite::isActivated);
        // blockingGet waits for the repository's answer, so the database row is checked directly.
        assertTrue(io(() -> app().getRepository().isFavorite("trk00000001").blockingGet()));
        runUntil(() -> {
            try {
                return favouritesAtBackend(BasicApp.sGuestUserId).contains("trk00000001");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // The notification's star toggles it back.
        broadcast(FloatingPlayerService.Message_Favorite);
        runUntil(() -> !favourite.isActivated());
        assertFalse(io(() -> app().getRepository().isFavorite("trk00000001").blockingGet()));
        runUntil(() -> {
            try {
                return !favouritesAtBackend(BasicApp.sGuestUserId).contains("trk00000001");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void favouriteWithNoFlaggedItem() {
        play(track(1));
        pageReady();
        // The queue is replaced after playback starts with tracks that leave out the playing one,
        // and the favourite button must still turn on.
        queue(track(2), track(3));
        click(R.id.ib_favorite);
        View favourite = view(R.id.ib_favorite);
        runUntil(favourite::isActivated);
    }

    @Test
    public void queuePageRowPlaysAndTheQueueIsSaved() throws Exception {
        queue(track(1), track(2), track(3));
        play(track(1));
        pageReady();
        RecyclerView rows = view(R.id.rv_onlineMusic);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Adapter position 2 is the third row, track 3. The click only queues a service intent, so
        // startService must deliver it before loadVideo(3, 0f) can appear.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        startService();
        assertEquals(loadVideo(3, 0f), pageCall());

        runUntil(() -> {
            try {
                // The saved player playlist must hold all three rows, in queue order, with track 3
                // last.
                List<PlayerPlaylistEntity> saved = io(() -> app().getRepository().getPlayerPlaylistDao().getAllOnlineMusics());
                return saved.size() == 3 && saved.get(2).getVideoId().equals("trk00000003");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void noLyricsOffersFeedbackToTheVideoService() throws Exception {
        useConfig(true, true);
        // track 2 has no lyric, so the lyrics page offers the feedback action. The click must turn
        // its text into feedback_successful and leave a request for trk00000002 at the video
        // service.
        play(track(2)); // no lyric on the lyrics host
        View feedback = lyricPage().findViewById(R.id.ll_noLyricsFeedback);
        runUntil(() -> feedback.getVisibility() == View.VISIBLE);
        feedback.performClick();
        TextView text = lyricPage().findViewById(R.id.tv_noLyricsFeedback);
        runUntil(() -> text.getText().toString().equals(app().getString(R.string.feedback_successful)));
        assertTrue(serverGet("/api.videoservice.example/lyric/feedback/trk00000002").contains("trk00000002"));
    }

    @Test
    public void savedLyricsShowWithoutStorage() {
        // Lyrics written with writeLyrics are shown with a trailing newline. They appear without
        // any storage grant, and a track with no saved lyrics shows an empty view.
        useConfig(false, true);
        LyricsUtils.writeLyrics("trk00000001", "la la la");
        play(track(1));
        assertEquals("la la la\n", ((TextView) lyricPage().findViewById(R.id.tv_lyric)).getText().toString());
        play(track(2));
        assertEquals("", ((TextView) lyricPage().findViewById(R.id.tv_lyric)).getText().toString());
    }

    @Test
    public void editedLyricsAreSavedAndShown() {
        useConfig(false, true);
        grantStorage();
        play(track(1));
        lyricPage().findViewById(R.id.iv_menu).performClick();
        // The lyrics menu opens as a dialog, so its edit entry is found on the latest shown
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_editLyric).performClick();
        advance(0);
        // Opening the editor sets sPlayerType to 1, the value the bottom-bar broadcast sets. After
        // confirming, it returns to 2, the value it has right after play.
        assertEquals(1, FloatingPlayerService.sPlayerType);
        Intent open = Shadows.shadowOf(app()).getNextStartedActivity();
        // The editor is CommonActivity started with KEY_ACTIVITY_TYPE 10, and it is built here
        // from that same intent.
        assertEquals(10, open.getIntExtra(CommonActivity.KEY_ACTIVITY_TYPE, -1));

        ActivityController<CommonActivity> edit = Robolectric.buildActivity(CommonActivity.class, open).setup();
        ((EditText) edit.get().findViewById(R.id.et_lyric)).setText("  new words ");
        edit.get().findViewById(R.id.btn_confirm).performClick();
        advance(0);
        assertEquals("new words\n", LyricsUtils.readLyrics("trk00000001"));
        assertEquals("new words", ((TextView) lyricPage().findViewById(R.id.tv_lyric)).getText().toString());
        assertEquals(2, FloatingPlayerService.sPlayerType);
        assertTrue(edit.get().isFinishing());
    }

    @Test
    public void bottomBarFollowsThePlayerOnCommonScreens() {
        play(track(1));
        ActivityController<CommonActivity> screen = Robolectric.buildActivity(CommonActivity.class,
                new Intent(app(), CommonActivity.class).putExtra(CommonActivity.KEY_ACTIVITY_TYPE, 3)).setup();
        View bar = screen.get().findViewById(R.id.bottom_control_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The close broadcast and the service's destroy must hide the CommonActivity screen's
        // bottom bar.
        broadcast(FloatingPlayerService.Message_Close);
        destroy();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
