/*
 * Runs LocalMediaUtils against a fresh DeviceMediaStore in each test. Real files are written under
 * external storage's Music folder and registered as media rows. The checks then cover which rows
 * the scan returns and whether every descriptor it opened was closed. They also cover where an
 * audio cover's bytes come from and which thumbnail a video cover shows on legacy storage.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.prinodor.freemusic.mp3downloader.models.LocalMusic;
import com.prinodor.freemusic.mp3downloader.service.DownloadTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/** The device library scan: rows, descriptors and covers. */
public class LocalMediaUtilsTest extends DownloadTestBase {
    private DeviceMediaStore media;
    private File music;

    @Before
    public void deviceMedia() {
        // A new provider per test starts with empty tables, an empty albumArt map and an empty
        // handedOut log.
        media = DeviceMediaStore.install();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
    }

    @Test
    public void legacyStorageListsTheDeviceFiles() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File song = writeFile(music + "/Sea Song.mp3", 60_000);
        media.add(false, song, "Sea Song", "Bright Harbor", "Harbor", 7, 100);
        // A row the media store keeps without a path is left out.
        ContentValues noPath = new ContentValues();
        // putNull keeps the _data key present, so DeviceMediaStore.insert does not build a path
        // and the row really has none.
        noPath.putNull("_data");
        noPath.put("title", "No path");
        media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noPath);

        List<LocalMusic> found = LocalMediaUtils.getAllMedia(app());
        assertEquals(1, found.size());
        assertEquals(song.getPath(), found.get(0).getFilePath());
    }

    @Test
    public void scanClosesEveryDescriptorItOpens() throws Exception {
        // One audio row and one video row; the video has no album and album id 0.
        media.add(false, writeFile(music + "/Sea Song.mp3", 60_000), "Sea Song", "Bright Harbor", "Harbor", 7, 100);
        media.add(true, writeFile(music + "/Clip.mp4", 80_000), "Clip", "Bright Harbor", null, 0, 200);

        assertEquals(2, LocalMediaUtils.getAllMedia(app()).size());
        LocalMediaUtils.clearInvalidUri(app());
        // The scan and clearInvalidUri together opened four descriptors, and the next line checks
        // that all four were closed.
        assertEquals(4, media.handedOut.size());
        assertEquals(0, media.stillOpen());
    }

    @Test
    public void audioCoverIsTheAlbumArt() throws Exception {
        File art = writeFile(music + "/.art/7.png", 300);
        // The 300 bytes from writeFile are replaced by three known bytes, so the content check
        // below is exact.
        Files.write(art.toPath(), new byte[]{1, 2, 3});
        media.putAlbumArt(7, art);
        // Six tracks: the album id 7 is also the id of another track's row.
        for (int i = 1; i <= 6; i++) {
            // The six tracks take row ids 1 to 6, so Sea Song becomes row 7 and its row id equals
            // its album id 7; they carry date_added values 1 to 6.
            media.add(false, writeFile(music + "/Other " + i + ".mp3", 60_000), "Other " + i, "Other", "Other", 1, i);
        }
        media.add(false, writeFile(music + "/Sea Song.mp3", 60_000), "Sea Song", "Bright Harbor", "Harbor", 7, 100);

        // Sea Song's date_added of 100 is the highest, and the test expects it first.
        LocalMusic song = LocalMediaUtils.getAllMedia(app()).get(0);
        assertEquals("Sea Song", song.getTitle());
        // Opening the cover URI through the resolver reaches DeviceMediaStore.openFile; reading
        // the bytes {1, 2, 3} proves it came from the album art and not from row 7's mp3.
        try (InputStream in = app().getContentResolver().openInputStream(Uri.parse(song.getCoverUrl()))) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void legacyStorageGivesVideoCoversAThumbnail() throws Exception {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Robolectric's MediaStore shadow returns this bitmap for thumbnail requests, so the cover
        // can be compared by identity.
        ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
        media.add(true, writeFile(music + "/Clip.mp4", 80_000), "Clip", "Bright Harbor", null, 0, 200);
        LocalMusic clip = LocalMediaUtils.getAllMedia(app()).get(0);

        ImageView cover = new ImageView(app());
        LocalMediaUtils.setLocalMusicCover(app(), cover, clip.getCoverUrl());
        assertNotNull(cover.getDrawable());
        assertEquals(thumbnail, ((BitmapDrawable) cover.getDrawable()).getBitmap());
    }
}
