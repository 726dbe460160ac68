package com.prinodor.freemusic.mp3downloader.service;

import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The host as a device gives it to Aria:
 * <ul>
 * <li>install-time permissions (INTERNET, ACCESS_NETWORK_STATE) and READ_EXTERNAL_STORAGE, which a
 * device grants with WRITE_EXTERNAL_STORAGE; Aria's BuilderController refuses a task without them;</li>
 * <li>Android's HttpURLConnection (OkHttp inside) returns getHeaderFields() keyed case-insensitively.
 * The JDK's keeps the names as sent, and the stand-in server (com.sun.net.httpserver) sends
 * "Content-length"/"Content-range", so Aria's {@code headers.get("Content-Length")} finds nothing,
 * the length becomes -1 and the download thread fails. Every http connection of the JVM is
 * therefore handed out with Android's header map; everything else goes to the JDK's connection;</li>
 * <li>free space on external storage (Robolectric's StatFs reports none), which Aria checks first;</li>
 * <li>a fresh Aria per process start. Robolectric keeps Aria's static singletons from test to test,
 * so BasicApp's {@code Aria.init(this)} would keep the first test's app, task database and
 * listeners; they are cleared and Aria is started again for this test's app as BasicApp does.</li>
 * </ul>
 */
public abstract class DownloadTestBase extends AppTestBase {
    private static final String HTTP_INSTALLED = "test.androidHttpHeaders";

    /** Aria's classes holding static singletons (found with javap over aria core/http/public 3.8.16). */
    private static final String[] ARIA_SINGLETONS = {
            "core.AriaConfig", "core.AriaManager", "core.command.CommandManager",
            "core.command.GroupCmdFactory", "core.command.NormalCmdFactory", "core.common.ProxyHelper",
            "core.config.Configuration", "core.download.target.DTargetFactory", "core.event.EventMsgUtil",
            "core.group.SimpleSubRetryQueue", "core.manager.DGTaskWrapperFactory",
            "core.manager.DTaskWrapperFactory", "core.manager.TaskWrapperManager",
            "core.manager.ThreadTaskManager", "core.manager.UTaskWrapperFactory",
            "core.queue.DGroupTaskQueue", "core.queue.DTaskQueue", "core.queue.TaskFactory",
            "core.queue.UTaskQueue", "core.queue.pool.DGLoadSharePool", "core.queue.pool.DLoadSharePool",
            "core.queue.pool.UploadSharePool", "core.scheduler.FailureTaskHandler",
            "core.scheduler.TaskSchedulers", "core.upload.target.UTargetFactory", "orm.DelegateManager",
            "orm.DelegateWrapper", "orm.SqlHelper", "util.ComponentUtil", "util.DeleteDGRecord",
            "util.DeleteDRecord", "util.DeleteURecord"};

    @Before
    public void deviceHost() throws Exception {
        grantStorage();
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        installAndroidHttp();
        // Robolectric's StatFs reports 0 free blocks for unknown paths; Aria checks the space first.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        for (String name : ARIA_SINGLETONS) {
            for (Field f : Class.forName("com.arialyy.aria." + name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (f.getType() == Context.class || f.getType().getName().startsWith("com.arialyy."))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Aria.init(app());
    }

    /** The rows of the downloads database. */
    protected static List<DownloadedEntity> downloaded() {
        try {
            return io(() -> DownloadDatabase.getInstance(app()).downloadedDao().getAll());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The remote config as the app loads it: the stand-in's config turns dl on. */
    protected static void loadConfig() {
        DownloadPermissionUtils.getConfig();
        waitFor(() -> app().getAppConfig() != null);
    }

    /**
     * Creates the service the app last started, as the system does after startService. Queuing a
     * download drops an older record of the same file on an io thread; that is given time to end
     * first (the main looper is not run meanwhile, so the download's events wait for the service).
     */
    protected static void startRequestedService() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        Intent intent = Shadows.shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", intent);
        Robolectric.buildService(DownloadService.class, intent).create();
    }

    /** Opens a CommonActivity screen with the intent NavigationHelper builds from a caller activity. */
    protected static Activity open(int type, AlbumSummary album) {
        return screen(type, album).setup().get();
    }

    /** The CommonActivity that NavigationHelper's intent starts, not yet created. */
    protected static ActivityController<CommonActivity> screen(int type, AlbumSummary album) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        if (album != null) {
            NavigationHelper.openAlbum(caller, type, album);
        } else {
            NavigationHelper.openCommonActivity(caller, type);
        }
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(CommonActivity.class, intent);
    }

    /** The list on the screen whose adapter is of the given class. */
    protected static RecyclerView list(Activity screen, Class<?> adapter) {
        return find(screen.getWindow().getDecorView(), adapter);
    }

    private static RecyclerView find(View view, Class<?> adapter) {
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static File writeFile(String path, int size) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static synchronized void installAndroidHttp() throws Exception {
        // Once per JVM: a system property, as each Robolectric sandbox loads this class anew.
        if (System.getProperty(HTTP_INSTALLED) != null) {
            return;
        }
        // A URL made before the factory keeps the JDK's handler; URLs built against it inherit it.
        URL jdk = new URL("http://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new AndroidHeaders(u, (HttpURLConnection) new URL(jdk, u.toExternalForm()).openConnection());
            }
        });
        System.setProperty(HTTP_INSTALLED, "true");
    }

    private static final class AndroidHeaders extends HttpURLConnection {
        private final HttpURLConnection c;

        AndroidHeaders(URL u, HttpURLConnection c) {
            super(u);
            this.c = c;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            Map<String, List<String>> m = new TreeMap<>((a, b) -> a == null ? (b == null ? 0 : -1)
                    : b == null ? 1 : String.CASE_INSENSITIVE_ORDER.compare(a, b));
            m.putAll(c.getHeaderFields());
            return Collections.unmodifiableMap(m);
        }

        @Override public void connect() throws IOException { c.connect(); }
        @Override public void disconnect() { c.disconnect(); }
        @Override public boolean usingProxy() { return c.usingProxy(); }
        @Override public InputStream getInputStream() throws IOException { return c.getInputStream(); }
        @Override public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
        @Override public InputStream getErrorStream() { return c.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return c.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return c.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return c.getHeaderFieldKey(n); }
        @Override public long getHeaderFieldDate(String name, long d) { return c.getHeaderFieldDate(name, d); }
        @Override public int getContentLength() { return c.getContentLength(); }
        @Override public long getContentLengthLong() { return c.getContentLengthLong(); }
        @Override public String getContentType() { return c.getContentType(); }
        @Override public String getContentEncoding() { return c.getContentEncoding(); }
        @Override public long getDate() { return c.getDate(); }
        @Override public long getLastModified() { return c.getLastModified(); }
        @Override public long getExpiration() { return c.getExpiration(); }
        @Override public Permission getPermission() throws IOException { return c.getPermission(); }
        @Override public void setRequestMethod(String m) throws ProtocolException { c.setRequestMethod(m); }
        @Override public String getRequestMethod() { return c.getRequestMethod(); }
        @Override public void setRequestProperty(String k, String v) { c.setRequestProperty(k, v); }
        @Override public void addRequestProperty(String k, String v) { c.addRequestProperty(k, v); }
        @Override public String getRequestProperty(String k) { return c.getRequestProperty(k); }
        @Override public Map<String, List<String>> getRequestProperties() { return c.getRequestProperties(); }
        @Override public void setConnectTimeout(int t) { c.setConnectTimeout(t); }
        @Override public int getConnectTimeout() { return c.getConnectTimeout(); }
        @Override public void setReadTimeout(int t) { c.setReadTimeout(t); }
        @Override public int getReadTimeout() { return c.getReadTimeout(); }
        @Override public void setDoInput(boolean b) { c.setDoInput(b); }
        @Override public boolean getDoInput() { return c.getDoInput(); }
        @Override public void setDoOutput(boolean b) { c.setDoOutput(b); }
        @Override public boolean getDoOutput() { return c.getDoOutput(); }
        @Override public void setUseCaches(boolean b) { c.setUseCaches(b); }
        @Override public boolean getUseCaches() { return c.getUseCaches(); }
        @Override public void setInstanceFollowRedirects(boolean b) { c.setInstanceFollowRedirects(b); }
        @Override public boolean getInstanceFollowRedirects() { return c.getInstanceFollowRedirects(); }
        @Override public void setChunkedStreamingMode(int n) { c.setChunkedStreamingMode(n); }
        @Override public void setFixedLengthStreamingMode(int n) { c.setFixedLengthStreamingMode(n); }
        @Override public void setFixedLengthStreamingMode(long n) { c.setFixedLengthStreamingMode(n); }
        @Override public void setIfModifiedSince(long t) { c.setIfModifiedSince(t); }
        @Override public URL getURL() { return c.getURL(); }
    }
}
