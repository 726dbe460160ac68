/*
 * Stand-in for NewPipe Extractor's ListInfo: what channel.ChannelInfo and playlist.PlaylistInfo
 * share, the first page of stream items and the token of the page after it.
 */
package org.schabi.newpipe.extractor;

import java.util.List;

public abstract class ListInfo<T extends InfoItem> extends Info {

    private final List<T> relatedItems;
    private final Page nextPage;

    public ListInfo(String id, String name, List<T> relatedItems, Page nextPage) {
        super(id, name);
        this.relatedItems = relatedItems;
        this.nextPage = nextPage;
    }

    public List<T> getRelatedItems() {
        return relatedItems;
    }

    public boolean hasNextPage() {
        return nextPage != null;
    }

    public Page getNextPage() {
        return nextPage;
    }
}
