/*
 * Stand-in for NewPipe Extractor's Info, the base of the stand-in's StreamInfo, PlaylistInfo and
 * ChannelInfo. extract/ExtractUtils and extract/InfoCache hold results by this type.
 */
package org.schabi.newpipe.extractor;

import java.io.Serializable;

public abstract class Info implements Serializable {

    private final String id;
    private final String name;

    public Info(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
