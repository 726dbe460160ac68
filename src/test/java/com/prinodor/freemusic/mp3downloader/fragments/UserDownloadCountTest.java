/*
 * Checks the user tab's download counters in the running app. record stores a row in the downloads
 * database through io, and userTab switches the home pager to that tab and waits for its count
 * row. The test stores two rows, one with a real file on disk and one without. It then changes the
 * stored free-download count and posts a refresh event, which updates the label.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.service.DownloadTestBase;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.junit.Test;
import org.greenrobot.eventbus.EventBus;

/** The download counters of the user tab. */
public class UserDownloadCountTest extends DownloadTestBase {

    /**
     * Inserts a DownloadedEntity with the given path and a fixed title. It checks nothing on disk,
     * so a row can name a file that does not exist.
     */
    private static void record(String filePath) throws Exception {
        DownloadedEntity row = new DownloadedEntity();
        row.setTitle("Song");
        row.setFilePath(filePath);
        io(() -> {
            DownloadDatabase.getInstance(app()).downloadedDao().insert(row);
            return null;
        });
    }

    /**
     * Page index 3 is the user tab. Its views appear only once the pager has built that page, so
     * the method waits for the count link before returning it.
     */
    private static View userTab(Activity main) {
        ViewPager pages = main.findViewById(R.id.homeViewPager);
        pages.setCurrentItem(3);
        waitFor(() -> main.findViewById(R.id.btn_download_count_link) != null);
        return main.findViewById(R.id.btn_download_count_link);
    }

    @Test
    public void userTabShowsTodaysFreeDownloadsAndTheDownloadedFiles() throws Exception {
        String path = DownloadUtils.getDownloadPath(app());
        // Only this row gets a real file on disk: 60,000 zero bytes written by writeFile.
        record(writeFile(path + "Morning Light.mp3", 60_000).getPath());
        // This row's file is never written, so it points at nothing.
        record(path + "Gone Song.mp3");

        // The splash loads the stand-in's config: downloads allowed, 3 free a day.
        MainActivity main = startApp();
        View countRow = userTab(main);
        assertEquals(View.VISIBLE, countRow.getVisibility());
        // The label is the second child of the download link row.
        TextView downloaded = (TextView) ((ViewGroup) main.findViewById(R.id.btn_download_link)).getChildAt(1);
        // With two rows and one existing file, the label must read "1 songs", so only rows whose
        // file exists are counted.
        waitFor(() -> "1 songs".contentEquals(downloaded.getText()));
        TextView free = main.findViewById(R.id.tv_download_count);
        assertEquals("Free downloads today: 3", free.getText().toString());

        // A download spends one; the rewarded video posts the refresh.
        PrefsUtils.putInt("key_free_download_count", 2);
        // The text is checked right after post, with no wait, so the label has to be updated while
        // post runs.
        EventBus.getDefault().post(new MessageEvent("free_download_count_refresh"));
        assertEquals("Free downloads today: 2", free.getText().toString());
    }
}
