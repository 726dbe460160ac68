/*
 * Stand-in for NewPipe Extractor's StreamInfo. extract/ExtractUtils calls getInfo for the player
 * (service/FloatingPlayerService) and the download dialog (viewmodel/DialogDownloadViewModel).
 * getInfo reads the video's watch page through the Downloader given to NewPipe.init; the page
 * format is described in services.youtube.YoutubeParsingHelper.
 */
package org.schabi.newpipe.extractor.stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.schabi.newpipe.extractor.Info;
import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.services.youtube.YoutubeParsingHelper;
import org.schabi.newpipe.extractor.services.youtube.linkHandler.YoutubeStreamLinkHandlerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StreamInfo extends Info {

    private final String thumbnailUrl;
    private final List<AudioStream> audioStreams;
    private final List<VideoStream> videoStreams;

    public StreamInfo(String id, String name, String thumbnailUrl,
                      List<AudioStream> audioStreams, List<VideoStream> videoStreams) {
        super(id, name);
        this.thumbnailUrl = thumbnailUrl;
        this.audioStreams = audioStreams;
        this.videoStreams = videoStreams;
    }

    /**
     * Any link form that YoutubeStreamLinkHandlerFactory accepts (for example
     * http://youtube.com/watch?v=ID) is read from https://www.youtube.com/watch?v=ID.
     */
    public static StreamInfo getInfo(StreamingService service, String url) throws IOException, ExtractionException {
        // The service argument is never read: every URL is taken as a YouTube link and fetched
        // from YouTube's watch page. NewPipe Extractor's getInfo instead asks the given service
        // for its stream extractor, so it works for each service it supports.
        String id = YoutubeStreamLinkHandlerFactory.getInstance().getId(url);
        String watchUrl = YoutubeParsingHelper.WATCH_URL + id;
        JsonObject data = YoutubeParsingHelper.fetchInitialData(watchUrl);
        try {
            JsonObject details = data.getAsJsonObject("videoDetails");
            JsonObject streamingData = data.getAsJsonObject("streamingData");
            List<AudioStream> audio = new ArrayList<>();
            for (JsonElement e : arrayOrEmpty(streamingData, "audioStreams")) {
                JsonObject s = e.getAsJsonObject();
                audio.add(new AudioStream(s.get("url").getAsString(),
                        MediaFormat.valueOf(s.get("format").getAsString()),
                        s.get("averageBitrate").getAsInt()));
            }
            List<VideoStream> video = new ArrayList<>();
            for (JsonElement e : arrayOrEmpty(streamingData, "videoStreams")) {
                JsonObject s = e.getAsJsonObject();
                video.add(new VideoStream(s.get("url").getAsString(),
                        MediaFormat.valueOf(s.get("format").getAsString()),
                        s.get("resolution").getAsString()));
            }
            return new StreamInfo(id, details.get("title").getAsString(),
                    details.get("thumbnail").getAsString(), audio, video);
        } catch (RuntimeException e) {
            throw new ParsingException("Could not read the watch page of " + id, e);
        }
    }

    private static JsonArray arrayOrEmpty(JsonObject parent, String key) {
        JsonArray array = parent.getAsJsonArray(key);
        return array != null ? array : new JsonArray();
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }
}
