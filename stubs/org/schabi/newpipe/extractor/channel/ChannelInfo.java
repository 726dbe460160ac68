/*
 * Stand-in for NewPipe Extractor's ChannelInfo. Used by db/DataRepository (ytChannelInfo,
 * ytChannelMoreItems) for viewmodel/ChannelViewModel. getInfo reads the channel page through the
 * Downloader given to NewPipe.init; the format is described in
 * services.youtube.YoutubeParsingHelper.
 */
package org.schabi.newpipe.extractor.channel;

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
 * Builds a channel's id, name, items and next-page token from its page's JSON; getMoreItems reads
 * later pages alike.
 */
public class ChannelInfo extends ListInfo<StreamInfoItem> {

    public ChannelInfo(String id, String name, List<StreamInfoItem> relatedItems, Page nextPage) {
        super(id, name, relatedItems, nextPage);
    }

    public static ChannelInfo getInfo(String url) throws IOException, ExtractionException {
        JsonObject data = YoutubeParsingHelper.fetchInitialData(url);
        try {
            JsonObject meta = data.getAsJsonObject("metadata");
            return new ChannelInfo(meta.get("id").getAsString(), meta.get("name").getAsString(),
                    YoutubeParsingHelper.parseItems(data), YoutubeParsingHelper.parseNextPage(data));
        } catch (RuntimeException e) {
            throw new ParsingException("Could not read the channel page " + url, e);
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
            throw new ParsingException("Could not read the channel page " + page.getUrl(), e);
        }
    }
}
