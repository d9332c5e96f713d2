/*
 * Formats elapsed seconds as zero-padded clock text for the live screens: getDurationString splits
 * the total into parts and twoDigitString pads each one.
 */
package com.welrivia.live2.utils;

/**
 * Util class for use in rtmp live fragments.
 */

public class LiveRtmpUtil {

    public static String getDurationString(int seconds) {
        int hours;
        int minutes;
        // Negative or very large inputs are shown as "00 : 00".
        if (seconds < 0 || seconds > 2000000)
        {
            seconds = 0;
        }

        // Example: 3725 gives 1 hour with 125 left, then 2 minutes and 5 seconds, so "01 : 02 :
        // 05". An input of 125 gives "02 : 05", since a zero hour part is dropped.
        hours = seconds / 3600;
        seconds = seconds % 3600;

        minutes = seconds / 60;
        seconds = seconds % 60;

        if (hours == 0)
            return twoDigitString(minutes) + " : " + twoDigitString(seconds);
        else
            return twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(seconds);
    }

    public static String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        // Pads 1 to 9 with a leading zero, so 7 becomes "07"; 10 and above keep all their digits.
        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }
}
