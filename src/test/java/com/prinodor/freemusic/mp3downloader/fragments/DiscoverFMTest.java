/*
 * Robolectric tests of FMFragment inside the real MainActivity, fed by the catalog that
 * DiscoverTestBase serves. They check that FM channels become tabs, and that selecting a tab other
 * than the automatic first one fills PlayerDataLocalMusic and starts FloatingPlayerService with
 * the queue's first song. They also check that prev, play and next either post player messages or
 * start the channel, depending on the service's static flags. All tests read and write
 * FloatingPlayerService's static sIsFM, sIsServiceRunning and sIsPlaying, so each test starts and
 * ends with all three reset; otherwise a flag left set would switch the buttons' branch in a later
 * test.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.DiscoverTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.FMViewModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The FM tab: channels as tabs, a channel played as the FM queue, and the FM buttons. */
public class DiscoverFMTest extends DiscoverTestBase {
    /**
     * Titles of the channel on the second tab. The test checks the queue's size and then
     * containsAll, so the queue must hold exactly these nine songs, in any order.
     */
    private static final List<String> NEW_SONGS = Arrays.asList("Rope and Sail", "Lighthouse Waltz", "Paper Boats",
            "Rain on Glass", "Slow Kites", "Attic Radio", "North Road", "Cold Fire", "Pine Hollow");

    /**
     * Runs before each test, because the flags are static and keep whatever an earlier test or the
     * fragment left in them.
     */
    @Before
    public void notFM() {
        FloatingPlayerService.sIsFM = false;
        FloatingPlayerService.sIsServiceRunning = false;
        FloatingPlayerService.sIsPlaying = false;
    }

    @After
    public void clearFlags() {
        // Reset again afterwards, so a flag set here cannot reach tests that run later and read
        // the same static fields.
        notFM();
    }

    /**
     * Looked up on each call from the fragment's view, so callers must wait until the fragment has
     * one.
     */
    private static TabLayout tabs(FMFragment fm) {
        return fm.getView().findViewById(R.id.tabLayout);
    }

    private static TextView title(FMFragment fm) {
        return fm.getView().findViewById(R.id.title);
    }

    /** One tab per channel; the first is only shown, another one tapped plays as FM. */
    @Test
    public void channelsAreTabsAndATappedChannelPlays() {
        FMFragment fm = fragment(startApp(), FMFragment.class);
        // Waits for both tabs and a shown title, because checking only one of them could assert
        // before the other is set.
        waitFor(() -> tabs(fm).getTabCount() > 0 && title(fm).getText().length() > 0);

        // The served catalog yields three FM channels; tabs 0 and 1 are identified by name.
        assertEquals(3, tabs(fm).getTabCount());
        assertEquals("Hot Songs", tabs(fm).getTabAt(0).getText().toString());
        assertEquals("New Songs", tabs(fm).getTabAt(1).getText().toString());
        // The automatic first selection shows a song of the first channel and plays nothing.
        assertNull(Shadows.shadowOf(app()).peekNextStartedService());
        // sIsFM still being false shows that the automatic selection of tab 0 did not take the
        // play path.
        assertFalse(FloatingPlayerService.sIsFM);

        // Unlike the automatic first selection, this selection starts the service; nextService
        // returns that start intent, which carries the first song under "localMusic".
        tabs(fm).getTabAt(1).select();
        Intent service = nextService();
        LocalMusicVO first = service.getParcelableExtra("localMusic");
        List<String> queue = new ArrayList<>();
        for (LocalMusicVO vo : PlayerDataLocalMusic.getInstance().getLocalMusics()) {
            queue.add(vo.getTitle());
        }
        // Equal size plus containsAll means the queue is exactly NEW_SONGS. The started song must
        // be the queue's first entry, and the card must show its title.
        assertEquals(NEW_SONGS.size(), queue.size());
        assertTrue(queue.containsAll(NEW_SONGS));
        assertEquals(queue.get(0), first.getTitle());
        assertEquals(first.getTitle(), title(fm).getText().toString());
        assertTrue(FloatingPlayerService.sIsFM);
    }

    /** In FM mode with the player running the buttons drive it; otherwise play starts the channel. */
    @Test
    public void buttonsDriveThePlayerOnlyInFMMode() {
        // Opens the fragment in a freshly set-up MainActivity, and waits only for the first song's
        // title before clicking.
        FMFragment fm = fragment(Robolectric.buildActivity(MainActivity.class).setup().get(), FMFragment.class);
        waitFor(() -> title(fm).getText().length() > 0);
        // events.msgs collects the posted message strings in posting order, as the list comparison
        // below relies on.
        DiscoverTestBase.Events events = listen();

        // With sIsServiceRunning false, prev and next post nothing at all.
        fm.getView().findViewById(R.id.prev_button).performClick();
        fm.getView().findViewById(R.id.next_button).performClick();
        assertTrue(events.msgs.isEmpty());
        // In the same state, play starts the channel as FM instead of posting a play/pause
        // message.
        fm.getView().findViewById(R.id.play_button).performClick();
        nextService();
        assertTrue(FloatingPlayerService.sIsFM);

        // Marking the service as running switches the buttons to messages: each click posts one
        // message, in click order, and no further service start is queued.
        FloatingPlayerService.sIsServiceRunning = true;
        fm.getView().findViewById(R.id.play_button).performClick();
        fm.getView().findViewById(R.id.prev_button).performClick();
        fm.getView().findViewById(R.id.next_button).performClick();
        assertEquals(Arrays.asList("msg_player_play_pause", "msg_player_pre", "msg_player_next"), events.msgs);
        assertNull(Shadows.shadowOf(app()).peekNextStartedService());

        // The flag is set before the state-changed message is posted, and the play button is
        // expected to show the pause icon after that message.
        FloatingPlayerService.sIsPlaying = true;
        EventBus.getDefault().post(new MessageEvent("msg_player_state_changed"));
        waitFor(() -> true);
        ImageView play = fm.getView().findViewById(R.id.play_button);
        assertEquals(R.drawable.ic_icon_pause, Shadows.shadowOf(play.getDrawable()).getCreatedFromResId());

        // The player cues the next FM song: the card follows.
        LocalMusicVO next = PlayerDataLocalMusic.getInstance().getLocalMusics().get(1);
        // msg_player_cue_fm carries its song through setLocalMusicVO; here that is the queue's
        // second entry, and the card must switch to its title.
        MessageEvent cue = new MessageEvent("msg_player_cue_fm");
        cue.setLocalMusicVO(next);
        EventBus.getDefault().post(cue);
        waitFor(() -> true);
        assertEquals(next.getTitle(), title(fm).getText().toString());
    }

    /** A channel whose songs fail to load ends the loading state with the error view. */
    @Test
    public void failedChannelShowsTheError() {
        FMFragment fm = fragment(Robolectric.buildActivity(MainActivity.class).setup().get(), FMFragment.class);
        waitFor(() -> title(fm).getText().length() > 0);
        // ViewModelProviders.of(fm) returns the fragment-scoped FMViewModel, the same instance the
        // fragment works with.
        FMViewModel model = ViewModelProviders.of(fm).get(FMViewModel.class);
        // An id that the served catalog does not contain, so the request ends in an error.
        model.requestPlaylist("bl-nosuchfm");
        waitFor(() -> Boolean.TRUE.equals(model.getIsError().getValue()));
        // After the error, isLoading must be false rather than stuck at true.
        assertEquals(Boolean.FALSE, model.getIsLoading().getValue());
    }

    /** A channel without songs leaves the card as it was instead of crashing. */
    @Test
    @SuppressWarnings("unchecked")
    public void emptyChannelKeepsTheCard() throws Exception {
        // Copies playlist 3, renames it to Empty FM with kind fm and an empty track list, and
        // inserts it at index 0, so it becomes the first of four FM tabs.
        serveCatalog(catalog -> {
            List<Object> playlists = (List<Object>) catalog.get("playlists");
            Map<String, Object> empty = new java.util.LinkedHashMap<>((Map<String, Object>) playlists.get(3));
            empty.put("id", "bl-emptyfm001");
            empty.put("name", "Empty FM");
            empty.put("kinds", Arrays.asList("fm"));
            empty.put("tracks", new ArrayList<>());
            playlists.add(0, empty);
        });
        FMFragment fm = fragment(Robolectric.buildActivity(MainActivity.class).setup().get(), FMFragment.class);
        // Four tabs: the empty channel plus the three usual ones.
        waitFor(() -> tabs(fm).getTabCount() == 4);
        assertEquals("Empty FM", tabs(fm).getTabAt(0).getText().toString());

        // Tab 1 has songs, so selecting it fills the card and starts the service. nextService
        // consumes that start, so the final null check sees only later starts.
        tabs(fm).getTabAt(1).select();
        waitFor(() -> title(fm).getText().length() > 0);
        String shown = title(fm).getText().toString();
        nextService();
        FMViewModel model = ViewModelProviders.of(fm).get(FMViewModel.class);
        // Selecting the empty channel: once loading is false, the title must be unchanged and no
        // new service start may be queued.
        tabs(fm).getTabAt(0).select();
        waitFor(() -> Boolean.FALSE.equals(model.getIsLoading().getValue()));
        assertEquals(shown, title(fm).getText().toString());
        assertNull(Shadows.shadowOf(app()).peekNextStartedService());
    }
}
