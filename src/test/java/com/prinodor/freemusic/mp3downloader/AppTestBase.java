package com.prinodor.freemusic.mp3downloader;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.activities.SplashActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standinserver.StandInServer;

/**
 * The app as Robolectric hosts it: BasicApp is created for each test, the stand-in server runs
 * in-process, and the app's setting "app.server" points every request at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    private StandInServer mOtherServer;
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty("app.server", server.getBaseUrl());
    }

    /** Robolectric keeps the app's static fields from one test to the next: start them afresh. */
    @Before
    public void resetAppState() throws Exception {
        clear("com.prinodor.freemusic.mp3downloader.db.AppDatabase", "sInstance");
        clear("com.prinodor.freemusic.mp3downloader.db.DownloadDatabase", "sInstance");
        clear("com.prinodor.freemusic.mp3downloader.db.DataRepository", "sInstance");
        clear("com.prinodor.freemusic.mp3downloader.api.RetrofitClient", "sInstance");
        clear("com.prinodor.freemusic.mp3downloader.ad.NativeAdvancedAd", "sInstance");
        clear("com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils", "sRepository");
        clear("org.greenrobot.eventbus.EventBus", "defaultInstance");
        // Android creates the manifest's providers before the app; Robolectric leaves Picasso's out.
        clear("com.squareup.picasso.Picasso", "singleton");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // FloatingPlayerService plays R.raw.sound once at start; Robolectric's player must know it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(),
                Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.sound)),
                new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * Work a test leaves running must not reach the next one. A playlist upload or restore would
     * end after the reset has cleared PlaylistUtils' repository, and the app's crash handler then
     * ends the whole JVM; a late result laid out in this test's windows would run during the next
     * test's setup, before its app exists. So the upload is waited for (without waitFor, whose
     * main-looper runs would start more work) and the windows closed.
     */
    @After
    public void endBackgroundWork() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while ((!PlaylistUtils.sCanUpload || PlaylistUtils.sIsRecoveringPlaylist) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name); // null once its parent window went
            if (root != null) {
                windows.removeView(root, true);
            }
        }
    }

    @After
    public void restoreServer() {
        if (mOtherServer != null) {
            mOtherServer.stop();
            System.setProperty("app.server", server.getBaseUrl());
        }
    }

    /** Serves the catalogue as edited by edit (a JSON map) from a second stand-in server. */
    @SuppressWarnings("unchecked")
    protected void serveCatalog(Consumer<Map<String, Object>> edit) throws Exception {
        Path data = Paths.get("stubs/server/data/catalog.json");
        Map<String, Object> catalog = new Gson().fromJson(
                new String(Files.readAllBytes(data), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() { }.getType());
        edit.accept(catalog);
        Path dir = Files.createTempDirectory("discover-catalog");
        Files.createDirectories(dir.resolve("data"));
        Files.write(dir.resolve("data/catalog.json"), new Gson().toJson(catalog).getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(dir.resolve("media"), Paths.get("stubs/server/media").toAbsolutePath());
        mOtherServer = StandInServer.start(0, dir);
        System.setProperty("app.server", mOtherServer.getBaseUrl());
    }

    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static BasicApp app() {
        return BasicApp.getInstance();
    }

    protected static DataRepository repo() {
        return app().getRepository();
    }

    /** Room refuses the main thread, which is the test's thread: the work runs on a thread of its own. */
    protected static <T> T io(Callable<T> work) {
        try {
            return IO.submit(work).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** GET on the stand-in server; what the app posted is read back this way. */
    protected static String serverGet(String path) {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static void grantStorage() {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper, while io threads work, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts the app from its launcher activity, storage granted as the user would at the prompt,
     * and returns the MainActivity the splash opens.
     */
    protected static MainActivity startApp() {
        grantStorage();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }
}
