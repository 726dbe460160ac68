/*
 * Robolectric tests for the album screens opened through NavigationHelper: a backend playlist of
 * type 11, a YouTube playlist of type 12, the ranking of type 13 and an MP3 album list of type 17.
 * intentOf captures the intent a NavigationHelper call starts, so screens open as the app would
 * open them. stored reads the local playlist row on the io scheduler, and collectedOnServer asks
 * the backend for a guest's collections. Together they let the collect tests check both sides
 * after each fab click. Playback is checked through the service intent nextService returns and
 * through the player singletons' queues.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.DiscoverTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.viewmodel.AlbumViewModel;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchAlbumViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/** Backend and YouTube playlists with the collect button, the ranking, and the MP3 list. */
public class DiscoverAlbumTest extends DiscoverTestBase {

    /** The intent NavigationHelper builds when an opener screen calls it. */
    private static Intent intentOf(java.util.function.Consumer<Context> opener) {
        // A throwaway Activity serves as the context. nextActivity then returns the intent the
        // opener started from it.
        opener.accept(Robolectric.buildActivity(Activity.class).setup().get());
        return nextActivity();
    }

    private static CommonActivity openAlbum(int type, String id, String title) {
        // The summary carries only the id and title. The other two fields are empty strings.
        return open(intentOf(c -> NavigationHelper.openAlbum(c, type, new AlbumSummary(id, title, "", ""))));
    }

    private static RecyclerView list(CommonActivity activity) {
        // The list is looked up inside the container view, where the album fragment puts its list.
        return activity.findViewById(R.id.container).findViewById(R.id.recyclerView);
    }

    private static OnlinePlaylistEntity stored(String id) {
        // The DAO read runs on the io scheduler, and the test blocks for its result.
        return Single.fromCallable(() -> {
            OnlinePlaylistEntity e = app().getRepository().getOnlinePlaylistDao().getPlaylist(id);
            // A missing row becomes a placeholder built with -1, so callers can call getType()
            // without a null check.
            return e != null ? e : new OnlinePlaylistEntity(null, null, null, null, -1, 0);
        }).subscribeOn(Schedulers.io()).blockingGet();
    }

    @SuppressWarnings("unchecked")
    private static List<String> collectedOnServer(String userId) throws Exception {
        // Gson parses the reply into plain maps and lists. The ids come from
        // data.collections[*].id.
        Map<String, Object> reply = new Gson().fromJson(
                request("GET", "/api.music-backend.example/api/v2/my_playlists?user_id=" + userId, null), Map.class);
        List<String> ids = new ArrayList<>();
        for (Object c : (List<Object>) ((Map<String, Object>) reply.get("data")).get("collections")) {
            ids.add((String) ((Map<String, Object>) c).get("id"));
        }
        return ids;
    }

    /** A backend playlist pages by 20 to its last page; a tap queues the list and plays. */
    @Test
    @SuppressWarnings("unchecked")
    public void albumPagesToTheLastPageAndPlays() throws Exception {
        // Puts every catalog track id into the first playlist, so it spans more than one page of
        // 20.
        serveCatalog(catalog -> {
            List<Object> all = new ArrayList<>();
            for (Object t : (List<Object>) catalog.get("tracks")) {
                all.add(((Map<String, Object>) t).get("id"));
            }
            ((Map<String, Object>) ((List<Object>) catalog.get("playlists")).get(0)).put("tracks", all);
        });
        CommonActivity activity = openAlbum(11, "bl-hotsongs01", "Hot Songs");
        AlbumViewModel model = ViewModelProviders.of(fragment(activity, AlbumFragment.class)).get(AlbumViewModel.class);
        RecyclerView list = list(activity);
        // The first page holds 20 rows, and more can be loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertTrue(model.canLoadMore());
        scrollToEnd(list);
        // Scrolling to the end loads the last 4, for 24 in total. After that canLoadMore turns
        // false.
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        waitFor(() -> true);
        assertFalse(model.canLoadMore());

        // Row 2 is the third track. The service intent carries trk00000003, and the whole list of
        // 24 is queued.
        row(list, 2).performClick();
        OnlineMusicVO played = nextService().getParcelableExtra("onlineMusic");
        assertEquals("trk00000003", played.getVideoId());
        assertEquals(24, PlayerData.getInstance().getOnlineMusics().size());
    }

    /** Collecting and un-collecting leaves no collection, locally and on the server. */
    @Test
    public void albumCollectThenUncollect() throws Exception {
        // A registered guest gives the server-side collection list an owner to check.
        String guest = registerGuest();
        CommonActivity activity = openAlbum(11, "bl-weektop001", "Week Top");
        View fab = activity.findViewById(R.id.fab);
        // The fab is checked only after the eight rows are bound.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 8);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        // Collecting stores a backend playlist locally with type 5, keeping its name, and
        // activates the fab.
        waitFor(() -> stored("bl-weektop001").getType() == 5 && fab.isActivated());
        waitFor(() -> rethrow(() -> collectedOnServer(guest)).contains("bl-weektop001"));
        assertEquals("Week Top", stored("bl-weektop001").getName());

        fab.performClick();
        // Un-collecting removes the row, so stored returns the -1 placeholder, and the fab
        // deactivates.
        waitFor(() -> stored("bl-weektop001").getType() == -1 && !fab.isActivated());
        waitFor(() -> rethrow(() -> collectedOnServer(guest)).isEmpty());
    }

    /** A YouTube playlist pages to its end; collecting and un-collecting leaves nothing. */
    @Test
    public void youtubePlaylistPagesAndCollects() throws Exception {
        String guest = registerGuest();
        CommonActivity activity = openAlbum(12, "PLbrightharborbest", "Bright Harbor Best");
        SearchAlbumViewModel model = ViewModelProviders.of(fragment(activity, SearchAlbumFragment.class)).get(SearchAlbumViewModel.class);
        RecyclerView list = list(activity);
        // The YouTube row, then the first 10 songs.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        scrollToEnd(list);
        // The second page adds 2 songs, for 12 after the YouTube row.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertFalse(model.canLoadMore());
        // Row 1 is the first song, since row 0 is the YouTube row. The queue holds the 12 songs
        // without that header.
        row(list, 1).performClick();
        assertEquals("Lighthouse Waltz", ((OnlineMusicVO) nextService().getParcelableExtra("onlineMusic")).getTitle());
        assertEquals(12, PlayerData.getInstance().getOnlineMusics().size());

        View fab = activity.findViewById(R.id.fab);
        fab.performClick();
        // YouTube playlists are stored with type 4, unlike the type 5 of backend playlists.
        waitFor(() -> stored("PLbrightharborbest").getType() == 4);
        waitFor(() -> rethrow(() -> collectedOnServer(guest)).contains("PLbrightharborbest"));
        fab.performClick();
        waitFor(() -> stored("PLbrightharborbest").getType() == -1);
        waitFor(() -> rethrow(() -> collectedOnServer(guest)).isEmpty());
    }

    /** Ranking cards show cover, name and the top three; a card opens its list without the collect button. */
    @Test
    public void rankingCardsOpenTheirList() {
        CommonActivity ranking = open(intentOf(c -> NavigationHelper.openCommonActivity(c, 13)));
        RecyclerView list = list(ranking);
        // Three ranking cards. The second card is Week Top.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View card = row(list, 1);
        assertEquals("Week Top", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        // The three subtitle views hold the top three track titles, numbered 1 to 3 in that order.
        assertEquals("1. Salt and Sun", ((TextView) card.findViewById(R.id.tv_subtitle1)).getText().toString());
        assertEquals("2. Lantern Walk", ((TextView) card.findViewById(R.id.tv_subtitle2)).getText().toString());
        assertEquals("3. Blue Hour", ((TextView) card.findViewById(R.id.tv_subtitle)).getText().toString());

        // The card opens album type 11 with the playlist id. That screen hides the collect fab.
        card.performClick();
        Intent album = nextActivity();
        assertEquals(11, album.getIntExtra("key_activity_type", -1));
        assertEquals("bl-weektop001", ((AlbumSummary) album.getParcelableExtra("key_data")).getId());
        CommonActivity opened = open(album);
        assertEquals(View.GONE, opened.findViewById(R.id.fab).getVisibility());
    }

    /** Numbered MP3 rows with their download button; a tap (with storage) queues the list and plays. */
    @Test
    public void mp3ListPlaysWithStorage() {
        // The test title ties playback here to storage access, so storage is granted first.
        grantStorage();
        CommonActivity activity = openAlbum(17, "bl-album-pl01", "Paper Lantern Album");
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        View second = row(list, 1);
        // The position text is 1-based, so row index 1 shows "2".
        assertEquals("2", ((TextView) second.findViewById(R.id.position)).getText().toString());
        assertEquals("Rain on Glass", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.optionContainer).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.download).getVisibility());

        second.performClick();
        // MP3 rows play as local music, so the service intent carries the "localMusic" extra and
        // the local queue holds all 4 rows.
        LocalMusicVO played = nextService().getParcelableExtra("localMusic");
        assertEquals("trk00000014", played.getVideoId());
        assertEquals(4, PlayerDataLocalMusic.getInstance().getLocalMusics().size());
    }

    /**
     * Like Callable, a call that may throw a checked exception.
     */
    private interface Call<T> {
        T call() throws Exception;
    }

    /**
     * Wraps any checked exception in a RuntimeException, so the server query can run inside a
     * waitFor condition.
     */
    private static <T> T rethrow(Call<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
