/*
 * Robolectric tests of the player screen, run through AppTest's helpers. The long test plays a
 * song chosen from a home row. It then drives pause, seek, next, previous, download and a playback
 * error. Each step is checked three ways: the screen's texts, StarrySky's playing state and
 * position, and the first notification's title. The other test opens the screen on an empty list
 * and checks that back still closes it. setUp gives every test zero-length animators and a stored
 * network-play value of 2.
 */
package com.melmetec.musicdownloader;

import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetec.musicdownloader.appui.activity.MainActivity;
import com.melmetec.musicdownloader.appui.activity.PlayerActivity;
import com.melmetec.musicdownloader.holder.DataHolder;
import com.melmetec.musicdownloader.util.SPUtils;
import com.welvivio.library.StarrySky;
import com.welvivio.library.provider.SongInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {
    private PlayerActivity player;

    /** The disc turns forever: Robolectric would run its animator out on idle, 40 s of clock. */
    static void stillDisc(boolean still) {
        // The scale is global to the process, so tearDown sets it back to 1 for later tests; at 0
        // an animator jumps straight to its end.
        ValueAnimator.setDurationScale(still ? 0f : 1f);
    }

    @Before
    public void setUp() {
        stillDisc(true);
        // 2 is the value SettingsTest reads back for a switched-on network-play switch; it is
        // rewritten before each test so an earlier test's value cannot leak in.
        SPUtils.getInstance().putIntKeyValue("status_network_play", 2); // SPUtils outlives tests
    }

    @After
    public void tearDown() {
        stillDisc(false);
    }

    private void click(int id) {
        click(player.getWindow().getDecorView(), id);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static String notificationTitle() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Gives null when nothing is posted, which the error case relies on; otherwise only the
        // first notification's title is read.
        return all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void playsTheChosenSongOfAHomeRowWithItsControls() {
        mediaForAll();
        MainActivity main = start(MainActivity.class, null);
        RecyclerView row = main.findViewById(R.id.top_download_list_view);
        waitFor(() -> row.getAdapter().getItemCount() > 4 && row.findViewHolderForAdapterPosition(2) != null);
        // Adapter position 2 is list index 1, which is why the first title checks use list.get(1).
        row.findViewHolderForAdapterPosition(2).itemView.performClick(); // the second track, after the header
        List<SongInfo> list = DataHolder.getInstance().getListData("song_info_list"); // held weakly there
        // The row's click opens a menu dialog, and its play item is what starts PlayerActivity.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_item_play);
        player = next(main, PlayerActivity.class);
        idle(100);
        assertTrue(StarrySky.with().isPlaying());
        assertEquals(list.get(1).getSongName(), text(R.id.tv_play_title));
        assertEquals(list.get(1).getSongName(), notificationTitle());

        idle(5000);
        SeekBar bar = player.findViewById(R.id.sb_progress);
        // 01:00 is a 60 000 ms clip; after 5000 ms of idling the current time reads 4 or 5
        // seconds, depending on when playback began.
        assertEquals("01:00", text(R.id.tv_total_time));
        assertTrue(text(R.id.tv_current_time).matches("00:0[45]"));
        bar.setProgress(42000);
        // The test calls the stop-tracking callback by hand, where a user's drag would end, and
        // then expects playback at 42 s.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(10);
        assertEquals("00:42", text(R.id.tv_current_time));
        // The position is in milliseconds, with 100 ms of slack for the 10 ms idled.
        assertEquals(42000, StarrySky.with().getPlayingPosition(), 100);

        click(R.id.iv_play);
        assertFalse(StarrySky.with().isPlaying());
        // Three seconds of clock while paused must leave the label at 00:42, so progress does not
        // advance during a pause.
        idle(3000);
        assertEquals("00:42", text(R.id.tv_current_time));
        click(R.id.iv_play);
        assertTrue(StarrySky.with().isPlaying());

        // From index 1, next gives index 2, and two presses of previous give index 0.
        click(R.id.iv_next);
        assertEquals(list.get(2).getSongName(), text(R.id.tv_play_title));
        assertEquals(list.get(2).getSongName(), notificationTitle());
        click(R.id.iv_prev);
        click(R.id.iv_prev);
        assertTrue(StarrySky.with().isPlaying());
        assertEquals(list.get(0).getSongName(), text(R.id.tv_play_title));
        ImageView disc = player.findViewById(R.id.iv_play_cover);
        // The cover arrives later than the song change, so the test waits until the disc holds a
        // rounded bitmap.
        waitFor(() -> disc.getDrawable() instanceof RoundedBitmapDrawable); // the stub server's cover

        click(R.id.iv_download);
        ShadowDownloadManager dm = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        // The first enqueued request must carry the download URL of the song now playing, index 0.
        assertEquals(list.get(0).getDownloadUrl(), shadowOf(dm.getRequest(0)).getUri().toString());

        // the next song breaks off while playing
        ShadowMediaPlayer.MediaInfo breaking = new ShadowMediaPlayer.MediaInfo(60000, 10);
        // MediaInfo(60000, 10) is a 60 000 ms clip with a 10 ms preparation delay, and an error
        // with what 1 and extra -1004 is set to fire 2000 ms in.
        breaking.scheduleErrorAtOffset(2000, 1, -1004);
        DataSource failing = DataSource.toDataSource(list.get(1).getSongUrl());
        // Only index 1's URL gets the breaking clip, so the next press from index 0 starts it
        // while every other song stays healthy.
        ShadowMediaPlayer.setMediaInfoProvider(s -> s.equals(failing) ? breaking : new ShadowMediaPlayer.MediaInfo(60000, 10));
        click(R.id.iv_next);
        assertTrue(StarrySky.with().isPlaying());
        idle(3000);
        // Idling 3000 ms passes the 2000 ms error offset; the toast names the song and the
        // scheduled what and extra.
        assertEquals("Cannot play " + list.get(1).getSongName() + " (error 1, -1004)", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, player.findViewById(R.id.loading_play).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_play).getVisibility());
        // After the error the playback notification is gone too.
        assertNull(notificationTitle());
    }

    /** Opened from a list that holds no song, the screen still answers its buttons: back closes it. */
    @Test
    public void withAnEmptyListTheButtonsStillAct() {
        List<SongInfo> none = new ArrayList<>();
        DataHolder.getInstance().setListData("song_info_list", none);
        player = start(PlayerActivity.class, new Intent().putExtra("source_from", "search_page"));
        click(R.id.iv_back);
        assertTrue(player.isFinishing());
    }
}
