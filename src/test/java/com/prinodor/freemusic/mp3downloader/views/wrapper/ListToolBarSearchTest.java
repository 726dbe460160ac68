/*
 * Stores a local playlist of three songs, opens it the way the app does through NavigationHelper
 * as CommonActivity type 6, and finds its LocalPlaylistDetailFragment. The test then types in the
 * search field and presses cancel. It compares the adapter's count with the view model's list,
 * which must stay whole while the adapter shows only the matches.
 */
package com.prinodor.freemusic.mp3downloader.views.wrapper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.fragments.LocalPlaylistDetailFragment;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.viewmodel.LocalPlaylistDetailViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The search bar over a local playlist (LocalPlaylistDetailFragment, CommonActivity type 6). */
public class ListToolBarSearchTest extends AppTestBase {

    private static LocalMusicVO music(String title) {
        LocalMusicVO m = new LocalMusicVO();
        m.setTitle(title);
        m.setAuthor("Someone");
        // The path is built from the title, so each song has its own path.
        m.setFilePath("/sdcard/Music/" + title + ".mp3");
        return m;
    }

    @Test
    public void searchFiltersTheListAndCancelBringsAllBack() throws Exception {
        LocalPlaylistEntity playlist = new LocalPlaylistEntity();
        playlist.setName("Mine");
        DataRepository repo = app().getRepository();
        // The inserts run on a separate thread, and join() makes sure they finish before the
        // screen opens.
        Thread io = new Thread(() -> {
            repo.getLocalPlaylistDao().insert(playlist);
            List<LocalMusicVO> songs = new ArrayList<>();
            songs.add(music("Alpha Song"));
            songs.add(music("Beta Tune"));
            songs.add(music("Another Beat"));
            repo.insertLocalMusic_sync(playlist.getPlaylistId(), songs);
        });
        io.start();
        io.join();

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.openPlaylist(from, 6, playlist.getPlaylistId());
        // Replays the intent that NavigationHelper started, so CommonActivity gets the same type
        // and playlist id.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LocalPlaylistDetailFragment).findFirst().get();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter();
        // The list loads from the database later on, so the test waits until all three songs reach
        // the adapter.
        waitFor(() -> adapter.getItemCount() == 3);
        // Keeps the view model's list to show that filtering leaves it untouched.
        List<LocalMusicVO> shown = ViewModelProviders.of(fragment).get(LocalPlaylistDetailViewModel.class)
                .getLocalMusicList().getValue();

        EditText search = fragment.getView().findViewById(R.id.et_listSearch);
        // "tune" only matches "Beta Tune", so the match ignores case; the count is checked at
        // once, without waiting.
        search.setText("tune");
        assertEquals(1, adapter.getItemCount());
        assertEquals(3, shown.size());

        // Cancel must restore all three rows and empty the search field.
        fragment.getView().findViewById(R.id.tv_listSearchCancel).performClick();
        assertEquals(3, adapter.getItemCount());
        assertEquals("", search.getText().toString());
    }
}
