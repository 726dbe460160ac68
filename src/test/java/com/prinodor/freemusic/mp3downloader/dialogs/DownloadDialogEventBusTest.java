/*
 * Shows a DownloadDialog over a MainActivity built by Robolectric and follows the dialog's
 * EventBus registration from show to cancel. The main looper is idled after each step, so posted
 * work has run before each check.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The download dialog keeps its own dismiss work and still ends its EventBus subscription. */
public class DownloadDialogEventBusTest extends AppTestBase {

    @Test
    public void cancelledDownloadDialogUnsubscribes() {
        // Storage permission is granted before the activity is built and the dialog is shown.
        grantStorage();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadDialog builder = new DownloadDialog(activity, new OnlineMusicVO("", "trk00000001", "Morning Light", "", ""));
        AlertDialog dialog = builder.show();
        // Runs the queued main-looper work before checking the registration.
        ShadowLooper.idleMainLooper();
        assertTrue(EventBus.getDefault().isRegistered(builder));

        // The negative button closes the dialog; after idling, the dialog must be hidden and the
        // builder no longer subscribed.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(builder));
    }
}
