/*
 * A Robolectric test sets a device song as the alarm sound from the local music menu. One mp3 file
 * with a known byte pattern is registered in the DeviceMediaStore fake, screen type 4 lists it,
 * and the menu's ringtone item opens a choice dialog. OK is pressed twice on the same dialog:
 * first with the write-settings app op refused, which must only lead to the system grant screen,
 * then with it allowed, which must copy the file and store the alarm setting.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.LocalMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.service.DownloadTestBase;
import com.prinodor.freemusic.mp3downloader.utils.DeviceMediaStore;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Set a device song as the alarm sound from the local music menu. */
public class SettingRingtoneDialogTest extends DownloadTestBase {

    /**
     * Sets the write-settings app op for this app's uid and package through Robolectric's AppOps
     * shadow, so the screen sees the grant as given or refused.
     */
    private static void setWriteSettings(int mode) {
        ShadowAppOpsManager appOps = Shadows.shadowOf(app().getSystemService(AppOpsManager.class));
        appOps.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), mode);
    }


    @Test
    public void songBecomesTheAlarmAfterTheWriteSettingsGrant() throws Exception {
        // The test starts with the grant refused, so the first OK takes the grant path.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        File song = writeFile(new File(Environment.getExternalStorageDirectory(), "Music/Sea Song.mp3").getPath(), 60_000);
        // Each byte is (byte) i, so the content cycles 0..127, -128..-1 over the 60,000 bytes.
        // This lets the copy be compared byte for byte.
        byte[] audio = new byte[60_000];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        Files.write(song.toPath(), audio);
        // Registers the file in the media store fake with its title, artist and album, so the
        // local music screen finds it.
        DeviceMediaStore.install().add(false, song, "Sea Song", "Bright Harbor", "Harbor", 3, 300);

        Activity screen = open(4, null);
        RecyclerView songs = list(screen, LocalMusicItemAdapter.class);
        // The list is filled asynchronously, so the test waits for the one song's row.
        waitFor(() -> songs.getChildCount() == 1);
        songs.getChildAt(0).findViewById(R.id.iv_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.menu_settingRingtone).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        ListView types = choices.getListView();
        // Picks the second entry. The later asserts show it means alarm: IS_ALARM is 1 and
        // IS_RINGTONE is 0.
        Shadows.shadowOf(types).performItemClick(1);

        // No grant yet: the system screen for it opens and the dialog stays.
        choices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refused grant leads to the system write-settings screen instead of a change.
        Intent grant = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertTrue(choices.isShowing());
        // Nothing has been written to the alarm setting yet.
        assertNull(Settings.System.getString(app().getContentResolver(), Settings.System.ALARM_ALERT));

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // The same dialog is pressed again. It stayed open, so granting does not require reopening
        // the menu.
        choices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        // The alarm setting holds a content URI, and querying it returns the media row that was
        // marked.
        Uri alarm = Uri.parse(Settings.System.getString(app().getContentResolver(), Settings.System.ALARM_ALERT));
        try (Cursor row = app().getContentResolver().query(alarm, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
            File copy = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            // The file used for the alarm is a copy under Music/Ringtone, and it holds exactly the
            // original bytes.
            assertTrue(copy.getPath(), copy.getPath().contains("/Music/Ringtone/"));
            assertArrayEquals(audio, Files.readAllBytes(copy.toPath()));
        }
    }
}
