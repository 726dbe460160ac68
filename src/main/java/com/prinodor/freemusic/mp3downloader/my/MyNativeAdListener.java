/*
 * Gives every NativeAdListener callback an empty body, so subclasses can extend this class and
 * override just the ad events they handle.
 */
package com.prinodor.freemusic.mp3downloader.my;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;

public class MyNativeAdListener implements NativeAdListener {
    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
