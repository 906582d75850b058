/*
 * Keeps a single playback notification, always posted under the config's one id, in step with the
 * player. showNotification records the song and the playing flag and takes a cover once per song
 * id. That cover is the song's own bitmap, or else one loaded in the background through the image
 * loader. It then posts. A cover that arrives later reposts only while it still belongs to the
 * current song and a notification is shown. The loader callback shares these fields with the
 * calls, and it reports on the main thread.
 */
package com.welvivio.library.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.welvivio.library.imageloader.ImageLoaderCallBack;
import com.welvivio.library.imageloader.ImageLoaderStrategy;
import com.welvivio.library.provider.SongInfo;

/**
 * Shows the playback notification: the song's title and artist, with its cover loaded once per
 * song through the registered image loader. It stays ongoing while playing and can be swiped away
 * while paused.
 */
public class StarrySkyNotificationManager {

    private final Context context;
    private final NotificationConfig config;
    private final ImageLoaderStrategy imageLoader;
    private final String channelId;
    private final int smallIcon;

    private SongInfo shownSong;
    private boolean playing;
    private String coverSongId;
    private Bitmap cover;

    /**
     * @param imageLoader may be null, then the notification has no cover unless the song carries
     *                    its own bitmap
     */
    public StarrySkyNotificationManager(Context context, NotificationConfig config,
                                        ImageLoaderStrategy imageLoader) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        this.imageLoader = imageLoader;
        // The channel id is found by resource name at runtime; when the app has no such string,
        // getIdentifier gives 0 and the name itself serves as the id.
        int channelRes = this.context.getResources()
                .getIdentifier(config.getChannelIdResName(), "string", this.context.getPackageName());
        channelId = channelRes != 0 ? this.context.getString(channelRes) : config.getChannelIdResName();
        int icon = this.context.getResources()
                .getIdentifier(config.getSmallIconResName(), "drawable", this.context.getPackageName());
        // If the named drawable is missing, the platform play icon stands in, since a notification
        // needs a small icon.
        smallIcon = icon != 0 ? icon : android.R.drawable.ic_media_play;
    }

    /**
     * Shows or updates the notification for {@code song}.
     */
    public void showNotification(SongInfo song, boolean playing) {
        shownSong = song;
        this.playing = playing;
        // Updates for the same song, such as a pause, keep the cover. On switching from song A to
        // song B the cover is reset to B's bitmap, or to null until B's load returns.
        if (!song.getSongId().equals(coverSongId)) {
            coverSongId = song.getSongId();
            cover = song.getAlbumIcon();
            if (cover == null && imageLoader != null && !song.getSongCover().trim().isEmpty()) {
                loadCover(song);
            }
        }
        post();
    }

    public void cancelNotification() {
        // With no shown song, a late cover is stored but not posted. The cover id is kept, so
        // showing the same song again reuses that cover.
        shownSong = null;
        NotificationManagerCompat.from(context).cancel(config.getNotificationId());
    }

    private void loadCover(SongInfo song) {
        final String songId = song.getSongId();
        imageLoader.loadImage(context, song.getSongCover(), new ImageLoaderCallBack() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // A late cover of an earlier song, or one arriving after the cancel, is dropped.
                if (songId.equals(coverSongId)) {
                    cover = bitmap;
                    if (shownSong != null) {
                        post();
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }
        });
    }

    private void post() {
        // A blank artist falls back to the album artist.
        String artist = shownSong.getArtist().trim().isEmpty() ? shownSong.getAlbumArtist() : shownSong.getArtist();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(shownSong.getSongName())
                .setContentText(artist)
                .setLargeIcon(cover)
                .setOngoing(playing)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // This is null when the package has no launcher activity, and then tapping the
        // notification opens nothing.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Android 12 and later need an explicit mutability flag on a PendingIntent.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        // Reusing the same id replaces the earlier notification instead of adding another.
        NotificationManagerCompat.from(context).notify(config.getNotificationId(), builder.build());
    }
}
