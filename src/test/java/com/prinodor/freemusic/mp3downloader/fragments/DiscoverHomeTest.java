/*
 * Robolectric tests of HomeFragment inside MainActivity. Before each launch the bb flag is cached
 * in prefs, and the catalog comes from DiscoverTestBase. Each test waits until the list has all
 * its rows (19 for the default catalog), then taps rows, slides or shortcuts and checks the intent
 * of the activity or service that was started. Whether the slideshow runs is read from the private
 * mIsTimerRun field by reflection. After every test homepage_slideshow_stop is posted, so a
 * running slideshow does not carry over into the next test.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.DiscoverTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.adapters.HomePageAdapter;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.HomeViewModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The discovery tab: sections, slideshow, shortcuts, singers, topic music, free MP3, hot playlists. */
public class DiscoverHomeTest extends DiscoverTestBase {
    // Rows with 3 singers and 5 MP3 songs: 0 slideshow, 1 shortcuts, 2 singer title, 3-5 singers,
    // 6 topic title, 7 topic songs, 8 MP3 title, 9-13 MP3 songs, 14 hot title, 15- hot playlists.
    private MainActivity mMain;

    /**
     * Posted on the default EventBus after each test, whether or not the slideshow was started.
     */
    @After
    public void stopSlideshow() {
        EventBus.getDefault().post(new MessageEvent("homepage_slideshow_stop"));
    }

    /** MainActivity with the remote flags cached from an earlier start. */
    private HomeFragment openHome(boolean bb) {
        // Written before the activity is built, so that start finds the flag already cached, as
        // after an earlier launch.
        PrefsUtils.putBoolean(Constants.KEY_LAST_CONFIG_BB_ENABLE, bb);
        // Kept in mMain so that the tab test can reach the main tab bar.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        return fragment(mMain, HomeFragment.class);
    }

    private static RecyclerView list(HomeFragment home) {
        return home.getView().findViewById(R.id.recyclerView);
    }

    private static RecyclerView loaded(HomeFragment home, int rows) {
        RecyclerView list = list(home);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View slide(RecyclerView list, String title) {
        // Row 0 holds the ViewPager; the wait ensures the pager has an adapter before its pages
        // are read.
        ViewPager pager = row(list, 0).findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        // Only pages that are the pager's children are searched, so the slide must be the current
        // page or a neighbour; otherwise the AssertionError is thrown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.tv_title).equals(title)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no slide " + title);
    }

    private static AlbumSummary album(Intent intent) {
        return intent.getParcelableExtra("key_data");
    }

    private static boolean slideshowRuns(HomeFragment home) throws Exception {
        // mIsTimerRun is private, so it is read by reflection; if the field is renamed, these
        // tests fail with NoSuchFieldException.
        Field f = HomeFragment.class.getDeclaredField("mIsTimerRun");
        f.setAccessible(true);
        return f.getBoolean(home);
    }

    /** Every section is filled from its own request. */
    @Test
    public void sectionsShowTheirData() {
        // 19 rows: rows 0-14 are the fixed sections from the row map, and four hot playlists
        // follow.
        RecyclerView list = loaded(openHome(true), 19);
        assertEquals(app().getString(R.string.hot_singer), text(row(list, 2), R.id.title));
        assertEquals("Bright Harbor", text(row(list, 3), R.id.tv_title));
        assertEquals(app().getString(R.string.topic_music), text(row(list, 6), R.id.title));
        // Row 7 holds its own nested list with the ten topic songs.
        RecyclerView topic = row(list, 7).findViewById(R.id.recyclerView);
        assertEquals(10, topic.getAdapter().getItemCount());
        assertEquals("Free MP3", text(row(list, 8), R.id.title));
        assertEquals("Morning Light", text(row(list, 9), R.id.title));
        assertEquals(app().getString(R.string.hot_playlist), text(row(list, 14), R.id.tv_title));
        assertEquals("Hot Songs", text(row(list, 15), R.id.tv_title));
    }

    /** A type-0 slide plays its track, a type-3 slide opens its link. */
    @Test
    public void slidesPlayOrOpenTheirLink() {
        RecyclerView list = loaded(openHome(true), 19);
        // A type-0 slide starts the service with its track as "onlineMusic".
        slide(list, "Morning Light").performClick();
        OnlineMusicVO played = nextService().getParcelableExtra("onlineMusic");
        assertEquals("trk00000001", played.getVideoId());

        // A type-3 slide starts an ACTION_VIEW activity with the slide's link as data.
        slide(list, "Bright Harbor on YouTube").performClick();
        Intent view = nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/channel/UCbrightharbor0001", view.getDataString());
    }

    /** The slideshow runs again when the user comes back to the discovery tab. */
    @Test
    public void slideshowRestartsWhenTheTabIsShownAgain() throws Exception {
        HomeFragment home = openHome(true);
        loaded(home, 19);
        assertTrue(slideshowRuns(home));
        TabLayout tabs = mMain.findViewById(R.id.tabs);
        // Showing tab 0 stops the slideshow timer, and going back to tab 1 must start it again;
        // the tabs' custom views are clicked as a user would tap them.
        tabs.getTabAt(0).getCustomView().performClick();
        waitFor(() -> true);
        assertFalse(slideshowRuns(home));
        tabs.getTabAt(1).getCustomView().performClick();
        waitFor(() -> true);
        assertTrue(slideshowRuns(home));
    }

    /** One or two slides still make a slideshow that can advance. */
    @Test
    @SuppressWarnings("unchecked")
    public void twoSlidesMakeASlideshow() throws Exception {
        // Removing slide 2 leaves two slides, Morning Light and Paper Boats.
        serveCatalog(catalog -> ((List<Object>) catalog.get("slideshow")).remove(2));
        RecyclerView list = loaded(openHome(true), 19);
        ViewPager pager = row(list, 0).findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(text(pager.getChildAt(i), R.id.tv_title));
        }
        assertTrue(shown.containsAll(Arrays.asList("Morning Light", "Paper Boats")));
        // Two steps: after each, the page number has risen by one and the pager has three
        // children, so two slides still give a previous and a next page.
        for (int i = 0; i < 2; i++) {
            int page = pager.getCurrentItem();
            // The next page, as the timer or a swipe turns it (without the scroll animation,
            // which Robolectric does not draw).
            pager.setCurrentItem(page + 1, false);
            waitFor(() -> true);
            assertEquals(page + 1, pager.getCurrentItem());
            // The current page and both neighbours are shown.
            assertEquals(3, pager.getChildCount());
        }
    }

    /** Hot, weekly and latest open their list without the collect button; ranking opens CA 13. */
    @Test
    public void shortcutsOpenTheirLists() {
        RecyclerView list = loaded(openHome(true), 19);
        View shortcuts = row(list, 1);
        shortcuts.findViewById(R.id.ll_hot).performClick();
        Intent hot = nextActivity();
        // The favourite extra's default is true, so only an explicit false passes.
        assertEquals(11, hot.getIntExtra("key_activity_type", -1));
        assertFalse(hot.getBooleanExtra("key_favorite_button", true));
        assertEquals("bl-hotsongs01", album(hot).getId());
        shortcuts.findViewById(R.id.ll_weekly).performClick();
        assertEquals("bl-weektop001", album(nextActivity()).getId());
        shortcuts.findViewById(R.id.ll_latest).performClick();
        assertEquals("bl-newsongs01", album(nextActivity()).getId());
        shortcuts.findViewById(R.id.ll_ranking).performClick();
        assertEquals(13, nextActivity().getIntExtra("key_activity_type", -1));
    }

    /** The singer header opens all singers; a singer opens the singer screen (with bb). */
    @Test
    public void singersOpenTheirScreens() {
        RecyclerView list = loaded(openHome(true), 19);
        // Row 2 is the singer header; row 4 is the second singer, Paper Lantern.
        row(list, 2).performClick();
        assertEquals(22, nextActivity().getIntExtra("key_activity_type", -1));
        row(list, 4).performClick();
        Intent singer = nextActivity();
        assertEquals(24, singer.getIntExtra("key_activity_type", -1));
        assertEquals("Paper Lantern", album(singer).getTitle());
        assertEquals("bl-album-pl01", album(singer).getId());
    }

    /** The topic header opens its "more" screen; a topic song plays online. */
    @Test
    public void topicMusicOpensAndPlays() {
        RecyclerView list = loaded(openHome(true), 19);
        row(list, 6).performClick();
        Intent more = nextActivity();
        assertEquals(23, more.getIntExtra("key_activity_type", -1));
        assertEquals("bl-topic00001", album(more).getId());

        RecyclerView topic = row(list, 7).findViewById(R.id.recyclerView);
        // Index 1 of the nested topic list is Tidal Steps, which must start as an online song.
        tapRow(topic, 1);
        OnlineMusicVO played = nextService().getParcelableExtra("onlineMusic");
        assertEquals("Tidal Steps", played.getTitle());
    }

    /** The MP3 header opens CA 21; a song puts the whole MP3 section in the queue and plays. */
    @Test
    public void freeMP3OpensAndPlays() {
        RecyclerView list = loaded(openHome(true), 19);
        row(list, 8).performClick();
        assertEquals(21, nextActivity().getIntExtra("key_activity_type", -1));

        // Row 10 is the second MP3 song (MP3 rows are 9-13). The queue is all five MP3 songs in
        // display order, not only the tapped one.
        row(list, 10).performClick();
        LocalMusicVO played = nextService().getParcelableExtra("localMusic");
        assertEquals("Tidal Steps", played.getTitle());
        List<String> queue = new ArrayList<>();
        for (LocalMusicVO vo : PlayerDataLocalMusic.getInstance().getLocalMusics()) {
            queue.add(vo.getTitle());
        }
        assertEquals(Arrays.asList("Morning Light", "Tidal Steps", "Lantern Walk", "Quiet Pier", "Evening Tide"), queue);
    }

    /** Hot playlists load page by page while scrolling and stop at the last page; a cell opens CA 17 without bb. */
    @Test
    @SuppressWarnings("unchecked")
    public void hotPlaylistsArePagedUntilTheLast() throws Exception {
        // Turns bb off and appends 20 copies of playlist 1 with distinct ids and names, giving
        // enough hot playlists for a second page.
        serveCatalog(catalog -> {
            ((Map<String, Object>) catalog.get("config")).put("bb_enable", false);
            List<Object> playlists = (List<Object>) catalog.get("playlists");
            for (int i = 0; i < 20; i++) {
                Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) playlists.get(1));
                copy.put("id", "bl-hotcopy" + i);
                copy.put("name", "Hot copy " + i);
                playlists.add(copy);
            }
        });
        // Without bb the hot lists of every language are served: 5 + 20 = 25, 2 singers (genre 2).
        HomeFragment home = openHome(false);
        HomeViewModel model = ViewModelProviders.of(home).get(HomeViewModel.class);
        RecyclerView list = list(home);
        // Waits for both the first page of playlists and the MP3 section, so the row count read
        // later covers every section.
        waitFor(() -> model.getOnlinePlaylistEntities().getValue() != null && ((HomePageAdapter) list.getAdapter()).mp3Count() > 0);
        // The first page holds 20 of the 25 playlists, so canLoadMore is still true.
        assertEquals(20, model.getOnlinePlaylistEntities().getValue().size());
        assertTrue(model.canLoadMore());

        // The scroll loads the remaining 5. The wait requires all three conditions: 25 playlists,
        // canLoadMore false and loading finished.
        scrollToEnd(list);
        waitFor(() -> model.getOnlinePlaylistEntities().getValue().size() == 25 && model.canLoadMore() == false
                && Boolean.FALSE.equals(model.getIsLoading().getValue()));
        int rows = list.getAdapter().getItemCount();
        // Scrolling to the end again must leave the row count unchanged.
        scrollToEnd(list);
        assertFalse(model.canLoadMore());
        assertEquals(rows, list.getAdapter().getItemCount());

        // The last row is the last appended copy, bl-hotcopy19; without bb it opens type 17.
        row(list, rows - 1).performClick();
        Intent cell = nextActivity();
        assertEquals(17, cell.getIntExtra("key_activity_type", -1));
        assertEquals("bl-hotcopy19", album(cell).getId());
    }
}
