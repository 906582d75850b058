/*
 * Stand-in for the Audience Network ad SDK, which no registry serves here: a plain stand-in of
 * the ad service that loads no ad. loadAd answers the listener's onError on the main looper with
 * a no-fill error, so the caller's waiting ends; the ad is never loaded and show does nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private InterstitialAdListener listener;

    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports a no-fill error to the listener, posted on the main looper; nothing is reported
     * once the ad is destroyed.
     */
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(InterstitialAd.this,
                            new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: no ad network is reached here"));
                }
            }
        });
    }

    /**
     * Always false: no ad is ever loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Always true: with no loaded ad there is nothing valid to show.
     */
    public boolean isAdInvalidated() {
        return true;
    }

    /**
     * Shows nothing and answers false, since no ad is loaded.
     */
    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
