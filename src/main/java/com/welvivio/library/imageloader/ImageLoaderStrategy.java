package com.welvivio.library.imageloader;

import android.content.Context;

/**
 * Loads the covers the library shows (the notification's large icon); the app registers one with
 * {@code StarrySkyRegistry.registryImageLoader}.
 */
public interface ImageLoaderStrategy {

    /**
     * Loads the image at {@code url} and reports to {@code callBack} on the main thread.
     */
    void loadImage(Context context, String url, ImageLoaderCallBack callBack);
}
