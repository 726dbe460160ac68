/*
 * System helpers: the device locale, cached once when the class loads, drives a language code;
 * alongside are the default time zone's short name, a blocking read of a LiveData value, and a
 * check whether a service class is running.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.prinodor.freemusic.mp3downloader.BasicApp;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CommonUtil {

    private static Locale sLocale;

    static {
        // Android N and later expose a locale list whose first entry is the primary locale; older
        // versions offer only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sLocale = BasicApp.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            sLocale = BasicApp.getInstance().getResources().getConfiguration().locale;
        }
    }

    public static Locale getSystemLocale() {
        return sLocale;
    }

    public static String getSystemLanguage() {
        Locale locale = getSystemLocale();
        String slang = locale.getLanguage();
        String scountry = locale.getCountry();
        String language;
        // Taiwan or Hong Kong regions map to zh_TW whatever the language; otherwise the bare
        // language code is returned, so zh-CN yields zh, not zh_CN.
        if (scountry.equals("TW") || scountry.equals("HK")) {
            language = Constants.Language.TRADITIONAL_CHINESE; //tw, hk
        } else {
            language = slang;
        }
        return language;
    }

    public static String getDefaultTz() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Waits for the first value for at most 2 seconds. On timeout it returns null and the observer
     * is removed.
     */
    public static <T> T getValue(LiveData<T> liveData) throws InterruptedException {
        // The one-element array lets the anonymous observer hand the value back to this thread,
        // and the latch releases await as soon as the first value arrives.
        final Object[] data = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        final Observer<T> observer = new Observer<T>() {
            @Override
            public void onChanged(T t) {
                data[0] = t;
                latch.countDown();
                liveData.removeObserver(this);
            }
        };

        liveData.observeForever(observer);
        if (!latch.await(2, TimeUnit.SECONDS)) {
            liveData.removeObserver(observer);
        }
        return (T) data[0];
    }

    public static boolean isServiceRunning(String className) {
        ActivityManager activityManager = (ActivityManager)
                BasicApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);

        // Compares fully qualified class names against every running service the activity manager
        // reports.
        for (ActivityManager.RunningServiceInfo i : serviceList) {
            if (i.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

}
