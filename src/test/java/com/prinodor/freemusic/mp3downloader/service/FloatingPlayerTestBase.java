package com.prinodor.freemusic.mp3downloader.service;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.FullScreenPlayerActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.dialogs.BaseBottomSheetDialog;
import com.prinodor.freemusic.mp3downloader.models.AppConfig;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerLyricProxy;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * FloatingPlayerService started as the app starts it: PlayerUtils.play with the overlay
 * permission granted, then the service built from the intent PlayerUtils started. The YouTube
 * page can't play here; the test speaks for it through the library's own YouTubePlayerBridge (the
 * calls its JavaScript makes), and reads what the app asked of it from the WebView's last
 * "javascript:" URL. ExoPlayer plays for real from the stand-in server while the clock runs.
 */
public abstract class FloatingPlayerTestBase extends AppTestBase {
    protected ServiceController<FloatingPlayerService> controller;
    protected FloatingPlayerService service;
    private boolean destroyed;

    @Before
    public void resetPlayerState() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Process-wide state the app keeps in static fields.
        setStatic(PlayerData.class, "instance", null);
        setStatic(Class.forName("com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic"), "instance", null);
        FloatingPlayerService.sIsAudioOnly = false;
        FloatingPlayerService.sIsPlaying = false;
        FloatingPlayerService.sIsFM = false;
        FloatingPlayerService.sIsYtMusic = true;
        FloatingPlayerService.sIsScreenOff = false;
        FloatingPlayerService.sIsServiceRunning = false;
        FloatingPlayerService.sIsMiniFloatingPlayer = false;
        PlayerLyricProxy.sVideoId = "";
        PlayerLyricProxy.sLyric = "";
        FullScreenPlayerActivity.sIsALive = false;
        FullScreenPlayerActivity.sIsBeforeDestroyLandscape = false;
        MainActivity.sIsAlive = false;
        MainActivity.sIsAdOpened = false;
        BaseBottomSheetDialog.sIsShowing = false;
        BasicApp.sIsOpenFloatingWindow = false;
    }

    @After
    public void stopService() throws Exception {
        if (controller != null && !destroyed) {
            destroy();
        }
        resetPlayerState(); // leave no flag set for other tests
    }

    protected void destroy() {
        destroyed = true;
        controller.destroy();
        ShadowLooper.idleMainLooper();
    }

    protected static void setStatic(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The remote config as SplashActivity stores it (dl = downloadable, bb = bb_enable). */
    protected static void useConfig(boolean dl, boolean bb) {
        AppConfig config = new AppConfig();
        config.setDownloadable(dl);
        config.setBb_enable(bb);
        config.setEvent_enable(true);
        config.setEvent_play(true);
        app().setAppConfig(config);
    }

    protected static OnlineMusicVO track(int n) {
        String id = String.format("trk%08d", n);
        return new OnlineMusicVO("pl", id, "Track " + n, "Bright Harbor", server.getBaseUrl() + "/media/cover1.png");
    }

    /**
     * An MP3 as the MP3 pages hand it to the player: a LocalMusicVO with an http path. Those pages
     * play only with storage granted.
     */
    protected static LocalMusicVO mp3(int n) {
        grantStorage();
        LocalMusicVO vo = new LocalMusicVO();
        vo.setVideoId(String.format("trk%08d", n));
        vo.setTitle("Mp3 " + n);
        vo.setAuthor("Bright Harbor");
        vo.setCoverUrl(server.getBaseUrl() + "/media/cover1.png");
        vo.setFilePath(server.getBaseUrl() + "/media/mp3/" + vo.getVideoId() + ".mp3");
        return vo;
    }

    /** Text shared to the app from another app, as the share sheet starts the player screen. */
    protected static Intent share(String text) {
        return new Intent(app(), FullScreenPlayerActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** The queue a list screen hands over before it plays one of its rows. */
    protected static void queue(OnlineMusicVO... list) {
        PlayerData.getInstance().replaceAll(Arrays.asList(list));
    }

    /** PlayerUtils.play, then the service takes the intent it started. */
    protected FloatingPlayerService play(OnlineMusicVO music) {
        PlayerUtils.play(app(), music);
        return startService();
    }

    protected FloatingPlayerService play(LocalMusicVO music) {
        PlayerUtils.play(app(), music);
        return startService();
    }

    /** The service receives the intent the app last started for it. */
    protected FloatingPlayerService startService() {
        Intent intent = Shadows.shadowOf(app()).getNextStartedService();
        if (controller == null) {
            controller = Robolectric.buildService(FloatingPlayerService.class, intent).create();
            service = controller.get();
            // The YouTube view loads its page on the network-state broadcast (sticky on a device).
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            controller.withIntent(intent);
        }
        controller.startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service;
    }

    protected ViewGroup window() {
        return (ViewGroup) field("mFloatingWindow");
    }

    protected <T extends View> T view(int id) {
        return window().findViewById(id);
    }

    protected void click(int id) {
        View v = view(id);
        assertTrue("not clickable", v.performClick());
        ShadowLooper.idleMainLooper();
    }

    protected Object field(String name) {
        try {
            Field f = FloatingPlayerService.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(service);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected SimpleExoPlayer exo() {
        return (SimpleExoPlayer) field("mExoPlayer");
    }

    protected void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    protected static MotionEvent touch(int action, float x, float y, long time) {
        return MotionEvent.obtain(time, time, action, x, y, 0);
    }

    // ---------------------------------------------------------------- time

    /** Runs the main looper with the clock moving, while ExoPlayer's and the io threads work. */
    protected static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static long now() {
        return SystemClock.uptimeMillis();
    }

    // ---------------------------------------------------------------- the YouTube page

    protected WebView youTubeWebView() {
        return findWebView(view(R.id.youtube_player_view));
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    protected YouTubePlayerBridge page() {
        return (YouTubePlayerBridge) Shadows.shadowOf(youTubeWebView()).getJavascriptInterface("YouTubePlayerBridge");
    }

    /** The page's IFrame API and player are ready. */
    protected void pageReady() {
        page().sendYouTubeIFrameAPIReady();
        page().sendReady();
        ShadowLooper.idleMainLooper();
    }

    /** A state the page reports: UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED. */
    protected void pageState(String state) {
        page().sendStateChange(state);
        ShadowLooper.idleMainLooper();
    }

    /** The last call the app made on the page, e.g. "javascript:loadVideo('id', 0.0)". */
    protected String pageCall() {
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(youTubeWebView()).getLastLoadedUrl();
    }

    protected static String loadVideo(int n, float second) {
        return "javascript:loadVideo('" + String.format("trk%08d", n) + "', " + second + ")";
    }
}
