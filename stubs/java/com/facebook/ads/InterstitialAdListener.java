/*
 * Stand-in for the Audience Network ad SDK, which no registry serves here: a plain stand-in of
 * the ad service. Told how a full-screen ad's request and display went; with this stand-in only
 * onError is ever called.
 */
package com.facebook.ads;

public interface InterstitialAdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
