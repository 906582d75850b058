/*
 * Both logging methods have empty bodies, so messages are discarded.
 */
package com.melmetec.musicdownloader.util;

public class MLog {
    public static void d(String msg) {
    }

    public static void w(String msg) {
    }
}
