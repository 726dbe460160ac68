package com.prinodor.freemusic.mp3downloader.service;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.FullScreenPlayerActivity;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerLyricProxy;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

/**
 * Starts FloatingPlayerService as the app does (PlayerUtils.play with overlay permission granted)
 * and stands in for the YouTube page: its calls reach the app through the library's own
 * YouTubePlayerBridge, as the page's JavaScript would make them.
 */
public abstract class FloatingPlayerTestBase extends AppTestBase {
    protected ServiceController<FloatingPlayerService> controller;
    protected FloatingPlayerService service;

    @Before
    public void resetPlayerState() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        setStatic("com.prinodor.freemusic.mp3downloader.player.PlayerData", "instance", null);
        setStatic("com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic", "instance", null);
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
        MainActivity.sIsAlive = false;
        MainActivity.sIsAdOpened = false;
        BasicApp.sIsOpenFloatingWindow = false;
    }

    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static OnlineMusicVO track(String id, String title) {
        return new OnlineMusicVO("pl", id, title, "Bright Harbor",
                server.getBaseUrl() + "/media/cover1.png");
    }

    protected static LocalMusicVO mp3(String id, String title) {
        LocalMusicVO vo = new LocalMusicVO();
        vo.setTitle(title);
        vo.setAuthor("Bright Harbor");
        vo.setFilePath(server.getBaseUrl() + "/media/mp3/" + id + ".mp3");
        vo.setVideoId(id);
        return vo;
    }

    /** PlayerUtils.play, then the service built from the intent it started. */
    protected FloatingPlayerService play(OnlineMusicVO music) {
        PlayerUtils.play(app(), music);
        return startService();
    }

    protected FloatingPlayerService play(LocalMusicVO music) {
        PlayerUtils.play(app(), music);
        return startService();
    }

    private FloatingPlayerService startService() {
        Intent intent = Shadows.shadowOf(app()).getNextStartedService();
        if (controller == null) {
            controller = Robolectric.buildService(FloatingPlayerService.class, intent).create();
            service = controller.get();
        } else {
            controller.withIntent(intent);
        }
        controller.startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service;
    }

    protected <T extends View> T view(int id) {
        return window().findViewById(id);
    }

    protected ViewGroup window() {
        return (ViewGroup) Shadows.shadowOf(service).getApplication()
                .getSystemService(android.view.WindowManager.class) == null ? null : windowView();
    }

    private ViewGroup windowView() {
        try {
            Field f = FloatingPlayerService.class.getDeclaredField("mFloatingWindow");
            f.setAccessible(true);
            return (ViewGroup) f.get(service);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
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

    protected YouTubePlayerBridge bridge() {
        return (YouTubePlayerBridge) Shadows.shadowOf(youTubeWebView()).getJavascriptInterface("YouTubePlayerBridge");
    }

    /** The page's player is ready. */
    protected void pageReady() {
        bridge().sendYouTubeIFrameAPIReady();
        bridge().sendReady();
        ShadowLooper.idleMainLooper();
    }

    protected void pageState(String state) {
        bridge().sendStateChange(state);
        ShadowLooper.idleMainLooper();
    }

    protected String lastPageCall() {
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(youTubeWebView()).getLastLoadedUrl();
    }
}
