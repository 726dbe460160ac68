/*
 * Stand-in for NewPipe Extractor's VideoStream. viewmodel/DialogDownloadViewModel reads the public
 * resolution field (a label such as "144p") and lists the stream for download.
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

public class VideoStream extends Stream {

    public final String resolution;

    public VideoStream(String url, MediaFormat format, String resolution) {
        super(url, format);
        this.resolution = resolution;
    }
}
