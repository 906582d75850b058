/*
 * Formats a millisecond duration as mm:ss, or as h:mm:ss when at least one hour remains; a
 * negative value gives a placeholder.
 */
package com.melmetec.musicdownloader.util;

import java.util.Formatter;
import java.util.Locale;

public class TimeFormatUtil {

    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    public static String formatMs(long ms){
        if (ms < 0){
            return "--:--";
        }
        long seconds = ms % 60000 / 1000;
        long minutes = ms % 3600000 / 60000;
        // E.g. 3,725,000 ms gives 1 h, 2 min, 5 s and formats as 1:02:05, while 125,000 ms gives
        // 02:05. Hours wrap after 24.
        long hours = ms % 86400000 / 3600000;

        // The shared Formatter appends to formatBuilder, so the builder is emptied first;
        // otherwise earlier results would stay in front.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

}
