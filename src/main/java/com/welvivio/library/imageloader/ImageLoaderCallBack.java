package com.welvivio.library.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageLoaderCallBack {

    void onBitmapLoaded(Bitmap bitmap);

    /**
     * @param errorDrawable the loader's error image, may be null
     */
    void onBitmapFailed(Drawable errorDrawable);
}
