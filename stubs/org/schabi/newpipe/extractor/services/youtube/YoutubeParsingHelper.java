/*
 * Stand-in for NewPipe Extractor's YouTube page reading, used by the stand-in's StreamInfo,
 * PlaylistInfo, ChannelInfo and suggestion extractor. Everything is fetched with GET through the
 * Downloader given to NewPipe.init (extract/DownloaderImpl). A status other than 200 is an
 * ExtractionException.
 *
 * Page format (written by the stand-in server, stubs/server):
 *   https://www.youtube.com/watch?v=ID, https://www.youtube.com/playlist?list=ID,
 *   https://www.youtube.com/channel/ID and every "nextPage" URL are HTML pages that carry one JSON
 *   object in a script, after the name ytInitialData:
 *     <script>var ytInitialData = {...};</script>
 *   The object starts at the first '{' after "ytInitialData" and is read as one JSON value.
 *   watch:    {"videoDetails":{"videoId":S,"title":S,"author":S,"thumbnail":URL},
 *              "streamingData":{"audioStreams":[{"url":URL,"format":"M4A","averageBitrate":kbps}],
 *                               "videoStreams":[{"url":URL,"format":"MPEG_4","resolution":"144p"}]}}
 *   playlist: {"metadata":{"id":S,"name":S,"uploaderName":S,"thumbnailUrl":URL,"streamCount":N},
 *              "items":[ITEM...],"nextPage":URL or null}
 *   channel:  {"metadata":{"id":S,"name":S},"items":[ITEM...],"nextPage":URL or null}
 *   A following page (the nextPage URL) has the same shape; only "items" and "nextPage" are read.
 *   ITEM:     {"url":"https://www.youtube.com/watch?v=ID","name":S,"uploaderName":S,"thumbnailUrl":URL}
 *   The "format" values are MediaFormat constant names.
 * Suggestions: https://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q=QUERY
 *   answers a JSON array: [QUERY, [SUGGESTION, ...]].
 */
package org.schabi.newpipe.extractor.services.youtube;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class YoutubeParsingHelper {

    public static final String WATCH_URL = "https://www.youtube.com/watch?v=";
    private static final String SUGGESTION_URL =
            "https://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q=";
    private static final String INITIAL_DATA = "ytInitialData";

    private YoutubeParsingHelper() {
    }

    private static String fetch(String url) throws IOException, ExtractionException {
        Downloader downloader = NewPipe.getDownloader();
        if (downloader == null) {
            throw new ExtractionException("NewPipe.init has not been called");
        }
        Response response = downloader.get(url);
        if (response.responseCode() == 404) {
            throw new ExtractionException("Content not available: " + url);
        }
        if (response.responseCode() != 200) {
            throw new ExtractionException("HTTP " + response.responseCode() + " for " + url);
        }
        return response.responseBody();
    }

    /**
     * Fetches a page and returns the JSON object it carries after "ytInitialData".
     */
    public static JsonObject fetchInitialData(String url) throws IOException, ExtractionException {
        String html = fetch(url);
        int name = html.indexOf(INITIAL_DATA);
        int start = name < 0 ? -1 : html.indexOf('{', name);
        if (start < 0) {
            throw new ParsingException("No " + INITIAL_DATA + " in " + url);
        }
        try {
            return JsonParser.parseReader(new JsonReader(new StringReader(html.substring(start))))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ParsingException("Could not parse " + INITIAL_DATA + " of " + url, e);
        }
    }

    public static List<StreamInfoItem> parseItems(JsonObject data) {
        List<StreamInfoItem> items = new ArrayList<>();
        JsonArray array = data.getAsJsonArray("items");
        if (array != null) {
            for (JsonElement e : array) {
                JsonObject item = e.getAsJsonObject();
                items.add(new StreamInfoItem(item.get("url").getAsString(),
                        item.get("name").getAsString(),
                        item.get("thumbnailUrl").getAsString(),
                        item.get("uploaderName").getAsString()));
            }
        }
        return items;
    }

    /**
     * Null when the page names no following page.
     */
    public static Page parseNextPage(JsonObject data) {
        JsonElement next = data.get("nextPage");
        if (next == null || next.isJsonNull() || next.getAsString().isEmpty()) {
            return null;
        }
        return new Page(next.getAsString());
    }

    public static List<String> fetchSuggestions(String query) throws IOException, ExtractionException {
        String body = fetch(SUGGESTION_URL + URLEncoder.encode(query, "UTF-8"));
        List<String> suggestions = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray().get(1).getAsJsonArray()) {
                suggestions.add(e.getAsString());
            }
        } catch (RuntimeException e) {
            throw new ParsingException("Could not parse suggestions for " + query, e);
        }
        return suggestions;
    }
}
