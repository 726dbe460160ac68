/*
 * Opens MainActivity directly, with an AppConfig set on the app as the splash would leave it. It
 * checks the tab bar, the one-time download guide, back handling, the search bar and the
 * playing-wave icon. Before each test the PlayerData singleton is cleared by reflection and the
 * service-running flag is reset, because both are static and would carry queue state from one test
 * into the next. openMain sets the downloadable and bb flags and marks the last config request
 * time as now. Messages posted on the default EventBus are collected by the Messages subscriber,
 * and started services, activities and broadcasts are read from Robolectric shadows.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.PlayerPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen, opened as the splash opens it, with the remote flags in memory. */
public class StartMainTest extends AppTestBase {

    /** Collects the messages the main screen posts. */
    public static class Messages {
        /**
         * Each MessageEvent's text, in order of arrival; filled only while the instance is
         * registered on the default bus.
         */
        final List<String> posted = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            posted.add(event.getMsg());
        }
    }

    @Before
    public void freshQueue() throws Exception {
        // The private static instance field is set to null so no PlayerData queue from an earlier
        // test is left behind; the wave test's count of 2 then comes only from its own saved rows.
        Field f = PlayerData.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // The wave test sets this static flag true for one tap and relies on it starting false.
        FloatingPlayerService.sIsServiceRunning = false;
    }

    private static MainActivity openMain(boolean downloadable, boolean bb) {
        AppConfig config = new AppConfig();
        config.setDownloadable(downloadable);
        config.setBb_enable(bb);
        // The config is set on the app before the activity is built, so the flags are in place
        // when it is created.
        app().setAppConfig(config);
        // Fetched just now, as by the splash: no refresh within the day.
        DownloadPermissionUtils.lastRequestConfigTime = System.currentTimeMillis();
        return Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
    }

    private static void tap(TabLayout tabs, int i) {
        // Clicks the tab's custom view rather than calling select, so a tap on the tab already
        // selected still reaches the click handling that posts the scroll-to-top messages.
        tabs.getTabAt(i).getCustomView().performClick();
    }

    @Test
    public void fourTabsOpenOnFmWithoutBbAndReTapAsksThePageToScrollUp() {
        MainActivity main = openMain(false, false);
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textView)).getText().toString());
        }
        // With bb off the first tab is titled FM, and the screen opens on it at position 0.
        assertEquals(Arrays.asList("FM", main.getString(R.string.discovery),
                main.getString(R.string.player_playlist), main.getString(R.string.user)), titles);
        assertEquals(0, tabs.getSelectedTabPosition());

        Messages messages = new Messages();
        EventBus.getDefault().register(messages);
        tap(tabs, 2);
        assertEquals(2, tabs.getSelectedTabPosition());
        // A first tap on a tab only selects it and posts no scroll-top message.
        assertFalse(messages.posted.contains("playlist_scroll_top"));
        tap(tabs, 2);
        tap(tabs, 1);
        tap(tabs, 1);
        tap(tabs, 0);
        tap(tabs, 0);
        // Unregistered before the asserts so the subscriber does not stay on the shared default
        // bus after the test.
        EventBus.getDefault().unregister(messages);

        // Tabs 2, 1 and 0 were each tapped twice; the three repeat taps together must have posted
        // these three messages.
        assertTrue(messages.posted.containsAll(Arrays.asList("playlist_scroll_top", "homepage_scroll_top", "mp3_page_scroll_top")));
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void downloadGuideShowsOnceAndOkClearsIt() {
        // With downloadable true, the guide dialog shows on first open; OK dismisses it and stores
        // key_download_guide as false.
        openMain(true, true);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.ok).performClick();
        assertFalse(guide.isShowing());
        assertFalse(PrefsUtils.getBoolean("key_download_guide", true));

        // ShadowDialog.reset forgets the latest dialog, so a null after the second open proves the
        // guide was not shown again.
        ShadowDialog.reset();
        openMain(true, true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backGoesHomeAndSwitchesThePlayerToMini() {
        MainActivity main = openMain(false, false);
        // Back does not finish the main screen: it starts the home screen and broadcasts
        // msg_switch_mini instead.
        main.onBackPressed();

        Intent home = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(Shadows.shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "msg_switch_mini".equals(i.getAction())));
        assertFalse(main.isFinishing());
    }

    @Test
    public void searchBarOpensSearch() {
        MainActivity main = openMain(false, false);
        main.findViewById(R.id.rl_searchBar).performClick();
        assertEquals(SearchActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void waveIconReplaysTheSavedQueueOrOpensTheRunningPlayer() {
        PlayerPlaylistEntity first = new PlayerPlaylistEntity();
        first.setVideoId("trk00000001");
        first.setTitle("Morning Light");
        first.setOnlineMusic(true);
        PlayerPlaylistEntity playing = new PlayerPlaylistEntity();
        playing.setVideoId("trk00000002");
        playing.setTitle("Harbor Lights");
        playing.setOnlineMusic(true);
        // Two saved online rows with the second marked playing; the wave icon must resume from
        // trk00000002, not from the first row.
        playing.setPlaying(true);
        // The queue a previous session saved (PlayerData#save2DB writes it the same way).
        Completable.fromAction(() -> app().getRepository().getPlayerPlaylistDao().insertAll(Arrays.asList(first, playing)))
                .subscribeOn(Schedulers.io()).blockingAwait();
        PrefsUtils.putBoolean("key_player_is_youtube_music", true);
        // Overlays are allowed so the tap starts the service directly instead of asking for
        // permission first.
        ShadowSettings.setCanDrawOverlays(true);

        MainActivity main = openMain(false, false);
        View wave = main.findViewById(R.id.playing_wave_icon);
        // The icon becomes visible asynchronously, so the test waits before tapping it.
        waitFor(() -> wave.getVisibility() == View.VISIBLE);
        wave.performClick();

        Intent play = Shadows.shadowOf(main).getNextStartedService();
        assertEquals(FloatingPlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("trk00000002", ((OnlineMusicVO) play.getParcelableExtra("onlineMusic")).getVideoId());
        // The intent has the playback extra set to true, and PlayerData now holds both saved rows.
        assertTrue(play.getBooleanExtra("playback", false));
        assertEquals(2, PlayerData.getInstance().getOnlineMusics().size());

        // With the service marked running, a tap starts no service and instead broadcasts
        // msg_switch_full; the flag is put back right after the tap.
        FloatingPlayerService.sIsServiceRunning = true;
        wave.performClick();
        FloatingPlayerService.sIsServiceRunning = false;
        assertNull(Shadows.shadowOf(main).getNextStartedService());
        assertTrue(Shadows.shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "msg_switch_full".equals(i.getAction())));
    }
}
