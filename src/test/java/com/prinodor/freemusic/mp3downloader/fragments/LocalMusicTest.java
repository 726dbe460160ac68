/*
 * Tests the local music screen and a single group opened from it. Before each test, a fake device
 * media store is filled with songs and a clip. Some rows are chosen to be left out: a file of
 * exactly 50 KB, a ringtone and a missing file. One downloaded song is also added to the download
 * database. The tests open CommonActivity type 4 and read both the visible lists and the screen's
 * LocalMusicViewModel pack, which holds the songs grouped by singer, album and folder. A posted
 * update_local_music event shows the screens reloading after a file is deleted.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.GroupAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.LocalMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.service.DownloadTestBase;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.DeviceMediaStore;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.LocalMusicViewModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Device and downloaded music (CA 4) grouped by singer, album and folder; one group (CA 14). */
public class LocalMusicTest extends DownloadTestBase {
    /**
     * Path of the downloaded song, kept so the delete test can name that file in its event.
     */
    private String download;

    @Before
    public void library() throws Exception {
        // Media are added newest first, as the later order asserts show. Each kept file is 60_000
        // or 80_000 bytes, above the 50 * 1024 = 51200 byte limit the short file sits on exactly.
        DeviceMediaStore media = DeviceMediaStore.install();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        media.add(false, writeFile(music + "/Sea Song.mp3", 60_000), "Sea Song", "Bright Harbor", "Harbor", 3, 300);
        media.add(false, writeFile(music + "/Folk Tune.mp3", 60_000), "Folk Tune", "Northwind Trio", "North", 4, 200);
        media.add(true, writeFile(music + "/Clip.mp4", 80_000), "Clip", "Bright Harbor", "Movies", 0, 100);
        // Left out: 50 KB or less, a ringtone, a row whose file is gone.
        media.add(false, writeFile(music + "/Short.mp3", 50 * 1024), "Short", "Bright Harbor", "Harbor", 3, 400);
        media.add(false, writeFile(music + "/Ring.mp3", 60_000), "Ring", "Bright Harbor", "Harbor", 3, 500);
        // The ringtone is marked by updating its media row's is_ringtone column to 1, matched by
        // title.
        app().getContentResolver().update(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values("is_ringtone", 1), "title=?", new String[]{"Ring"});
        // This media row points to a file that is never written.
        media.add(false, new File(music + "/Gone.mp3"), "Gone", "Bright Harbor", "Harbor", 3, 600);

        // The downloaded song is a real file under the app's download path plus its database row,
        // and is expected first in the list.
        download = DownloadUtils.getDownloadPath(app()) + "Morning Light.mp3";
        DownloadedEntity row = new DownloadedEntity();
        row.setTitle("Morning Light");
        row.setAuthor("Bright Harbor");
        row.setFilePath(writeFile(download, 60_000).getPath());
        // The database insert runs through io, so it does not run on the test's main thread.
        io(() -> {
            DownloadDatabase.getInstance(app()).downloadedDao().insert(row);
            return null;
        });
    }

    private static android.content.ContentValues values(String key, int value) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(key, value);
        return values;
    }


    /** What the local music screen's view model holds. */
    private static LiveData<LocalMusicViewModel.LocalMusicPack> library(Activity screen) {
        // Takes the screen's first fragment; ViewModelProviders.of with that same fragment returns
        // the view model instance the screen uses, not a new one.
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0);
        return ViewModelProviders.of(fragment).get(LocalMusicViewModel.class).getLiveData();
    }

    /**
     * Reads tv_title from each visible child, so only bound rows count.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Renders each group as its title and song count, such as Bright Harbor:3.
     */
    private static List<String> groupTitles(List<? extends LocalMediaUtils.IGroupMusic> groups) {
        List<String> titles = new ArrayList<>();
        for (LocalMediaUtils.IGroupMusic group : groups) {
            titles.add(group.getTitle() + ":" + group.getLocalMusics().size());
        }
        return titles;
    }

    @Test
    public void localMusicListsDownloadsAndDeviceMediaInGroups() {
        Activity screen = open(4, null);
        RecyclerView songs = list(screen, LocalMusicItemAdapter.class);
        // Four of the seven sources remain, with the short file, the ringtone and the missing file
        // all dropped.
        waitFor(() -> songs.getChildCount() == 4);
        // Downloads first, then the device media newest first.
        assertEquals(List.of("Morning Light", "Sea Song", "Folk Tune", "Clip"), titles(songs));

        LocalMusicViewModel.LocalMusicPack pack = library(screen).getValue();
        // Bright Harbor counts the download, Sea Song and Clip. By album the download gets its own
        // Download group. By folder the clip, although stored in Music, is expected under Video.
        assertEquals(List.of("Bright Harbor:3", "Northwind Trio:1"), groupTitles(pack.groupSingers));
        assertEquals(List.of("Download:1", "Harbor:1", "North:1", "Movies:1"), groupTitles(pack.groupAlbums));
        assertEquals(List.of("Download:1", "Music:2", "Video:1"), groupTitles(pack.groupFolders));

        // Overlay permission is granted first. Tapping a song must then load all four songs into
        // the player data and start FloatingPlayerService.
        ShadowSettings.setCanDrawOverlays(true);
        songs.getChildAt(1).performClick();
        assertEquals(4, PlayerDataLocalMusic.getInstance().getLocalMusics().size());
        Intent play = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals(FloatingPlayerService.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void singerGroupOpensItsSongsAndDropsADeletedOne() {
        Activity screen = open(4, null);
        RecyclerView singers = list(screen, GroupAdapter.class);
        waitFor(() -> singers.getChildCount() == 2);
        assertEquals(List.of("Bright Harbor", "Northwind Trio"), titles(singers));

        singers.getChildAt(0).performClick();
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        assertNotNull(intent);
        // The group screen is built from the intent the singer row started, in a new
        // CommonActivity.
        Activity group = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        RecyclerView songs = list(group, LocalMusicItemAdapter.class);
        waitFor(() -> songs.getChildCount() == 3);
        assertEquals(List.of("Morning Light", "Sea Song", "Clip"), titles(songs));

        LiveData<LocalMusicViewModel.LocalMusicPack> all = library(screen);
        LocalMusicViewModel.LocalMusicPack before = all.getValue();
        // As the local menu's delete reports a removed file.
        MessageEvent deleted = new MessageEvent("update_local_music");
        deleted.setExtraString(download);
        // Posts the same event a delete from the local menu would, carrying the removed file's
        // path. The group list must drop Morning Light and keep the order of the rest.
        EventBus.getDefault().post(deleted);
        waitFor(() -> songs.getChildCount() == 2);
        assertEquals(List.of("Sea Song", "Clip"), titles(songs));
        // The library screen below reloads too; its result lands within this test.
        waitFor(() -> all.getValue() != before);
    }
}
