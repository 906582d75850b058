/*
 * Stand-in for the Audience Network ad SDK, which no registry serves here: a plain stand-in of
 * the ad service. Why an ad request failed.
 */
package com.facebook.ads;

public class AdError {

    /**
     * No ad to show: the only answer this stand-in gives.
     */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
