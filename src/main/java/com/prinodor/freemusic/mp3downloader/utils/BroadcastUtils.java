/*
 * Intent action strings for broadcasts that start or stop the wave animation.
 */
package com.prinodor.freemusic.mp3downloader.utils;

public class BroadcastUtils {
    /**
     * 开始波浪动画
     */
    public static final String START_WAVE_ANIMATION = "com.kuri.start_wave";

    /**
     * 停止波浪动画
     */
    public static final String STOP_WAVE_ANIMATION = "com.kuri.stop_wave";
}
