/*
 * Shared constants for the live-streaming code: string keys for option updates and stored player
 * URLs, fixed texts that mark comments, likes, and the start and end of a live session, a date
 * pattern, and a request interval value.
 */
package com.welrivia.live2;

public class LiveConstant {

    public static final String LIVE_OPTIONS_UPDATED = "LIVE_OPTIONS_UPDATED";
    public static String LIVE_KEY_PLAYER_HLS_URL = "LIVE_KEY_PLAYER_HLS_URL";
    public static String LIVE_KEY_PLAYER_RTMP_URL = "LIVE_KEY_PLAYER_RTMP_URL";

    /**
     * CommentsAdapter removes this text, followed by its end tag, from each comment before
     * displaying it.
     */
    public static final String LIVE_COMMENT = "Hola Live commented.";
    public static final String LIVE_LIKE = "Hola Live liked.";
    public static final String LIVE_STARTED = "Hola Live started.";
    public static final String LIVE_STOPPED = "Hola Live finished.";

    public static final String LIVE_OPTIONS_DATE_FORMAT = "yyyy-MM-dd";

    public static Integer STAT_REQUEST_FREQUENCY = 15;
}
