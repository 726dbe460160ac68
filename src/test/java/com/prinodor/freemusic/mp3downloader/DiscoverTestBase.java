package com.prinodor.freemusic.mp3downloader;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Helpers of the discovery, FM and search tests: screens as the app opens them, and what they send. */
public abstract class DiscoverTestBase extends AppTestBase {
    /** EventBus messages posted by the app during a test. */
    public static class Events {
        public final List<String> msgs = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent e) {
            msgs.add(e.getMsg());
        }
    }

    @Before
    public void discoverSetUp() {
        // The overlay permission is granted, so PlayerUtils.play starts the player service.
        ShadowSettings.setCanDrawOverlays(true);
        Shadows.shadowOf(app()).clearStartedServices();
    }

    /** A guest registered in an earlier session: the id BasicApp reads from the prefs at start. */
    @SuppressWarnings("unchecked")
    protected static String registerGuest() throws Exception {
        String body = "{\"id\":\"" + app().getDeviceId_2() + "\"}";
        Map<String, Object> reply = new Gson().fromJson(request("POST", "/api.music-backend.example/api/register", body), Map.class);
        String id = (String) ((Map<String, Object>) reply.get("data")).get("id");
        PrefsUtils.putString("key_guest_user_id", id);
        BasicApp.sGuestUserId = id;
        return id;
    }

    protected static String request(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.server") + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** Runs the main looper for a second and a half while a request with no visible answer completes. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static Events listen() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        return events;
    }

    /** Opens a CommonActivity screen with the intent NavigationHelper built. */
    protected static CommonActivity open(Intent intent) {
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    protected static Intent nextActivity() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The intent that starts FloatingPlayerService (PlayerUtils#startService). */
    protected static Intent nextService() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(app()).getNextStartedService()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the row at an adapter position, scrolling it into view first. */
    protected static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Scrolls to the last row the way a user's swipe ends there (the scroll state changes). */
    protected static void scrollToEnd(RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
        list.smoothScrollBy(0, 1);
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }
}
