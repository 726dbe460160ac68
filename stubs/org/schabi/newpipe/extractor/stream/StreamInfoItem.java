/*
 * Stand-in for NewPipe Extractor's StreamInfoItem: one video of a playlist or channel page. Read by
 * models/OnlineMusicVO.parseOnlineMusic (getUrl, whose "v" parameter is the video id, getName,
 * getUploaderName, getThumbnailUrl).
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.InfoItem;

public class StreamInfoItem extends InfoItem {

    private final String uploaderName;

    public StreamInfoItem(String url, String name, String thumbnailUrl, String uploaderName) {
        super(url, name, thumbnailUrl);
        this.uploaderName = uploaderName;
    }

    public String getUploaderName() {
        return uploaderName;
    }
}
