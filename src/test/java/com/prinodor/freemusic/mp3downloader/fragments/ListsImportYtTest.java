/*
 * Tests importing a channel's playlists as collections on the import screen (type 18). The test
 * calls the WebViewClient's onPageFinished itself and fetches the playlists page HTML from the
 * server. It passes that HTML to the "local_obj" JavaScript interface and fires the last
 * evaluated-script callback. The fragment then lists the parsed playlists. Confirming one stores
 * it locally as a type-4 collection and also sends it to the backend.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.databinding.DataBindingUtil;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.ListsTestBase;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentImportYoutubeBinding;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * The WebView loads no page here: the test is the browser. It finishes the pages the
 * fragment steps through, serves the channel's playlists page from the stand-in server and hands
 * its HTML to the page's JavaScript bridge, as the fragment's script would.
 */
public class ListsImportYtTest extends ListsTestBase {

    /**
     * The channel id appears in both the studio URL and the playlists URL.
     */
    private static final String CHANNEL = "UCbrightharbor0001";

    @Test
    public void importPlaylists_fromTheChannelPage_asCollections() {
        login("yt@example.com");
        String uid = BasicApp.sLoginUserId;
        CommonActivity screen = open(screen(18));
        FragmentImportYoutubeBinding binding = DataBindingUtil.getBinding(
                screen.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        WebView web = binding.webView;
        ShadowWebView browser = Shadows.shadowOf(web);
        WebViewClient client = browser.getWebViewClient();
        // The screen starts on the mobile home page.
        assertEquals("https://m.youtube.com", browser.getLastLoadedUrl());

        // Signed in, YouTube Studio opens on the channel: the fragment goes to its playlists page.
        client.onPageFinished(web, "https://studio.youtube.com/channel/" + CHANNEL + "/");
        String playlistsUrl = "https://www.youtube.com/channel/" + CHANNEL + "/playlists";
        assertEquals(playlistsUrl, browser.getLastLoadedUrl());
        // The desktop playlists page is loaded with the user agent set to "PC".
        assertEquals("PC", web.getSettings().getUserAgentString());

        String page = serverCall("GET", "www.youtube.com/channel/" + CHANNEL + "/playlists");
        // Keeps the text between the first "<html>" and the last "</html>". It is wrapped in head
        // tags below and handed over as the page source.
        String innerHtml = page.substring(page.indexOf("<html>") + "<html>".length(), page.lastIndexOf("</html>"));
        client.onPageFinished(web, playlistsUrl);
        ((ImportYtFragment.InJavaScriptLocalObj) browser.getJavascriptInterface("local_obj"))
                .sourceCode("<head>" + innerHtml + "</head>");
        // Completes the fragment's last evaluateJavascript call with no value. The wait below
        // shows that the list appears once both this and the source have arrived.
        browser.getLastEvaluatedJavascriptCallback().onReceiveValue(null);

        waitFor(() -> binding.controlPanel.getVisibility() == View.VISIBLE && row(binding.recyclerView, "Bright Harbor Best") != null);
        row(binding.recyclerView, "Bright Harbor Best").performClick();
        binding.confirm.performClick();
        // Confirming the selection finishes the screen.
        waitFor(screen::isFinishing);

        OnlinePlaylistEntity imported = io(() -> repo().getCollections().get(0));
        // Stored under the playlist id plus the user id, as type 4, with the 12 songs the page
        // gives it.
        assertEquals("PLbrightharborbest+" + uid, imported.getPlaylistId());
        assertEquals(4, imported.getType());
        assertEquals(12, imported.getSongCount());
        waitFor(() -> backendPlaylists(uid).contains("\"id\":\"PLbrightharborbest\""));
        // Exactly one collection exists, because only the tapped playlist was imported.
        assertTrue(io(() -> repo().getCollections().size()) == 1);
    }
}
