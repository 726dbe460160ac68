/*
 * Stand-in for NewPipe Extractor's ParsingException: a page or link the stand-in cannot parse
 * (YoutubeStreamLinkHandlerFactory.getId, YoutubeParsingHelper).
 */
package org.schabi.newpipe.extractor.exceptions;

public class ParsingException extends ExtractionException {

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
