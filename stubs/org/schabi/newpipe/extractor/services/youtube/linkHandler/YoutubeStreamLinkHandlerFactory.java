/*
 * Stand-in for NewPipe Extractor's YoutubeStreamLinkHandlerFactory. activities/
 * FullScreenPlayerActivity passes it the shared text, and stream.StreamInfo the link the app
 * built; getId finds the 11-character video id of a youtu.be, watch?v=, embed/, shorts/ or v/
 * link in it.
 */
package org.schabi.newpipe.extractor.services.youtube.linkHandler;

import org.schabi.newpipe.extractor.exceptions.ParsingException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class YoutubeStreamLinkHandlerFactory {

    private static final YoutubeStreamLinkHandlerFactory INSTANCE = new YoutubeStreamLinkHandlerFactory();
    private static final Pattern ID = Pattern.compile(
            "(?:youtu\\.be/|youtube\\.com/(?:[^\\s]*[?&]v=|embed/|shorts/|v/))([A-Za-z0-9_-]{11})(?![A-Za-z0-9_-])");

    private YoutubeStreamLinkHandlerFactory() {
    }

    public static YoutubeStreamLinkHandlerFactory getInstance() {
        return INSTANCE;
    }

    public String getId(String url) throws ParsingException {
        Matcher m = ID.matcher(url == null ? "" : url);
        if (!m.find()) {
            throw new ParsingException("Not a YouTube video link: " + url);
        }
        return m.group(1);
    }
}
