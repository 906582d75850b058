/*
 * Holds the notification config and the notification manager; the constructor and all accessors
 * are package-private, so only classes in its own package can create or use it.
 */
package com.welvivio.library.registry;

import com.welvivio.library.notification.NotificationConfig;
import com.welvivio.library.notification.StarrySkyNotificationManager;

public class NotificationRegistry {

    private NotificationConfig config;
    private StarrySkyNotificationManager notificationManager;

    NotificationRegistry() {

    }

    NotificationConfig getConfig() {
        return config;
    }

    /**
     * The manager stays null until this setter is called.
     */
    void setNotificationManager(StarrySkyNotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    StarrySkyNotificationManager getNotificationManager() {
        return notificationManager;
    }
}
