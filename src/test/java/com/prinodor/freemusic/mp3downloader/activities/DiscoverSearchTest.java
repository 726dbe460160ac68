/*
 * Drives SearchActivity through Robolectric against the test server's catalog. It checks the
 * history and hot-keyword tags, typed suggestions, the music, album and MP3 result tabs, paging,
 * the empty state and clearing history. Each test stores the bb flag in prefs and builds a fresh
 * activity through openSearch. It then acts on views the way a user would, by typing, the editor
 * action and clicks, and waits for asynchronous loads with waitFor before asserting. Search
 * history is read and written straight through the repository's search-history DAO, so a test can
 * seed earlier sessions and check what a search saved. Result tabs are reached through the
 * activity's three SearchResultFragment fields and inspected through their recyclerView, retry
 * view and loading spinner.
 */
package com.prinodor.freemusic.mp3downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.DiscoverTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.SearchHistoryEntity;
import com.prinodor.freemusic.mp3downloader.fragments.SearchResultFragment;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel;
import com.wang.avi.AVLoadingIndicatorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/** Search: history and hot keywords, suggestions, the three result tabs, clearing history. */
public class DiscoverSearchTest extends DiscoverTestBase {

    /**
     * The bb flag is stored under KEY_LAST_CONFIG_BB_ENABLE before the activity is built, so it is
     * already in place when the activity sets up; with false the MP3 tab comes first, as
     * searchShowsMP3FirstWithoutBb shows. The always-true waitFor is used only for its wait,
     * letting the first loads run before the caller reads views.
     */
    private static SearchActivity openSearch(boolean bb) {
        PrefsUtils.putBoolean(Constants.KEY_LAST_CONFIG_BB_ENABLE, bb);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> true);
        return search;
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void search(SearchActivity activity, String keyword) {
        EditText box = activity.findViewById(R.id.et_search);
        box.setText(keyword);
        // The text is set before the action fires so the editor-action listener reads the new
        // keyword.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static RecyclerView results(SearchResultFragment tab) {
        return tab.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Returns only once both hold: rows counts every adapter item, including non-track rows such
     * as the music tab's YouTube row and ad slots, and the list must also be visible, since the
     * adapter can be filled before the list is shown.
     */
    private static RecyclerView resultsOf(SearchResultFragment tab, int rows) {
        RecyclerView list = results(tab);
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Casts each child to TextView, which fits the tag layouts because their children are text
     * tags; any other child type would throw ClassCastException.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * blockingFirst takes the first value the DAO's Rx stream emits, giving the saved keywords as
     * strings in the DAO's order.
     */
    private static List<String> history() {
        return app().getRepository().getSearchHistoryDao().getAll_rx().blockingFirst();
    }

    /** A keyword searched in an earlier session. */
    private static void saveKeyword(String keyword) {
        // The insert runs on the io scheduler and blocks until it completes, so the row is in the
        // database before the activity is built and queries history.
        Completable.fromAction(() -> app().getRepository().getSearchHistoryDao().insert(new SearchHistoryEntity(keyword)))
                .subscribeOn(Schedulers.io()).blockingAwait();
    }

    /**
     * Scans only the fragment root's direct children for the AVLoadingIndicatorView; a spinner
     * nested deeper is not found and the helper throws.
     */
    private static View spinner(SearchResultFragment tab) {
        ViewGroup root = (ViewGroup) tab.getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AVLoadingIndicatorView) {
                return root.getChildAt(i);
            }
        }
        throw new AssertionError("no spinner");
    }

    /** History tags (latest first, at most 20) and the hot keywords, which are also cached. */
    @Test
    public void historyAndHotKeywordsAreShown() {
        // 22 keywords, two more than the 20 tags expected, inserted in order so that word 22 is
        // the newest.
        for (int i = 1; i <= 22; i++) {
            saveKeyword("word " + i);
        }
        SearchActivity activity = openSearch(true);
        FlexboxLayout historyTags = activity.findViewById(R.id.fbl_historyTag);
        FlexboxLayout hotTags = activity.findViewById(R.id.fbl_hotTag);
        waitFor(() -> historyTags.getChildCount() > 0 && hotTags.getChildCount() > 0);

        // Twenty tags are shown out of 22 saved, and the newest, word 22, comes first, so words 1
        // and 2 are the ones left out.
        assertEquals(20, historyTags.getChildCount());
        assertEquals("word 22", texts(historyTags).get(0));
        assertEquals(Arrays.asList("harbor lights", "paper boats", "morning light", "north road", "folk"), texts(hotTags));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_hotSearch).getVisibility());
        // The hot keywords are also cached in prefs under key_hot_search_keyword in the list's
        // toString form; the Japanese test waits for that same key to read "[]".
        assertEquals("[harbor lights, paper boats, morning light, north road, folk]",
                PrefsUtils.getString("key_hot_search_keyword", ""));

        // Tapping the second hot tag copies its text into the box and starts a search, which the
        // now visible viewPager confirms.
        hotTags.getChildAt(1).performClick();
        assertEquals("paper boats", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPager).getVisibility());
    }

    /** A language without hot keywords ("[]") shows no hot section. */
    @Test
    public void noHotKeywordsShowNoHotSection() {
        // With the app locale set to Japanese, the hot-keyword request is made for that language,
        // and the catalog has none for it.
        app().mLocale = Locale.JAPANESE;
        SearchActivity activity = openSearch(true);
        waitFor(() -> "[]".equals(PrefsUtils.getString("key_hot_search_keyword", "")));
        // The first wait sees the empty list cached; this always-true wait gives the views time to
        // update before the hot section is checked.
        waitFor(() -> true);
        assertEquals(0, ((FlexboxLayout) activity.findViewById(R.id.fbl_hotTag)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_hotSearch).getVisibility());
    }

    /** Suggestions follow the text; the arrow only fills the box, a row searches. */
    @Test
    public void suggestionsFillOrSearch() {
        SearchActivity activity = openSearch(true);
        EditText box = activity.findViewById(R.id.et_search);
        RecyclerView suggestions = activity.findViewById(R.id.rv_searchSuggestions);
        // Typing without the search action only asks for suggestions; "harb" yields two.
        box.setText("harb");
        waitFor(() -> suggestions.getAdapter().getItemCount() == 2);
        assertEquals("harbor lights", ((TextView) row(suggestions, 0).findViewById(R.id.tv_suggestion)).getText().toString());

        // The arrow on the second row only copies its text into the box: the viewPager still has
        // no adapter, so no search ran.
        row(suggestions, 1).findViewById(R.id.iv_arrow).performClick();
        assertEquals("bright harbor", box.getText().toString());
        assertNull(((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPager)).getAdapter());

        // The filled box asks again: only the channel's name is left.
        waitFor(() -> suggestions.getAdapter().getItemCount() == 1);
        // Tapping the row itself searches: the tab layout gets its three tabs and the keyword is
        // saved to history.
        row(suggestions, 0).performClick();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        waitFor(() -> history().contains("bright harbor"));
    }

    /** A search fills three tabs and is saved; videos play, page until the last page. */
    @Test
    public void searchShowsVideosPagedToTheLastPage() {
        SearchActivity activity = openSearch(true);
        search(activity, "harbor");
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(Arrays.asList(app().getString(R.string.music), app().getString(R.string.album), "MP3"),
                Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(),
                        tabs.getTabAt(2).getText().toString()));
        // Once a search has run, the fastSearch view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fastSearch).getVisibility());
        // History holds exactly this one keyword, so one search saves it once.
        waitFor(() -> history().equals(Arrays.asList("harbor")));

        // The YouTube row, then 10 videos with ad slots at 5 and 11.
        SearchResultFragment music = activity.mSearchResultFragment_music;
        RecyclerView list = resultsOf(music, 13);
        // Row 1 is the first video, trk00000001, because row 0 is the YouTube row.
        row(list, 1).performClick();
        // Playing an online track starts a service whose intent carries the track under the
        // onlineMusic extra.
        OnlineMusicVO played = nextService().getParcelableExtra("onlineMusic");
        assertEquals("trk00000001", played.getVideoId());
        // The YouTube row opens the site with ACTION_VIEW instead of playing anything.
        row(list, 0).performClick();
        Intent youtube = nextActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com", youtube.getDataString());

        // The view model is scoped to the music fragment, so its music result and paging state
        // belong to this list.
        SearchResultViewModel model = ViewModelProviders.of(music).get(SearchResultViewModel.class);
        scrollToEnd(list);
        // One scroll to the end loads the next page: the model's list grows from 10 videos to 12,
        // so the second page holds 2.
        waitFor(() -> model.getMusicResult().getValue().size() == 12);
        // The page after the last one is empty: paging stops there.
        scrollToEnd(list);
        settle();
        // The next request comes back empty, so canLoadMore turns false and the count stays at 12.
        assertFalse(model.canLoadMore());
        assertEquals(12, model.getMusicResult().getValue().size());
    }

    /** Playlists found on YouTube open the YouTube playlist screen. */
    @Test
    public void searchShowsPlaylists() {
        SearchActivity activity = openSearch(true);
        search(activity, "bright");
        RecyclerView list = resultsOf(activity.mSearchResultFragment_album, 2);
        row(list, 1).performClick();
        Intent album = nextActivity();
        // The album row opens another screen whose intent carries the activity type and, under
        // key_data, the AlbumSummary with the playlist id.
        assertEquals(12, album.getIntExtra("key_activity_type", -1));
        assertEquals("PLbrightharborbest", ((AlbumSummary) album.getParcelableExtra("key_data")).getId());
        // Row 0 of the album tab is also a YouTube row that opens the site.
        row(list, 0).performClick();
        assertEquals("https://www.youtube.com", nextActivity().getDataString());
    }

    /** Without bb the MP3 tab comes first; its songs play from the backend. */
    @Test
    @SuppressWarnings("unchecked")
    public void searchShowsMP3FirstWithoutBb() throws Exception {
        // The catalog's config is rewritten with bb_enable false, so the server's answer matches
        // the false flag openSearch stores.
        serveCatalog(catalog -> ((Map<String, Object>) catalog.get("config")).put("bb_enable", false));
        SearchActivity activity = openSearch(false);
        search(activity, "harbor");
        assertEquals("MP3", ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).getText().toString());
        // The MP3 tab has six rows; row 2 plays as a LocalMusicVO under the localMusic extra,
        // titled Lantern Walk.
        RecyclerView list = resultsOf(activity.mSearchResultFragment_mp3, 6);
        assertFalse(activity.mSearchResultFragment_mp3.isResultEmpty());
        row(list, 2).performClick();
        LocalMusicVO played = nextService().getParcelableExtra("localMusic");
        assertEquals("Lantern Walk", played.getTitle());
    }

    /** An empty result hides the list and the spinner in every tab, and each tab reports it empty. */
    @Test
    public void emptyResultShowsTheEmptyState() {
        SearchActivity activity = openSearch(true);
        // "zzzz" matches nothing in any of the three tabs.
        search(activity, "zzzz");
        for (SearchResultFragment tab : Arrays.asList(activity.mSearchResultFragment_music,
                activity.mSearchResultFragment_album, activity.mSearchResultFragment_mp3)) {
            // Each tab is awaited until its spinner is gone; then its list must be invisible and
            // the retry view hidden, so an empty result is not shown as an error.
            waitFor(() -> spinner(tab).getVisibility() == View.GONE);
            assertEquals(View.INVISIBLE, results(tab).getVisibility());
            assertEquals(View.GONE, tab.getView().findViewById(R.id.retry).getVisibility());
        }
        assertTrue(activity.mSearchResultFragment_mp3.isResultEmpty());
    }

    /** Confirming the dialog clears the history. */
    @Test
    public void clearHistory() {
        saveKeyword("harbor");
        SearchActivity activity = openSearch(true);
        // The history section becomes visible only after the saved keyword has loaded, so the
        // delete button is pressed after that wait.
        waitFor(() -> activity.findViewById(R.id.ll_historySearch).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.ib_deleteHistorySearch).performClick();
        // The delete button opens an AlertDialog, and its positive button runs the clear.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The DAO is polled until it is empty; only then must the history section be gone.
        waitFor(() -> history().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_historySearch).getVisibility());
    }
}
