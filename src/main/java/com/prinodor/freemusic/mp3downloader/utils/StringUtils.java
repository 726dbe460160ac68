/*
 * Shortens display text: a non-null string of 100 or more characters becomes its first 15
 * characters plus "...".
 */
package com.prinodor.freemusic.mp3downloader.utils;

public class StringUtils {

    public static final int MaxTextLength = 100;

    public static String restrictLength(String text) {
        if (null != text && text.length() >= MaxTextLength) {
            return text.substring(0, 15) + "...";
        }
        return text;
    }
}
