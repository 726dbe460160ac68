/*
 * Loads one banner into a given placeholder view group and retries a limited number of times on
 * error. loadAd does nothing when the banner id is too short, a banner view already exists, the
 * remove-ad period is running, or download permission is missing. The ad listener adds the view to
 * the placeholder once it loads. destroy removes and releases the view, which lets loadAd build a
 * fresh one; the retry path relies on this.
 */
package com.prinodor.freemusic.mp3downloader.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;

public class BannerAd {
    private static final long WATCH_AD_TIME = 5000; // 观看广告时间
    private static final int MAX_RETRY_COUNT = 3;
    private final Context mContext;
    private final ViewGroup mAdPlaceholder;
    private AdView mAdView;
    private int mRetryCount = 0;
    private long mOpenAdTime = 0;

    public BannerAd(Context context, ViewGroup adPlaceholder) {
        mContext = context;
        mAdPlaceholder = adPlaceholder;
    }

    public void loadAd() {
        // Ids shorter than 10 characters count as not set; a non-null mAdView means a banner is
        // already live or loading, so repeat calls do nothing.
        if (AdUtils.AD_BANNER.length() < 10 || mAdView != null || AdUtils.removeAd()) {
            return;
        }
        destroy();
        mAdView = getAdView(mContext);
        if (mAdView == null) {
            return;
        }
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_1");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_2");
        System.out.println("---- load banner");
        mAdView.loadAd(
                mAdView.buildLoadAdConfig()
                        .withAdListener(new AbstractAdListener() {
                            @Override
                            public void onError(Ad ad, AdError error) {
                                System.out.println("---- banner error: " + error.getErrorMessage());
                                // Each retry destroys the view so the nested loadAd passes its
                                // null check; the counter is never reset, so one BannerAd retries
                                // at most 3 times (counts 0, 1 and 2).
                                if (mRetryCount < MAX_RETRY_COUNT) {
                                    System.out.println("---- retry banner");
                                    destroy();
                                    loadAd();
                                    mRetryCount++;
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                System.out.println("---- banner loaded");
                                // If the placeholder already has a child, the loaded view is not
                                // added.
                                if (mAdPlaceholder.getChildCount() > 0) return;
                                mAdPlaceholder.addView(mAdView);
                            }
                        })
                        .build());
    }

    private AdView getAdView(Context context) {
        // Returns null without download permission, which makes loadAd stop before loading.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            return new AdView(context, AdUtils.AD_BANNER, AdSize.BANNER_HEIGHT_50);
        }
        return null;
    }

    public void destroy() {
        if (mAdView != null) {
            // The view is detached from the placeholder before it is destroyed, so no released
            // view stays in the layout.
            mAdPlaceholder.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }
}
