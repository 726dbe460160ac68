/*
 * Stand-in for NewPipe Extractor's AudioStream. Used by service/FloatingPlayerService (plays the
 * first one) and viewmodel/DialogDownloadViewModel (lists the M4A ones with their bitrate).
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

public class AudioStream extends Stream {

    private final int averageBitrate;

    public AudioStream(String url, MediaFormat format, int averageBitrate) {
        super(url, format);
        this.averageBitrate = averageBitrate;
    }

    /**
     * In kbit/s.
     */
    public int getAverageBitrate() {
        return averageBitrate;
    }
}
