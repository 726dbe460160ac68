/*
 * Stand-in for NewPipe Extractor's Downloader: the HTTP carrier the app hands to NewPipe.init
 * (BasicApp, with extract/DownloaderImpl, which extends this). Every page the stand-in reads is
 * fetched through it.
 */
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

public abstract class Downloader {

    public Response get(String url) throws IOException {
        return execute(new Request("GET", url));
    }

    public abstract Response execute(Request request) throws IOException;
}
