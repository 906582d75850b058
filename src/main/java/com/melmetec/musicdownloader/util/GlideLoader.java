/*
 * Adapts Glide to the ImageLoaderStrategy interface: loadImage fetches a URL as a Bitmap and
 * reports the result through the given ImageLoaderCallBack.
 */
package com.melmetec.musicdownloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welvivio.library.imageloader.ImageLoaderCallBack;
import com.welvivio.library.imageloader.ImageLoaderStrategy;

public class GlideLoader implements ImageLoaderStrategy {

    @Override
    public void loadImage(Context context, String url, ImageLoaderCallBack callBack) {
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).asBitmap().load(url)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        callBack.onBitmapLoaded(bitmap);
                    }

                    // Left empty, so the callback gets no notice when Glide clears the load.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Failure reaches the callback with Glide's error drawable, which may be
                        // null.
                        super.onLoadFailed(errorDrawable);
                        callBack.onBitmapFailed(errorDrawable);
                    }
                });
    }
}
