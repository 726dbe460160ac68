/*
 * Tracks in a static flag whether the app is in the foreground, for other code to read. When the
 * app stops while the floating player service is running, it broadcasts msg_switch_mini. It skips
 * that broadcast in YouTube audio-only mode or when the screen is off.
 */
package com.prinodor.freemusic.mp3downloader.my;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;

public class MyApplicationObserver implements LifecycleObserver {

    /**
     * Cleared on ON_STOP and set again on ON_RESUME, not on ON_START, so it stays false while an
     * activity is visible but not yet resumed.
     */
    public static boolean sIsForeground = true;

    private final Context mContext;

    public MyApplicationObserver(Context context) {
        mContext = context;
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        sIsForeground = false;
        if (FloatingPlayerService.sIsServiceRunning) {
            if (FloatingPlayerService.sIsYtMusic && FloatingPlayerService.sIsAudioOnly) {//youtube bg audio mode,not need show mini
                return;
            }
            if (!FloatingPlayerService.sIsScreenOff) {//screen off,not need show mini
                mContext.sendBroadcast(new Intent("msg_switch_mini"));
            }
        }
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        sIsForeground = true;
    }
}
