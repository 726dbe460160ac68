package com.prinodor.freemusic.mp3downloader.extract;

import java.util.LinkedHashMap;
import java.util.Map;

import org.schabi.newpipe.extractor.Info;
import org.schabi.newpipe.extractor.InfoItem;

/**
 * In-memory cache of extractor results for ExtractUtils, keyed by type and URL. It keeps the most
 * recently used MAX_ITEMS entries.
 */
public final class InfoCache {

    private static final int MAX_ITEMS = 60;
    private static final InfoCache INSTANCE = new InfoCache();

    private final Map<String, Info> mCache = new LinkedHashMap<String, Info>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Info> eldest) {
            return size() > MAX_ITEMS;
        }
    };

    private InfoCache() {
    }

    public static InfoCache getInstance() {
        return INSTANCE;
    }

    private static String keyOf(String url, InfoItem.InfoType infoType) {
        return infoType + ":" + url;
    }

    /**
     * Null when nothing is stored for the url and type.
     */
    public Info getFromKey(String url, InfoItem.InfoType infoType) {
        synchronized (mCache) {
            return mCache.get(keyOf(url, infoType));
        }
    }

    public void putInfo(String url, Info info, InfoItem.InfoType infoType) {
        synchronized (mCache) {
            mCache.put(keyOf(url, infoType), info);
        }
    }

    public void removeInfo(String url, InfoItem.InfoType infoType) {
        synchronized (mCache) {
            mCache.remove(keyOf(url, infoType));
        }
    }
}
