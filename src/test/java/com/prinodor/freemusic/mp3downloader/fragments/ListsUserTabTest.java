/*
 * Tests the user tab and the account screen opened from it. Tests seed favourites, history or
 * guest playlists, or create accounts on the test backend, then start the app on tab 3. Sign-in is
 * driven by feeding a Google sign-in result back to the main activity; other tests start already
 * logged in through the base class. The asserts cover the stored login state in PrefsUtils, the
 * local playlist rows with ids 1 and 2 (favourites and history), the backend's playlist list for
 * the user and the screens the cards open.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.ListsTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

/** On the user tab and the account screen (CA 16). */
public class ListsUserTabTest extends ListsTestBase {

    /**
     * A card's child 1 is its song count label; the cast fails if the card layout changes order.
     */
    private static TextView count(View card) {
        return (TextView) ((ViewGroup) card).getChildAt(1);
    }

    /**
     * A card's child 2 holds its cover thumbnails; i picks one of them.
     */
    private static ImageView thumbnail(View card, int i) {
        return (ImageView) ((ViewGroup) ((ViewGroup) card).getChildAt(2)).getChildAt(i);
    }

    /**
     * Pops the next started activity's intent, so each call sees a new launch or null.
     */
    private static Intent nextScreen(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The host's side of Google sign-in: the result SignInHubActivity hands back for an account. */
    private static void signIn(MainActivity main, UserFragment user, String email) {
        // Signing in is only a click while logged out. In the logged-in state the same link opens
        // the account screen, as the login test checks at its end.
        user.getView().findViewById(R.id.btn_login_link).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertTrue(request.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        // Builds an account whose id and token are derived from the email by the prefixes g- and
        // token-. Its display name is the part before the at sign, which the login test later
        // expects as the shown user name.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-" + email, "token-" + email, email,
                email.substring(0, email.indexOf('@')), null, null, null, 0L, email, new HashSet<>());
        // Delivers the result under the extra key googleSignInAccount, then waits until the app
        // has set a non-empty login user id.
        Shadows.shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        waitFor(() -> !BasicApp.sLoginUserId.isEmpty());
        waitFor(() -> true);
    }

    @Test
    public void cards_showCountsAndCoversAndOpenFavoritesAndHistory() {
        // The two favourites are added in the io block and waited on with blockingGet; the history
        // entry is inserted from the test thread.
        ioRun(() -> {
            repo().addFavorite(track("trk00000001")).blockingGet();
            repo().addFavorite(track("trk00000002")).blockingGet();
        });
        repo().insertPlayHistory(track("trk00000003"));
        MainActivity main = startApp();
        View root = tab(main, 3, UserFragment.class).getView();
        View favorites = root.findViewById(R.id.btn_favorite_link);
        View history = root.findViewById(R.id.btn_history_link);

        // The count text has no singular form: one entry shows as 1 songs.
        waitFor(() -> "2 songs".contentEquals(count(favorites).getText()) && "1 songs".contentEquals(count(history).getText()));
        // Two favourites fill cover slots 0 and 1 with images; slot 2 keeps its ColorDrawable
        // placeholder. The test waits on slot 1 and then checks slot 0 and slot 2 directly.
        waitFor(() -> !(thumbnail(favorites, 1).getDrawable() instanceof ColorDrawable));
        assertFalse(thumbnail(favorites, 0).getDrawable() instanceof ColorDrawable);
        assertTrue(thumbnail(favorites, 2).getDrawable() instanceof ColorDrawable);

        // Favourites live in local playlist row 1 and history in row 2. Opening them uses types 8
        // and 9, and opening favourites also records its id in UserFragment.sFavoritePlaylistId.
        String favoriteId = io(() -> repo().getPlaylist(1).getPlaylistId());
        favorites.performClick();
        Intent open = nextScreen(main);
        assertEquals(8, open.getIntExtra("key_activity_type", 0));
        assertEquals(favoriteId, open.getStringExtra("playlistId"));
        assertEquals(favoriteId, UserFragment.sFavoritePlaylistId);
        history.performClick();
        open = nextScreen(main);
        assertEquals(9, open.getIntExtra("key_activity_type", 0));
        assertEquals(io(() -> repo().getPlaylist(2).getPlaylistId()), open.getStringExtra("playlistId"));
    }

    /** The download rule: with no stored version the user's backend playlists come down. */
    @Test
    public void googleLogin_signsInAndRestoresTheUsersPlaylists() {
        // An account that already has a playlist on the backend, made on another device.
        String other = serverCall("GET", "api.music-backend.example/api/login/google?deviceId=other&token=token-ann@example.com");
        // Pulls the account id out of the JSON login reply with a DOTALL regex. If nothing
        // matched, replaceAll would return the whole reply, and the equality check after sign-in
        // would fail.
        String accountId = other.replaceAll("(?s).*\"id\":\"([^\"]+)\".*", "$1");
        // The playlist is created on the backend before the app starts, so it can only reach the
        // device through the restore after login.
        serverCall("POST", "api.music-backend.example/api/v2/my_playlist?user_id=" + accountId + "&name=Road");
        MainActivity main = startApp();
        UserFragment user = tab(main, 3, UserFragment.class);
        signIn(main, user, "ann@example.com");
        String uid = BasicApp.sLoginUserId;
        assertEquals(accountId, uid);
        assertEquals(uid, PrefsUtils.getString("key_login_user_id", ""));
        assertEquals("ann", ((TextView) user.getView().findViewById(R.id.tv_userName)).getText().toString());
        // The favourite playlist id stored at login must be one of the account's backend
        // playlists, and once the restore flag is set, local row 1 must carry that same id.
        String favoriteId = PrefsUtils.getString("key_login_favorite_playlist_id", "-1");
        assertTrue(backendPlaylists(uid).contains("\"id\":\"" + favoriteId + "\""));
        waitFor(() -> PrefsUtils.getBoolean("key_login_user_has_recovered_playlist", false));
        assertEquals(favoriteId, io(() -> repo().getPlaylist(1).getPlaylistId()));
        // The playlists tab follows the login and shows the account's playlist.
        androidx.recyclerview.widget.RecyclerView playlists =
                tab(main, 2, PlaylistFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> row(playlists, "Road") != null);

        user.getView().findViewById(R.id.btn_login_link).performClick();
        // Now logged in, the same link opens the account screen, type 16.
        assertEquals(16, nextScreen(main).getIntExtra("key_activity_type", 0));
    }

    /** A logged-in user's new playlist goes up with the next version; the backend's comes down first. */
    @Test
    public void sync_restoresBackendPlaylistsThenUploadsANewOne() {
        login("bo@example.com");
        String uid = BasicApp.sLoginUserId;
        serverCall("POST", "api.music-backend.example/api/v2/my_playlist?user_id=" + uid + "&name=Road");
        MainActivity main = startApp();
        tab(main, 3, UserFragment.class);
        // Opening the user tab while logged in is expected to pull the backend's Road into the
        // local database exactly once; the playlist version that results is kept as the baseline.
        waitFor(() -> io(() -> repo().getPlaylistByName("Road").size()) == 1);
        int restored = app().getPlaylistVersion();
        assertTrue(restored >= 0);

        PrefsUtils.putLong("key_latest_upload_playlist_time", 0L);
        View playlists = tab(main, 2, PlaylistFragment.class).getView();
        // A new playlist is made through the add icon in the tab's sticky header and the name
        // dialog.
        playlists.findViewById(R.id.layout_sticky_header).findViewById(R.id.iv_add).performClick();
        android.app.AlertDialog create = latestAlert();
        ((EditText) create.findViewById(R.id.input_title)).setText("Trip");
        create.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The upload must keep the restored Road and carry the next version. For example, a
        // restored version of 3 must appear as playlistVer 4.
        waitFor(() -> backendPlaylists(uid).contains("Trip"));
        assertTrue(backendPlaylists(uid).contains("Road"));
        assertTrue(backendPlaylists(uid).contains("\"playlistVer\":" + (restored + 1)));
    }

    /** The account screen's sign-out clears the login and the user tab shows "Sign in" again. */
    @Test
    public void signOut_clearsLoginAndReturnsToGuest() {
        login("cy@example.com");
        ActivityController<MainActivity> controller = startAppController();
        UserFragment user = tab(controller.get(), 3, UserFragment.class);
        user.getView().findViewById(R.id.btn_login_link).performClick();
        // Logged in, the login link opens the account screen, which is built from the intent by
        // the base class's open.
        CommonActivity account = open(nextScreen(controller.get()));

        account.findViewById(R.id.item_signOut).performClick();
        confirmLatestAlert();
        assertTrue(account.isFinishing());
        assertEquals("", BasicApp.sLoginUserId);
        // The read defaults differ from the expected values (x, 0, true), so each assert proves
        // the value was written at sign-out, not merely absent.
        assertEquals("", PrefsUtils.getString("key_login_user_id", "x"));
        assertEquals("-1", PrefsUtils.getString("key_login_favorite_playlist_id", "x"));
        assertEquals(-1, PrefsUtils.getInt("key_login_user_playlist_version", 0));
        assertFalse(PrefsUtils.getBoolean("key_login_user_has_recovered_playlist", true));

        // Pausing and resuming the main screen makes the user tab show the guest state, so its
        // name label reads the sign-in string.
        controller.pause().resume();
        waitFor(() -> true);
        assertEquals(user.getString(R.string.sign_in),
                ((TextView) user.getView().findViewById(R.id.tv_userName)).getText().toString());
    }

    /** The guest's favourites and playlists join the account's, and go up to the backend. */
    @Test
    public void mergeGuestPlaylists_intoTheAccount() {
        // Guest data made before login: one favourite and an online playlist named Trip holding
        // one track.
        OnlinePlaylistEntity trip = new OnlinePlaylistEntity(3);
        trip.setName("Trip");
        ioRun(() -> {
            repo().addFavorite(track("trk00000004")).blockingGet();
            repo().insert(trip);
            repo().insertOnlineMusic_sync(trip.getPlaylistId(), Collections.singletonList(track("trk00000005")));
        });
        MainActivity main = startApp();
        UserFragment user = tab(main, 3, UserFragment.class);
        signIn(main, user, "di@example.com");
        String uid = BasicApp.sLoginUserId;
        user.getView().findViewById(R.id.btn_login_link).performClick();
        CommonActivity account = open(nextScreen(main));

        // Merging is confirmed through an alert, then the test waits for the success toast before
        // reading the database.
        account.findViewById(R.id.item_mergePlaylist).performClick();
        confirmLatestAlert();
        waitFor(() -> account.getString(R.string.merge_success).equals(ShadowToast.getTextOfLatestToast()));
        // The guest favourite must now sit in the account's favourites row 1. Trip must carry the
        // account's user id and keep its track, and both must reach the backend.
        String favorite = io(() -> repo().getPlaylist(1).getPlaylistId());
        assertEquals("trk00000004", io(() -> repo().getOnlineMusicDao().getMusics(favorite).get(0).getVideoId()));
        OnlinePlaylistEntity merged = io(() -> repo().getPlaylistByName("Trip").get(0));
        assertEquals(uid, merged.getUserId());
        assertEquals("trk00000005", io(() -> repo().getOnlineMusicDao().getMusics(merged.getPlaylistId()).get(0).getVideoId()));
        waitFor(() -> backendPlaylists(uid).contains("Trip") && backendPlaylists(uid).contains("trk00000004"));
    }

    /** Storage granted from the Downloads link opens the Downloads screen. */
    @Test
    public void downloadsLink_afterGrantingStorage_opensDownloads() {
        MainActivity main = startAppController().get();
        View root = tab(main, 3, UserFragment.class).getView();
        // Without storage the Downloads link first requests the permission. The grant is applied
        // to the shadow state before the result is fed in, so any later check of the permission
        // also passes.
        root.findViewById(R.id.btn_download_link).performClick();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        grantStorage();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> true);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A granted result continues to the Downloads screen, type 5.
        assertEquals(5, nextScreen(main).getIntExtra("key_activity_type", 0));
    }
}
