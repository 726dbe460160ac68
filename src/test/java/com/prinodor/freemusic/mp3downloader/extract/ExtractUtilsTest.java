/*
 * Tests the extractor paths through ExtractUtils and DataRepository against the test server named
 * by the app.server system property. The first test fetches a stream, then points the property at
 * an unreachable address to show that the repeat comes from InfoCache. The second test reads a
 * playlist page and its next page, then turns the items into OnlineMusicVO objects as the album
 * view model does.
 */
package com.prinodor.freemusic.mp3downloader.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prinodor.freemusic.mp3downloader.AppTestBase;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;

import org.junit.Test;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.playlist.PlaylistInfo;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** The extractor paths the player, the download dialog and the YouTube playlist screen take. */
public class ExtractUtilsTest extends AppTestBase {

    @Test
    public void extractStreamGivesAudioAndServesTheRepeatFromTheCache() {
        // As FloatingPlayerService asks for the playing video.
        String url = "https://www.youtube.com/watch?v=trk00000007";
        // The cache entry is cleared first, so the first call really goes to the server and fills
        // the cache.
        InfoCache.getInstance().removeInfo(url, InfoItem.InfoType.STREAM);
        StreamInfo first = ExtractUtils.extractStream(url).blockingGet();
        assertFalse(first.getAudioStreams().isEmpty());
        assertTrue(first.getAudioStreams().get(0).getUrl().contains("trk00000007"));

        // With the server out of reach, the second call still answers, from InfoCache.
        String live = System.getProperty("app.server");
        // An address nothing answers on. Any network attempt would fail, so a result can only come
        // from the cache.
        System.setProperty("app.server", "http://127.0.0.1:9");
        try {
            // assertSame needs the very same object, not an equal one fetched again.
            assertSame(first, ExtractUtils.extractStream(url).blockingGet());
        } finally {
            // The real address is restored even if the assert fails, so later tests reach the
            // server.
            System.setProperty("app.server", live);
        }
    }

    @Test
    public void youTubePlaylistAndItsNextPageListTheItems() {
        DataRepository repo = app().getRepository();
        // The first page of the playlist. Its next-page token feeds the second request.
        PlaylistInfo info = repo.ytPlaylistInfo("PLbrightharborbest").blockingGet();
        assertEquals("Bright Harbor Best", info.getName());
        assertTrue(info.hasNextPage());
        ListExtractor.InfoItemsPage<StreamInfoItem> more =
                repo.ytPlaylistMoreItems("PLbrightharborbest", info.getNextPage()).blockingGet();
        // Two pages cover the whole playlist.
        assertFalse(more.hasNextPage());

        // As SearchAlbumViewModel turns the items into songs.
        List<StreamInfoItem> items = new ArrayList<>(info.getRelatedItems());
        items.addAll(more.getItems());
        // The set drops duplicate ids and keeps the order they arrive in. Matching getStreamCount
        // shows the pages neither repeat nor miss a song.
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (StreamInfoItem item : items) {
            ids.add(OnlineMusicVO.parseOnlineMusic(item).getVideoId());
        }
        assertEquals(info.getStreamCount(), ids.size());
        assertEquals(12, ids.size());
        // The first page starts with trk00000012, and trk00000001 appears among the later items.
        assertEquals("trk00000012", ids.iterator().next());
        assertTrue(ids.contains("trk00000001"));
        // The last item of the second page is the playlist's last song.
        OnlineMusicVO last = OnlineMusicVO.parseOnlineMusic(items.get(items.size() - 1));
        assertEquals("Morning Light", last.getTitle());
        assertEquals("Bright Harbor", last.getAuthor());
    }
}
