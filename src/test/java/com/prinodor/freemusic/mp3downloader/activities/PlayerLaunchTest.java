/*
 * Exercises how the floating player is started, both from a screen and from text shared into
 * FullScreenPlayerActivity, with the overlay permission off or on. When drawing over other apps is
 * not allowed, the code asks for ACTION_MANAGE_OVERLAY_PERMISSION for a result and starts no
 * service. allowOverlay then grants the permission and delivers the result, after which a service
 * start must follow. Each success path then runs the base's startService, pageReady and pageCall
 * steps and expects the call built by loadVideo(1, 0f).
 */
package com.prinodor.freemusic.mp3downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** Starting the player: overlay permission, a YouTube link shared from another app. */
public class PlayerLaunchTest extends FloatingPlayerTestBase {

    /** The system's overlay screen: the user allows it and comes back. */
    private static void allowOverlay(Activity activity) {
        // Checks that the pending request is the overlay settings screen for this package, with
        // the player's request code, and that no service has started yet. The result is delivered
        // as RESULT_CANCELED after the permission is granted, so a player that starts afterwards
        // is going by the permission itself, not by the result code.
        ShadowActivity.IntentForResult ask = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals("package:" + app().getPackageName(), ask.intent.getDataString());
        assertEquals(PlayerUtils.REQUEST_CODE_OVERLAY_PERMISSION, ask.requestCode);
        assertNull(Shadows.shadowOf(app()).peekNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        Shadows.shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void overlayPermissionFirstThenThePlayerStarts() {
        // The overlay starts out denied, so play only asks for permission; the service is expected
        // only after allowOverlay.
        ShadowSettings.setCanDrawOverlays(false);
        Activity screen = Robolectric.buildActivity(CommonActivity.class,
                new Intent(app(), CommonActivity.class).putExtra(CommonActivity.KEY_ACTIVITY_TYPE, 3)).setup().get();
        PlayerUtils.play(screen, track(1));
        allowOverlay(screen);

        startService();
        pageReady();
        assertEquals(loadVideo(1, 0f), pageCall());
    }

    @Test
    public void sharedYouTubeLinkPlaysWithTheServersTitle() {
        // The link sits inside other words; the video id is found within the text, and the title
        // Morning Light comes from the server, not from the shared text.
        Robolectric.buildActivity(FullScreenPlayerActivity.class, share("Listen: https://youtu.be/trk00000001 !")).setup();
        waitFor(() -> Shadows.shadowOf(app()).peekNextStartedService() != null);
        startService();
        pageReady();
        assertEquals(loadVideo(1, 0f), pageCall());
        assertEquals("Morning Light", PlayerData.getInstance().getOnlineMusics().get(0).getTitle());
        // A MSG_SWITCH_FULL broadcast must also go out for a shared link.
        assertTrue(Shadows.shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> FloatingPlayerService.MSG_SWITCH_FULL.equals(i.getAction())));
    }

    @Test
    public void textWithoutALinkClosesTheScreen() {
        FullScreenPlayerActivity activity =
                Robolectric.buildActivity(FullScreenPlayerActivity.class, share("no link here")).setup().get();
        // Text with no link finishes the activity, and no service is started.
        waitFor(activity::isFinishing);
        assertNull(Shadows.shadowOf(app()).peekNextStartedService());
    }

    @Test
    public void sharedLinkPlaysOnceOverlayIsAllowed() {
        ShadowSettings.setCanDrawOverlays(false);
        FullScreenPlayerActivity activity =
                Robolectric.buildActivity(FullScreenPlayerActivity.class, share("https://youtu.be/trk00000001")).setup().get();
        // The permission request is awaited because the shared link is handled asynchronously
        // after setup.
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null);
        allowOverlay(activity);

        // Once the result arrives, the service has been started with no further tap.
        assertNotNull(Shadows.shadowOf(app()).peekNextStartedService());
        startService();
        pageReady();
        assertEquals(loadVideo(1, 0f), pageCall());
    }
}
