package com.melmetec.musicdownloader.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    private static Context sContext;

    /**
     * Called once by MDApp; getStatusBarHeight reads the resources of this context.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Height of the system status bar in pixels; 24 dp when the system does not give it.
     */
    public static int getStatusBarHeight() {
        Resources resources = sContext != null ? sContext.getResources() : Resources.getSystem();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            int height = resources.getDimensionPixelSize(resId);
            if (height > 0) {
                return height;
            }
        }
        return (int) (24 * resources.getDisplayMetrics().density + 0.5f);
    }
}
