/*
 * Stand-in for NewPipe Extractor's Stream, the base of AudioStream and VideoStream: a media URL
 * and its format. service/FloatingPlayerService reads the public url field, the download dialog
 * getUrl().
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

import java.io.Serializable;

public abstract class Stream implements Serializable {

    public final String url;
    private final MediaFormat format;

    public Stream(String url, MediaFormat format) {
        this.url = url;
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public MediaFormat getFormat() {
        return format;
    }
}
