/*
 * TimeUtils.getTime takes seconds and gives mm:ss under an hour and hh:mm:ss above it, so 3725
 * gives 1 h 2 min 5 s, shown as "01:02:05".
 */
package com.prinodor.freemusic.mp3downloader.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The player's position and length labels. */
public class TimeUtilsTest {

    @Test
    public void formatsMinutesAndHoursWithPaddedFields() {
        assertEquals("00:05", TimeUtils.getTime(5));
        assertEquals("01:15", TimeUtils.getTime(75));
        assertEquals("10:00", TimeUtils.getTime(600));
        assertEquals("01:02:05", TimeUtils.getTime(3725));
    }
}
