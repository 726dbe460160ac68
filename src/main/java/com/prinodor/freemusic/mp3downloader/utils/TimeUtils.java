/*
 * Formats a number of seconds as a zero-padded "mm:ss" clock string, or as "hh:mm:ss" once it
 * reaches an hour.
 */
package com.prinodor.freemusic.mp3downloader.utils;

public class TimeUtils {
    /**
     * Convert seconds to time like 00:12
     * if it's 60s, show 01:00
     */

    public static String getTime(int totalTime) {
        String timeStr = "";
        // Values below a minute are built directly: for example, 7 gives "00:07" and 42 gives
        // "00:42".
        if (totalTime < 10) {
            timeStr = "00:0"+totalTime;
        } else if (totalTime < 60) {
            timeStr = "00:"+totalTime;
        } else if (totalTime < 3600) {   //xx:xx
            // From 60 to 3599 seconds, the value is split into minutes and seconds, each padded to
            // two digits. For example, 754 gives 12 minutes and 34 seconds, so the result is
            // "12:34".
            int minute = totalTime / 60;
            int second = totalTime - minute * 60;
            timeStr = minute < 10 ? second < 10 ? "0"+ minute + ":0" + second  :"0"+ minute + ":" + second :
                    second < 10 ? minute + ":0" + second  : minute + ":" + second;
        } else {   //hour:xx:xx
            // From an hour upwards, hours are taken first and the remainder is split as before.
            // For example, 3725 gives 1 hour, then 125 seconds becomes 2 minutes 5 seconds, so the
            // result is "01:02:05". Hours of 100 or more print all their digits.
            int hour = totalTime / 3600;
            int total = totalTime - hour * 3600;
            int minute = total / 60;
            int second = total - minute * 60;
            timeStr = hour < 10 ?
                    minute < 10 ?
                            second < 10 ? "0" + hour + ":0" + minute + ":0" + second
                                    : "0"+ hour + ":0" + minute + ":" + second
                            : second < 10 ? "0" + hour + ":" + minute + ":0" + second
                                    : "0" + hour + ":" + minute + ":" + second
                    :
                    minute < 10 ?
                            second < 10 ? hour + ":0" + minute + ":0" + second
                                    : hour + ":0" + minute + ":" + second
                            : second < 10 ? hour + ":" + minute + ":0" + second
                                    : hour + ":" + minute + ":" + second;
        }
        return timeStr;
    }
}
