/*
 * Checks the duration text LiveRtmpUtil builds from seconds: hours appear only when nonzero, and
 * out-of-range input gives zero.
 */
package com.welrivia.live2.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LiveRtmpUtilTest {

    @Test
    public void durationShowsHoursOnlyWhenThereAreAny() {
        assertEquals("02 : 05", LiveRtmpUtil.getDurationString(125));
        // 3725 s = 3600 + 120 + 5, so one hour appears; 125 s has no hour field.
        assertEquals("01 : 02 : 05", LiveRtmpUtil.getDurationString(3725));
    }

    @Test
    public void outOfRangeDurationShowsZero() {
        assertEquals("00 : 00", LiveRtmpUtil.getDurationString(-5));
        assertEquals("00 : 00", LiveRtmpUtil.getDurationString(2000001));
    }
}
