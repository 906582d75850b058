/*
 * Stand-in for the xUtils 3 library, which no registry serves here: its logger, writing to the
 * Android log only when x.Ext.setDebug(true) was called. Only the form the app calls.
 */
package org.xutils.common.util;

import android.util.Log;

import org.xutils.x;

public final class LogUtil {

    private static final String TAG = "xUtils";

    private LogUtil() {
    }

    /**
     * A null message is logged as "null".
     */
    public static void e(String msg) {
        if (x.isDebug()) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
