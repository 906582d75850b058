/*
 * Throttles clicks app-wide with one static timestamp: a click is accepted only after more than
 * 500 ms since the last accepted one.
 */
package com.melmetec.musicdownloader.util;

public class BtnUtils {
    private static long lastClickTime;

    public static boolean isClickAccepted() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD > 500) {
            lastClickTime = time;
            return true;
        }
        return false;
    }
}
