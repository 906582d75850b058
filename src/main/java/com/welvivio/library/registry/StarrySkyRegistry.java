package com.welvivio.library.registry;

import android.content.Context;

import com.welvivio.library.imageloader.ImageLoaderStrategy;
import com.welvivio.library.notification.NotificationConfig;
import com.welvivio.library.notification.StarrySkyNotificationManager;

/**
 * The parts the app plugs into the library, filled in by {@code StarrySkyConfig.applyStarrySkyRegistry}.
 */
public class StarrySkyRegistry {

    private final Context context;
    private final NotificationRegistry notificationRegistry = new NotificationRegistry();
    private ImageLoaderStrategy imageLoader;

    public StarrySkyRegistry(Context context) {
        this.context = context;
    }

    public void registryImageLoader(ImageLoaderStrategy imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Created on the first call, after the registrations, so it uses the image loader registered
     * by then. Without a configured NotificationConfig the default one is used.
     */
    public StarrySkyNotificationManager getNotificationManager() {
        StarrySkyNotificationManager manager = notificationRegistry.getNotificationManager();
        if (manager == null) {
            NotificationConfig config = notificationRegistry.getConfig();
            manager = new StarrySkyNotificationManager(context,
                    config != null ? config : new NotificationConfig(), imageLoader);
            notificationRegistry.setNotificationManager(manager);
        }
        return manager;
    }
}
