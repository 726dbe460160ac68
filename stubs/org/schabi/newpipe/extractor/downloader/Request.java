/*
 * Stand-in for NewPipe Extractor's downloader Request: what the stand-in asks a Downloader
 * (extract/DownloaderImpl) to fetch. Only requests without a body are made.
 */
package org.schabi.newpipe.extractor.downloader;

import java.util.Map;

public class Request {

    private final String httpMethod;
    private final String url;
    private final Map<String, String> headers;

    public Request(String httpMethod, String url, Map<String, String> headers) {
        this.httpMethod = httpMethod;
        this.url = url;
        this.headers = headers;
    }

    public String httpMethod() {
        return httpMethod;
    }

    public String url() {
        return url;
    }

    public Map<String, String> headers() {
        return headers;
    }
}
