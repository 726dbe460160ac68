package com.prinodor.freemusic.mp3downloader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.activities.SplashActivity;
import com.prinodor.freemusic.mp3downloader.fragments.UserFragment;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the playlist, favourite, history, login and import tests ("Lists" tests).
 */
public abstract class ListsTestBase extends AppTestBase {
    /** Static state of the playlist sync and the user tab, which Robolectric keeps between tests. */
    @Before
    public void resetListsState() {
        PlaylistUtils.sIsRecoveringPlaylist = false;
        PlaylistUtils.sCanUpload = true;
        UserFragment.sFavoritePlaylistId = "";
        UserFragment.sHasSignOut = false;
    }

    protected static void ioRun(Runnable work) {
        io(() -> {
            work.run();
            return null;
        });
    }

    /** The intent NavigationHelper builds for a CommonActivity screen. */
    protected static Intent screen(int type) {
        return new Intent(app(), CommonActivity.class).putExtra("key_activity_type", type);
    }

    protected static CommonActivity open(Intent intent) {
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /**
     * startApp(), without answering the splash's storage prompt, keeping the controller so that a
     * test can pause and resume the main screen.
     */
    protected static ActivityController<MainActivity> startAppController() {
        android.app.Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /** Taps the main screen's tab and returns its fragment. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T tab(MainActivity main, int index, Class<T> type) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
        waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Logs in through the user page's view model, as UserFragment does with the Google id token. */
    protected static void login(String email) {
        new UserViewModel(app()).googleLogin("token-" + email);
        waitFor(() -> !BasicApp.sLoginUserId.isEmpty());
    }

    /** An online track of the stand-in catalog, as the search and playlist screens build it. */
    protected static OnlineMusicVO track(String videoId) {
        return new OnlineMusicVO("", videoId, "Title " + videoId, "Author", server.getBaseUrl() + "/media/cover1.png");
    }

    /** Lays the list out and returns the row whose tv_title shows the text, or null. */
    protected static View row(RecyclerView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    protected static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the latest alert dialog and lets its work finish on the io threads. */
    protected static void confirmLatestAlert() {
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** A request to the stand-in server, by original host and path, e.g. "api.music-backend.example/api/v2/my_playlists?user_id=1". */
    protected static String serverCall(String method, String hostAndPath) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + hostAndPath).openConnection();
            c.setRequestMethod(method);
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user's playlists as the backend holds them (GET v2/my_playlists). */
    protected static String backendPlaylists(String userId) {
        return serverCall("GET", "api.music-backend.example/api/v2/my_playlists?user_id=" + userId);
    }
}
