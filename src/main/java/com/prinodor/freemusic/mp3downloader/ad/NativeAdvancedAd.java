/*
 * Keeps one process-wide list of native ads and fills it by starting five loads at once. Each
 * load's listener adds its ad to the list, and when the list reaches five an EventBus message
 * announces the change; callers then read the list and bind an ad to a layout with inflateAd.
 * clearOldAd destroys and drops the previous batch before each new one.
 */
package com.prinodor.freemusic.mp3downloader.ad;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.my.MyNativeAdListener;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NativeAdvancedAd {
    private static NativeAdvancedAd sInstance;
    /**
     * getNativeAdList returns this list itself, so callers see it grow as loads finish and see it
     * emptied by clearOldAd.
     */
    private final List<NativeAd> mNativeAdList = new ArrayList<>();

    private NativeAdvancedAd() {
    }

    /**
     * Created on first call; later calls return the same instance.
     */
    public static NativeAdvancedAd getInstance() {
        if (sInstance == null) {
            synchronized (NativeAdvancedAd.class) {
                if (sInstance == null) {
                    sInstance = new NativeAdvancedAd();
                }
            }
        }
        return sInstance;
    }

    public void loadNewAd() {
        // Uses the same rule as the banner: an id under 10 characters, or a running remove-ad
        // period, means no load.
        if (AdUtils.AD_NATIVE_ADVANCED.length() < 10 || AdUtils.removeAd()) {
            return;
        }
        clearOldAd();
        for (int i = 0; i < 5; i++) {
            NativeAd nativeAd = new NativeAd(BasicApp.getInstance(), AdUtils.AD_NATIVE_ADVANCED);
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_1");
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_2");
            nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                    .withAdListener(new MyNativeAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                            // The event is posted only when the count is exactly five, so if any
                            // of the five loads does not reach onAdLoaded, no event is posted for
                            // that batch.
                            mNativeAdList.add(nativeAd);
                            if (mNativeAdList.size() == 5) {
                                EventBus.getDefault().post(new MessageEvent("native_advanced_ad_changed"));
                            }
                        }
                    })
                    .build());
        }
    }

    public List<NativeAd> getNativeAdList() {
        return mNativeAdList;
    }

    public void clearOldAd() {
        for (NativeAd ad : mNativeAdList) {
            if (ad != null) {
                ad.destroy();
            }
        }
        mNativeAdList.clear();
    }

    public static void inflateAd(NativeAd nativeAd, NativeAdLayout adView) {
        // Unregister last ad
        nativeAd.unregisterView();
        // Add the AdOptionsView
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(BasicApp.getInstance(), nativeAd, adView);
        // The container is cleared before a new options view is added, so a reused layout does not
        // collect several of them.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        ImageView adCover = adView.findViewById(R.id.ad_cover);
        // Picasso loads the cover only when the ad has one; otherwise the ImageView keeps whatever
        // it showed before.
        if (nativeAd.getAdCoverImage() != null) {
            Picasso.get().load(nativeAd.getAdCoverImage().getUrl()).into(adCover);
        }
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        // Register the clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(sponsoredLabel);
        clickableViews.add(adCover);
        // The title, sponsored label and cover handle clicks, and the MediaView is passed as the
        // icon view.
        nativeAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
    }
}
