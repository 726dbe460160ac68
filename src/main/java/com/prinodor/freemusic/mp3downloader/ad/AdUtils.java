/*
 * Holds the ad placement ids that the banner, interstitial and native ad classes read when they
 * create ads, and manages how those ids are replaced. In a debuggable build, the static
 * initializer switches to fixed ids and both other updaters return early. In other builds,
 * initUnitId copies ids saved in prefs into the fields, and updateAdConfig fetches new ids when
 * the remote config's ad_update stamp differs from the saved one. removeAd reports whether a
 * remove-ad period, counted from a saved timestamp, is still running.
 */
package com.prinodor.freemusic.mp3downloader.ad;

import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.models.AdConfig;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.PrefsUtils;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

public class AdUtils {
    /**
     * Mutable public fields, so initUnitId can overwrite the banner, interstitial and native ids,
     * and callers read the current value each time they build an ad.
     */
    public static String AD_BANNER = "YOUR_BANNER_PLACEMENT_ID";
    public static String AD_INTERSTITIAL = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    public static String AD_NATIVE_ADVANCED = "YOUR_NATIVE_ADVANCED_PLACEMENT_ID";
    public static String AD_REWARDED_VIDEO = "YOUR_REWARDED_VIDEO_PLACEMENT_ID";

    static {
        // Runs when the class first loads and calls BasicApp.getInstance(); any exception is
        // printed and the default ids stay.
        try {
            if ((BasicApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                AD_BANNER = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
                AD_INTERSTITIAL = "YOUR_PLACEMENT_ID";
                AD_NATIVE_ADVANCED = "YOUR_PLACEMENT_ID";
                AD_REWARDED_VIDEO = "YOUR_PLACEMENT_ID";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initUnitId() {
        if ((BasicApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return;
        }
        // An empty saved value means no server id yet, so the current field keeps its value.
        String unitId = PrefsUtils.getString("key_ad_banner", "");
        if (!unitId.isEmpty()) {
            AD_BANNER = unitId;
        }
        unitId = PrefsUtils.getString("key_ad_interstitial", "");
        if (!unitId.isEmpty()) {
            AD_INTERSTITIAL = unitId;
        }
        unitId = PrefsUtils.getString("key_ad_native_advanced", "");
        if (!unitId.isEmpty()) {
            AD_NATIVE_ADVANCED = unitId;
        }
    }

    public static boolean removeAd() {
        long millis = PrefsUtils.getLong("key_remove_ad_time", 0);
        long now = System.currentTimeMillis();
        // Whole hours since the saved time, rounded down by integer division; the result is true
        // below 6. For example, 5 h 59 min gives 5 (true) and 6 h gives 6 (false). With nothing
        // saved, the default of 0 gives a very large difference, so the result is false.
        long diff = (now - millis) / 1000 / 3600;
        return diff < 6;
    }

    public static void updateAdConfig() {
        if ((BasicApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return;
        }
        if (BasicApp.getInstance().getAppConfig() != null) {
            // Equal stamps mean the saved ids are current, so no request is made.
            if (BasicApp.getInstance().getAppConfig().getAd_update() ==
                    PrefsUtils.getLong("key_ad_update_time", 0)) {
                return;
            }
            // Only prefs are written here; the public fields change only when initUnitId next
            // reads them.
            BasicApp.getInstance().getRepository().keyValue("adConfig")
                    .observeOn(Schedulers.io())
                    .subscribe(new MyDisposableSingleObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(@io.reactivex.annotations.NonNull ResponseBody body) {
                            try {
                                AdConfig config = new Gson().fromJson(body.string(), AdConfig.class);
                                PrefsUtils.putString("key_ad_banner", config.getData().getBanner());
                                PrefsUtils.putString("key_ad_interstitial", config.getData().getInterstitial());
                                PrefsUtils.putString("key_ad_native_advanced", config.getData().getNative_advanced());
                                // The stamp is saved after the ids, so a read or parse failure
                                // keeps the old stamp and a later call tries again.
                                PrefsUtils.putLong("key_ad_update_time", BasicApp.getInstance().getAppConfig().getAd_update());
                            } catch (IOException | JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
