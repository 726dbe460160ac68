/*
 * Stand-in for NewPipe Extractor's downloader Request: what the stand-in asks a Downloader
 * (extract/DownloaderImpl) to fetch. Only requests without a body are made.
 */
package org.schabi.newpipe.extractor.downloader;

public class Request {

    private final String httpMethod;
    private final String url;

    public Request(String httpMethod, String url) {
        this.httpMethod = httpMethod;
        this.url = url;
    }

    public String httpMethod() {
        return httpMethod;
    }

    public String url() {
        return url;
    }
}
