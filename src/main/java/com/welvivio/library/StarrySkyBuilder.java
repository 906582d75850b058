package com.welvivio.library;

/**
 * Options set in {@link StarrySkyConfig#applyOptions}.
 */
public class StarrySkyBuilder {

    private boolean openNotification;

    /**
     * Whether playback shows a notification; off by default.
     */
    public void setOpenNotification(boolean openNotification) {
        this.openNotification = openNotification;
    }

    boolean isOpenNotification() {
        return openNotification;
    }
}
