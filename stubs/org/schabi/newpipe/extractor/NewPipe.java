/*
 * Stand-in for NewPipe Extractor (org.schabi.newpipe.extractor), a library the build cannot fetch.
 * Used by BasicApp (init with extract/DownloaderImpl) and db/DataRepository (getService for search
 * suggestions). It keeps the Downloader that every page fetch of the stand-in goes through.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;

public class NewPipe {

    private static Downloader downloader;

    private NewPipe() {
    }

    public static void init(Downloader d) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }

    public static StreamingService getService(int serviceId) throws ExtractionException {
        if (serviceId == ServiceList.YouTube.getServiceId()) {
            return ServiceList.YouTube;
        }
        throw new ExtractionException("There's no service with the id = \"" + serviceId + "\"");
    }
}
