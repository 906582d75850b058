package com.melmetec.musicdownloader.util;

import java.util.Locale;

public class StringUtils {

    /**
     * Seconds as m:ss, e.g. 215 gives "3:35" and 3725 gives "62:05"; a negative value gives
     * "0:00".
     */
    public static String getGenTimeMS(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
