package com.welvivio.library;

import android.content.Context;

import com.welvivio.library.registry.StarrySkyRegistry;

/**
 * Entry point: {@link #init} once from the Application, then {@link #with()} for the player.
 */
public final class StarrySky {

    private static PlayerControl player;

    private StarrySky() {

    }

    /**
     * Must run on the main thread. Calling it again releases the previous player and starts over.
     */
    public static void init(Context context, StarrySkyConfig config) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        StarrySkyBuilder builder = new StarrySkyBuilder();
        StarrySkyRegistry registry = new StarrySkyRegistry(appContext);
        if (config != null) {
            config.applyOptions(appContext, builder);
            config.applyStarrySkyRegistry(appContext, registry);
        }
        if (player != null) {
            player.releasePlayer();
        }
        player = new PlayerControl(appContext,
                builder.isOpenNotification() ? registry.getNotificationManager() : null);
    }

    public static PlayerControl with() {
        if (player == null) {
            throw new IllegalStateException("StarrySky.init has not been called");
        }
        return player;
    }
}
