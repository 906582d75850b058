package com.melmetec.musicdownloader.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.melmetec.musicdownloader.base.MDApp;

public class DimenUtils {

    /**
     * Metrics of the app context once MDApp has started, else of the system resources.
     */
    private static DisplayMetrics getDisplayMetrics() {
        Context context = MDApp.Companion.getAppContext();
        if (context != null) {
            return context.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * dp to pixels at the screen density, e.g. 8 dp at density 3 gives 24.
     */
    public static float dp2px(float dp) {
        return dp * getDisplayMetrics().density;
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }
}
