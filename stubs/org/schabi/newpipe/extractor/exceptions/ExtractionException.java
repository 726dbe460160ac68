/*
 * Stand-in for NewPipe Extractor's ExtractionException: thrown by the stand-in when a page is
 * missing or cannot be read. The app only sees it through the onError paths of its Rx chains.
 */
package org.schabi.newpipe.extractor.exceptions;

public class ExtractionException extends Exception {

    public ExtractionException(String message) {
        super(message);
    }

    public ExtractionException(String message, Throwable cause) {
        super(message, cause);
    }
}
