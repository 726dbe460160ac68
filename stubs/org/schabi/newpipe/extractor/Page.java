/*
 * Stand-in for NewPipe Extractor's Page: the token for a following page of a playlist or channel.
 * The app only stores it and hands it back (viewmodel/ChannelViewModel, SearchAlbumViewModel
 * through db/DataRepository). Here it is the URL of that page, as the served page gave it.
 */
package org.schabi.newpipe.extractor;

import java.io.Serializable;

public class Page implements Serializable {

    private final String url;

    public Page(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
