/*
 * Stand-in for NewPipe Extractor's downloader Response: what a Downloader (extract/DownloaderImpl)
 * hands back to the stand-in, the status and the body as text.
 */
package org.schabi.newpipe.extractor.downloader;

public class Response {

    private final int responseCode;
    private final String responseBody;

    public Response(int responseCode, String responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public int responseCode() {
        return responseCode;
    }

    public String responseBody() {
        return responseBody;
    }
}
