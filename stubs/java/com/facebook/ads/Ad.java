/*
 * Stand-in for the Audience Network ad SDK, which no registry serves here: a plain stand-in of
 * the ad service. The ad handed to listener callbacks.
 */
package com.facebook.ads;

public interface Ad {

    void destroy();
}
