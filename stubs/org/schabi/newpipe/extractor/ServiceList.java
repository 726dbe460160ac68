/*
 * Stand-in for NewPipe Extractor's ServiceList. Used by db/DataRepository and extract/ExtractUtils,
 * which only ever name YouTube, service id 0.
 */
package org.schabi.newpipe.extractor;

public final class ServiceList {

    private ServiceList() {
    }

    public static final StreamingService YouTube = new StreamingService(0);
}
