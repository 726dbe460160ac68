/*
 * Fetches YouTube stream metadata through the NewPipe extractor and answers from the shared
 * InfoCache when the cache holds a usable entry. extractStream builds the network call and hands
 * it to checkCache. checkCache makes every successful load write into the cache and, unless
 * forced, tries loadFromCache first. The cache lookup and any network fetch run on the RxJava io
 * scheduler.
 */
package com.prinodor.freemusic.mp3downloader.extract;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.schabi.newpipe.extractor.Info;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.stream.StreamInfo;

public class ExtractUtils {


    /**
     * Process-wide cache whose reads and writes are keyed by URL plus info type.
     */
    private static final InfoCache CACHE = InfoCache.getInstance();

    public static Single<StreamInfo> extractStream(final String url) {

        return checkCache(false, url, InfoItem.InfoType.STREAM,
                Single.fromCallable(
                        () -> StreamInfo.getInfo(ServiceList.YouTube, url)))
                .subscribeOn(Schedulers.io());
    }

    private static <I extends Info> Single<I> checkCache(final boolean forceLoad, final String url, final InfoItem.InfoType infoType, final Single<I> loadFromNetwork) {
        Single<I> single = loadFromNetwork.doOnSuccess(info -> CACHE.putInfo(url, info, infoType));
        if (forceLoad) {
            // use network data only
            CACHE.removeInfo(url, infoType); // force clear cache
        } else {
            // concat subscribes to the network source only after the cache Maybe completes empty,
            // and firstElement stops at the first hit, so a cache hit means no request is made.
            single = Maybe.concat(ExtractUtils.<I>loadFromCache(url, infoType), single.toMaybe()).firstElement().toSingle();
        }
        return single;
    }

    @SuppressWarnings("unchecked")
    public static <I extends Info> Maybe<I> loadFromCache(final String url, final InfoItem.InfoType infoType) {
        return Maybe.defer(() -> {
            Info info = CACHE.getFromKey(url, infoType);
            // Only a StreamInfo with at least one audio stream counts as a hit; any other entry
            // gives empty, so the load falls through to the network.
            if (info != null && info instanceof StreamInfo
                    && ((StreamInfo) info).getAudioStreams() != null
                    && ((StreamInfo) info).getAudioStreams().size() > 0) {
                return Maybe.just((I) info);
            }
            return Maybe.<I>empty();
        });
    }

}
