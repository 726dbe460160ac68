/*
 * Stand-in for NewPipe Extractor's InfoItem, the base of stream.StreamInfoItem. Its InfoType is
 * the cache key part used by extract/ExtractUtils and extract/InfoCache.
 */
package org.schabi.newpipe.extractor;

import java.io.Serializable;

public abstract class InfoItem implements Serializable {

    public enum InfoType {
        STREAM
    }

    private final String url;
    private final String name;
    private final String thumbnailUrl;

    public InfoItem(String url, String name, String thumbnailUrl) {
        this.url = url;
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
