/*
 * Stand-in for NewPipe Extractor's ListExtractor. Only its nested InfoItemsPage is used: the
 * result of ChannelInfo.getMoreItems and PlaylistInfo.getMoreItems, read by
 * viewmodel/ChannelViewModel and SearchAlbumViewModel.
 */
package org.schabi.newpipe.extractor;

import java.util.List;

public abstract class ListExtractor {

    private ListExtractor() {
    }

    public static class InfoItemsPage<T extends InfoItem> {

        private final List<T> items;
        private final Page nextPage;

        public InfoItemsPage(List<T> items, Page nextPage) {
            this.items = items;
            this.nextPage = nextPage;
        }

        public List<T> getItems() {
            return items;
        }

        public boolean hasNextPage() {
            return nextPage != null;
        }

        public Page getNextPage() {
            return nextPage;
        }
    }
}
