package com.welvivio.library.notification;

/**
 * What the playback notification is built from. The library cannot see the app's R class, so the
 * channel id and the small icon are named here and looked up in the app's resources by name.
 */
public class NotificationConfig {

    /**
     * Name of the app's string resource holding the id of the channel the app creates.
     */
    public String getChannelIdResName() {
        return "notification_channel_id";
    }

    /**
     * Name of the drawable used as the small icon (shipped with the library's resources).
     */
    public String getSmallIconResName() {
        return "welvivio_ic_notification";
    }

    public int getNotificationId() {
        return 0x57A5;
    }
}
