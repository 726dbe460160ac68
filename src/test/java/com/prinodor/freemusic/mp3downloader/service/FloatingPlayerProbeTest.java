package com.prinodor.freemusic.mp3downloader.service;

import org.junit.Test;

public class FloatingPlayerProbeTest extends FloatingPlayerTestBase {
    @Test
    public void probe() {
        play(track("trk00000001", "Morning Light"));
        System.out.println("WEBVIEW " + youTubeWebView());
        System.out.println("BRIDGE " + bridge());
        System.out.println("URL " + lastPageCall());
        pageReady();
        System.out.println("URL " + lastPageCall());
        pageState("1");
        System.out.println("PLAYING " + FloatingPlayerService.sIsPlaying);
    }
}
