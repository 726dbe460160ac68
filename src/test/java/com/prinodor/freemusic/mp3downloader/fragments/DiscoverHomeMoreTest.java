/*
 * Robolectric tests for the screens opened from the discovery tab's headers and for the singer
 * screen. Each test has NavigationHelper build the intent, opens the resulting CommonActivity,
 * waits until its RecyclerView has an expected number of rows, and then taps rows. A tap on an MP3
 * row fills PlayerDataLocalMusic and starts the service with "localMusic"; a tap on an online row
 * fills PlayerData and uses "onlineMusic". The singer test also scrolls, to check that a page is
 * loaded only near the end and that loading stops once SearchResultViewModel reports nothing more.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.DiscoverTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The discovery tab's "more" screens and the singer screen. */
public class DiscoverHomeMoreTest extends DiscoverTestBase {

    /** Opens the screen with the intent HomePageAdapter has NavigationHelper build. */
    private static CommonActivity openAlbum(int type, AlbumSummary summary) {
        // A bare Activity serves as the starting context; nextActivity takes the intent it
        // started, and open turns that intent into the CommonActivity that is returned.
        NavigationHelper.openAlbum(Robolectric.buildActivity(Activity.class).setup().get(), type, summary);
        return open(nextActivity());
    }

    private static RecyclerView list(CommonActivity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.container).findViewById(R.id.recyclerView);
        // Waits until the adapter holds exactly the given number of rows, so a list with extra or
        // missing rows never passes this point.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Every free MP3 song of the app's language, numbered; a tap plays the list from there. */
    @Test
    public void homeMP3MoreListsAndPlays() {
        grantStorage();
        // Type 21 with a summary whose id is empty; ten MP3 songs are expected.
        RecyclerView list = list(openAlbum(21, new AlbumSummary("", "Free MP3", "", "")), 10);
        View row = row(list, 9);
        // Row 9 shows position 10, so numbering starts at one.
        assertEquals("10", text(row, R.id.position));
        assertEquals("Pine Hollow", text(row, R.id.title));
        row.performClick();
        // The started song is the tapped one, and the queue holds all ten songs, not only those
        // after the tapped row.
        LocalMusicVO played = nextService().getParcelableExtra("localMusic");
        assertEquals("trk00000019", played.getVideoId());
        assertEquals(10, PlayerDataLocalMusic.getInstance().getLocalMusics().size());
    }

    /** All singers; a singer opens the singer screen with bb, else its MP3 list. */
    @Test
    public void singersOpenSingerScreenOrMP3List() {
        // bb is cached as enabled before the screen opens; with bb, a singer opens type 24.
        PrefsUtils.putBoolean(Constants.KEY_LAST_CONFIG_BB_ENABLE, true);
        NavigationHelper.openCommonActivity(Robolectric.buildActivity(Activity.class).setup().get(), 22);
        RecyclerView list = list(open(nextActivity()), 3);
        assertEquals("Northwind Trio", text(row(list, 2), R.id.tv_title));
        row(list, 2).performClick();
        Intent singer = nextActivity();
        // -1 as the default makes a missing extra fail the check instead of matching.
        assertEquals(24, singer.getIntExtra("key_activity_type", -1));
        assertEquals("Northwind Trio", ((AlbumSummary) singer.getParcelableExtra("key_data")).getTitle());
        assertEquals("bl-album-nw01", ((AlbumSummary) singer.getParcelableExtra("key_data")).getId());
    }

    /** The topic's songs; a tap plays online. */
    @Test
    public void topicMusicMorePlays() {
        // Type 23 with the topic's id; its ten songs are online tracks.
        RecyclerView list = list(openAlbum(23, new AlbumSummary("bl-topic00001", "Topic music", "", "")), 10);
        assertEquals("Slow Kites", text(row(list, 7), R.id.tv_title));
        row(list, 7).performClick();
        OnlineMusicVO played = nextService().getParcelableExtra("onlineMusic");
        assertEquals("trk00000015", played.getVideoId());
    }

    /** The singer's videos; a tap queues them and plays; more load only near the end. */
    @Test
    @Config(qualifiers = "h380dp")
    public void singerDetailPlaysAndPagesNearTheEnd() {
        CommonActivity activity = openAlbum(24, new AlbumSummary("bl-album-bh01", "Bright Harbor", "", ""));
        // The fragment-scoped SearchResultViewModel, read later to check whether more pages
        // remain.
        SearchResultViewModel model = ViewModelProviders.of(fragment(activity, SingerDetailFragment.class))
                .get(SearchResultViewModel.class);
        // The YouTube row, then the first 10 videos.
        RecyclerView list = list(activity, 11);
        // Row 0 is the YouTube row, so row 3 is the third video, trk00000003.
        row(list, 3).performClick();
        OnlineMusicVO played = nextService().getParcelableExtra("onlineMusic");
        assertEquals("trk00000003", played.getVideoId());
        // Only the ten loaded videos are queued.
        assertEquals(10, PlayerData.getInstance().getOnlineMusics().size());

        // A scroll near the top loads nothing more.
        list.scrollToPosition(0);

        // A one-pixel scroll at the top must not request a page; the row count stays at 11.
        list.smoothScrollBy(0, 1);
        settle();
        assertEquals(11, list.getAdapter().getItemCount());

        // Reaching the end loads the next page, which adds two videos (11 to 13 rows).
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // A second scroll to the end adds no rows, and canLoadMore is now false.
        scrollToEnd(list);
        settle();
        assertFalse(model.canLoadMore());
        assertEquals(13, list.getAdapter().getItemCount());
    }
}
