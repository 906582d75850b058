/*
 * Stand-in for the xUtils 3 library, which no registry serves here: its entry point, with the
 * setup calls the app makes at start (Ext.init, Ext.setDebug) and x.http(), which does real HTTP
 * over java.net. Only the members the app calls.
 */
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;

public final class x {

    private static final HttpManager HTTP = new HttpManager();

    private static volatile boolean sDebug;

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    /**
     * Whether Ext.setDebug turned the library's logging on.
     */
    public static boolean isDebug() {
        return sDebug;
    }

    public static class Ext {

        private Ext() {
        }

        /**
         * Nothing to keep: requests need no context.
         */
        public static void init(Application app) {
        }

        public static void setDebug(boolean debug) {
            sDebug = debug;
        }
    }
}
