/*
 * Drives the download feature through the UI and checks what reaches the system. The first test
 * taps a Home chart row's download action and reads the ShadowDownloadManager's latest request for
 * its URL, destination file, allowed networks and notification visibility, then repeats after the
 * SPUtils switches change. The second test fills an in-memory media provider with audio rows,
 * opens the Download tab and works through its row menu: play, share, ringtone and delete. Before
 * each test, three switches are set to 2 and the finish-clean flag to false; PlayerTest.stillDisc
 * is set true before each test and false after it.
 */
package com.melmetec.musicdownloader;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.melmetec.musicdownloader.appui.activity.MainActivity;
import com.melmetec.musicdownloader.appui.activity.PlayerActivity;
import com.melmetec.musicdownloader.holder.DataHolder;
import com.melmetec.musicdownloader.util.DownloadUtil;
import com.melmetec.musicdownloader.util.SPUtils;
import com.melmetec.musicdownloader.util.SwitchUtils;
import com.welvivio.library.StarrySky;
import com.welvivio.library.provider.SongInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {

    /** Stands in for the system's media provider: one SQLite table of audio rows. */
    public static class Media extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database, so each provider instance
         * starts with an empty table and nothing carries over to the next test.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            // Because _id is an integer primary key, the row id that insert returns is the _id,
            // counting from 1 in a fresh table.
            db.execSQL("create table audio(_id integer primary key, _display_name, _data, duration, year, date_added,"
                    + " date_modified, album_id, album, mime_type, artist, _size)");
            return true;
        }
        /**
         * The Uri is ignored and there is no grouping, so any audio query the app makes reads this
         * single table with its own projection, selection and order.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("audio", p, s, a, null, null, o); }
        /**
         * Appends the new row id to the given Uri. For example, the first insert into
         * EXTERNAL_CONTENT_URI yields ".../media/1", which addSong parses back. A failed insert
         * returns -1, so the Uri ends in "-1".
         */
        @Override public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "" + db.insert("audio", null, v)); }
        /**
         * Returns the number of rows removed, so a delete through the resolver takes the row out
         * of what the Download tab reads next.
         */
        @Override public int delete(Uri u, String s, String[] a) { return db.delete("audio", s, a); }
        /**
         * Never changes a row and always reports 0 rows updated.
         */
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri u) { return null; }
    }

    /**
     * The download directory that SwitchUtils reports. The first test expects enqueued files here,
     * and the second seeds song files in it.
     */
    private File folder;
    /**
     * The Download tab's RecyclerView. Only the second test sets it, before rows() and menu() use
     * it.
     */
    private RecyclerView list;

    @Before
    public void switchesOn() {
        PlayerTest.stillDisc(true);
        for (String key : new String[]{"status_network_download", "status_noti_show", "status_delete_tip"}) {
            SPUtils.getInstance().putIntKeyValue(key, 2); // as the settings screen keeps "on"
        }
        SPUtils.getInstance().putBooleanKeyValue("status_download_finish_clean_noti", false); // SPUtils outlives tests
        // Read after the switches are written and before any test body starts the activity.
        folder = new File(SwitchUtils.getDownloadPath());
    }

    @After
    public void turningDisc() {
        PlayerTest.stillDisc(false);
    }

    /**
     * Returns the most recent request, at index count - 1 (after two enqueues, index 1), or null
     * when nothing was enqueued in this test.
     */
    private static ShadowDownloadManager.ShadowRequest lastRequest() {
        ShadowDownloadManager dm = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        return dm.getRequestCount() == 0 ? null : shadowOf(dm.getRequest(dm.getRequestCount() - 1));
    }

    @Test
    public void enqueuesIntoTheDownloadFolderByTheSwitches() {
        MainActivity main = start(MainActivity.class, null);
        RecyclerView row = main.findViewById(R.id.top_download_list_view);
        // Position 1 must be bound, not just present, because the runnable below clicks its
        // itemView.
        waitFor(() -> row.getAdapter().getItemCount() > 2 && row.findViewHolderForAdapterPosition(1) != null);
        // Kept as a runnable so the same row, dialog and download item can be tapped again after
        // the switches change.
        Runnable download = () -> {
            row.findViewHolderForAdapterPosition(1).itemView.performClick();
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_item_download);
        };
        download.run();
        // The song at index 0 of DataHolder's "song_info_list" is the one the tap on position 1 is
        // expected to have enqueued.
        SongInfo song = DataHolder.getInstance().<SongInfo>getListData("song_info_list").get(0);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        assertEquals(song.getDownloadUrl(), lastRequest().getUri().toString());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + "/MusicDownloader"), folder);
        assertEquals(Uri.fromFile(new File(folder, song.getSongName() + ".mp3")), lastRequest().getDestination()); // from .../mp32/
        // With both switches at 2, mobile data is allowed besides Wi-Fi, and the notification
        // stays until the download completes.
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, lastRequest().getAllowedNetworkTypes());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, lastRequest().getNotificationVisibility());

        SPUtils.getInstance().putIntKeyValue("status_network_download", 1); // switched off
        SPUtils.getInstance().putIntKeyValue("status_noti_show", 1);
        // The same song is enqueued again, now with both switches at 1.
        download.run();
        assertEquals(DownloadManager.Request.NETWORK_WIFI, lastRequest().getAllowedNetworkTypes());
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, lastRequest().getNotificationVisibility());

        // Each pair is a URL ending and the file extension it should produce. For example,
        // "/flac/" gives "<song>.flac", and "/track/7", which names no format, gives ".mp3".
        String[][] endings = {{"/ogg1/", ".ogg"}, {"/flac/", ".flac"}, {"/track/7", ".mp3"}};
        for (String[] ending : endings) {
            song.setDownloadUrl("http://127.0.0.1/download/1" + ending[0]);
            // Only the constructor is called; the request is read right after it, so constructing
            // DownloadUtil must enqueue by itself.
            new DownloadUtil(main, song);
            assertEquals(Uri.fromFile(new File(folder, song.getSongName() + ending[1])), lastRequest().getDestination());
        }
    }

    /**
     * Inserts a media row with the display name, absolute path and a duration of 61000 ms, and
     * returns its row id. The file is created only when withFile is true; asserting on
     * createNewFile makes a leftover file from an earlier run fail the test.
     */
    private long addSong(File dir, String fileName, boolean withFile) throws Exception {
        File file = new File(dir, fileName);
        if (withFile) {
            dir.mkdirs();
            assertTrue(file.createNewFile());
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Audio.Media.DURATION, 61000);
        Uri uri = app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Reads the title of every adapter position, so every row must have a bound holder; an unbound
     * position gives a null holder and a NullPointerException.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_result_title)).getText().toString());
        }
        return names;
    }

    /**
     * Opens the row's menu dialog by tapping the row, then taps the chosen action inside the most
     * recent dialog.
     */
    private void menu(int position, int action) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
    }

    @Test
    public void downloadTabListsByNameAndPlaysSharesSetsRingtoneAndDeletes() throws Exception {
        mediaForAll();
        // Registering under MediaStore.AUTHORITY routes the resolver's media inserts and queries
        // to Media, so this must happen before addSong.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // Inserted in this order, the rows get ids 1 to 4: Blue Note Evening 1, Circuit Dreams 2,
        // Elsewhere 3, Amber Waves 4.
        addSong(folder, "Blue Note Evening.mp3", true);
        addSong(folder, "Circuit Dreams.ogg", false); // its file is gone
        // Placed outside the download folder, so the tab is expected not to list it.
        addSong(folder.getParentFile(), "Elsewhere.mp3", true);
        addSong(folder, "Amber Waves.mp3", true);
        MainActivity main = start(MainActivity.class, null);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.home_tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        list = main.findViewById(R.id.download_list_view);
        // Three rows: the two with files in the folder plus Circuit Dreams, whose row remains
        // though it has no file. They are sorted by name, not by id.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Amber Waves", "Blue Note Evening", "Circuit Dreams"), rows());
        // Gets id 5 and only appears after the refresh button.
        long added = addSong(folder, "Ash Grove.mp3", true);
        click(main.getWindow().getDecorView(), R.id.refresh_btn);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Amber Waves", "Ash Grove", "Blue Note Evening", "Circuit Dreams"), rows());

        // Position 1 is now Ash Grove, so the player should be playing song id "5".
        menu(1, R.id.ll_menu_play);
        PlayerActivity player = next(main, PlayerActivity.class);
        idle(100);
        assertEquals(String.valueOf(added), StarrySky.with().getNowPlayingSongId());
        assertTrue(StarrySky.with().isPlaying());
        click(player.getWindow().getDecorView(), R.id.iv_next); // the tab's list, in its order
        // The next song is Blue Note Evening, and its URL is the local file path, not a web
        // address.
        assertEquals(new File(folder, "Blue Note Evening.mp3").getPath(), StarrySky.with().getNowPlayingSongInfo().getSongUrl());
        click(player.getWindow().getDecorView(), R.id.iv_download); // a downloaded song has no address
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // null here means the failed download enqueued nothing in this test.
        assertNull(lastRequest());
        player.finish();

        // Blue Note Evening was the first insert, so its content Uri ends in 1. Position 2 is that
        // song after Ash Grove was added.
        Uri blue = Uri.parse("content://media/external/audio/media/1");
        menu(2, R.id.ll_menu_share);
        // Sharing opens a chooser that wraps an ACTION_SEND intent carrying the song's content Uri
        // as its stream.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(blue, send.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(2, R.id.ll_menu_ringtone);
        assertEquals(blue, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));

        // With status_delete_tip at 2, a confirmation dialog opens first, so the file must still
        // exist until its positive button is pressed.
        menu(2, R.id.ll_menu_delete);
        assertTrue(new File(folder, "Blue Note Evening.mp3").exists());
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        // After the delete, Amber Waves, Ash Grove and Circuit Dreams remain.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(new File(folder, "Blue Note Evening.mp3").exists());
        assertEquals("Song deleted", ShadowToast.getTextOfLatestToast());

        SPUtils.getInstance().putIntKeyValue("status_delete_tip", 1); // no confirm dialog
        // Position 2 is now Circuit Dreams, whose file never existed.
        menu(2, R.id.ll_menu_delete);
        waitFor(() -> "The song could not be deleted".equals(ShadowToast.getTextOfLatestToast())); // file gone
        // Position 0 is Amber Waves. It is deleted at once, and the failed Circuit Dreams row
        // stays.
        menu(0, R.id.ll_menu_delete);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Ash Grove", "Circuit Dreams"), rows());
    }
}
