/*
 * Stand-in for NewPipe Extractor's PlaylistInfo. Used by db/DataRepository (ytPlaylistInfo(s),
 * ytPlaylistMoreItems), db/entity/OnlinePlaylistEntity, utils/PlaylistUtils and
 * viewmodel/SearchAlbumViewModel and ImportYtViewModel. getInfo reads the playlist page through the
 * Downloader given to NewPipe.init; the format is described in
 * services.youtube.YoutubeParsingHelper.
 */
package org.schabi.newpipe.extractor.playlist;

import com.google.gson.JsonObject;

import org.schabi.newpipe.extractor.ListExtractor.InfoItemsPage;
import org.schabi.newpipe.extractor.ListInfo;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.services.youtube.YoutubeParsingHelper;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.util.List;

/**
 * Builds a playlist's id, name, uploader, thumbnail, stream count, items and next-page token from
 * its page's JSON; getMoreItems reads later pages alike.
 */
public class PlaylistInfo extends ListInfo<StreamInfoItem> {

    private final String uploaderName;
    private final String thumbnailUrl;
    private final long streamCount;

    public PlaylistInfo(String id, String name, String uploaderName, String thumbnailUrl,
                        long streamCount, List<StreamInfoItem> relatedItems, Page nextPage) {
        super(id, name, relatedItems, nextPage);
        this.uploaderName = uploaderName;
        this.thumbnailUrl = thumbnailUrl;
        this.streamCount = streamCount;
    }

    public static PlaylistInfo getInfo(String url) throws IOException, ExtractionException {
        JsonObject data = YoutubeParsingHelper.fetchInitialData(url);
        try {
            JsonObject meta = data.getAsJsonObject("metadata");
            return new PlaylistInfo(meta.get("id").getAsString(), meta.get("name").getAsString(),
                    meta.get("uploaderName").getAsString(), meta.get("thumbnailUrl").getAsString(),
                    meta.get("streamCount").getAsLong(),
                    YoutubeParsingHelper.parseItems(data), YoutubeParsingHelper.parseNextPage(data));
        } catch (RuntimeException e) {
            throw new ParsingException("Could not read the playlist page " + url, e);
        }
    }

    /**
     * Ignores service and url, fetching only the page URL; the library loads it through the
     * service's extractor for url.
     */
    public static InfoItemsPage<StreamInfoItem> getMoreItems(StreamingService service, String url, Page page)
            throws IOException, ExtractionException {
        if (page == null || page.getUrl() == null) {
            throw new IllegalArgumentException("Page doesn't contain an URL");
        }
        JsonObject data = YoutubeParsingHelper.fetchInitialData(page.getUrl());
        try {
            return new InfoItemsPage<>(YoutubeParsingHelper.parseItems(data),
                    YoutubeParsingHelper.parseNextPage(data));
        } catch (RuntimeException e) {
            throw new ParsingException("Could not read the playlist page " + page.getUrl(), e);
        }
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getStreamCount() {
        return streamCount;
    }
}
