/*
 * Stand-in for the Audience Network ad SDK, which no registry serves here: a plain stand-in of
 * the ad service. Starting it does nothing, since no ad network is reached from here.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        // No ad network to set up.
    }
}
