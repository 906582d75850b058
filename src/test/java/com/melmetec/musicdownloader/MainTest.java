/*
 * Covers MainActivity as reached through the splash screen. One test waits out the ad dialog,
 * switches tabs, opens search and settings from the toolbar, and checks that the first back press
 * only shows a toast. Another plays a song through StarrySky and follows the bottom bar's
 * visibility, text, play-pause icon and its tap to the player. The last has the stub server report
 * dialog state 1002 and checks the update dialog's store link.
 */
package com.melmetec.musicdownloader;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.*;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.flyco.tablayout.SlidingTabLayout;
import com.melmetec.musicdownloader.appui.activity.*;
import com.melmetec.musicdownloader.util.*;
import com.welvivio.library.StarrySky;
import com.welvivio.library.provider.SongInfo;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

public class MainTest extends AppTest {

    /**
     * Returns the class name of the next activity started from the given one; it throws
     * NullPointerException when none was started.
     */
    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The main screen: the ad wait closes on the stand-in's error; tabs switch; search and settings open; back once toasts. */
    @Test
    public void mainScreen() {
        MainActivity main = launchFromSplash();
        // get() fails the test unless a ProgressView dialog was shown.
        Dialog adWait = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressView).findFirst().get();
        waitFor(() -> !adWait.isShowing());

        SlidingTabLayout tabs = main.findViewById(R.id.home_tab_layout);
        ViewPager pager = main.findViewById(R.id.home_view_pager);
        ((View) tabs.getTitleView(1).getParent()).performClick();
        assertEquals(1, pager.getCurrentItem());
        ((View) tabs.getTitleView(0).getParent()).performClick();
        assertEquals(0, pager.getCurrentItem());

        Menu menu = ((Toolbar) main.findViewById(R.id.activity_main_toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_main_search, 0);
        assertEquals(SearchActivity.class.getName(), started(main));
        menu.performIdentifierAction(R.id.action_main_setting, 0);
        assertEquals(SettingsActivity.class.getName(), started(main));

        // Clears ToastUtils' throttle so an earlier toast cannot suppress the exit message.
        setStaticField(ToastUtils.class, "flagToast", 0L);
        // The first back press is consumed and only shows a toast, so the activity keeps running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.str_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /** The bottom bar: hidden while idle, then the song playing, play-pause, and a tap to the player. */
    @Test
    public void bottomPlayBar() {
        mediaForAll();
        MainActivity main = launchFromSplash();
        View bar = main.findViewById(R.id.ll_bottom_play);
        ImageView play = main.findViewById(R.id.iv_bottom_play);
        // The bar stays hidden until something plays.
        assertEquals(View.GONE, bar.getVisibility());

        SongInfo song = new SongInfo();
        song.setSongId("210001");
        song.setSongName("Morning Pop Parade");
        song.setAlbumArtist("Lumen Avenue");
        // The song URL points at the stub server's audio path.
        song.setSongUrl("http://127.0.0.1:" + server.getPort() + "/audio/210001.mp3");
        StarrySky.with().updatePlayList(Collections.singletonList(song));
        StarrySky.with().playMusicById("210001");
        waitFor(() -> StarrySky.with().isPlaying());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Morning Pop Parade", ((TextView) main.findViewById(R.id.tv_bottom_title)).getText().toString());
        assertEquals("Lumen Avenue", ((TextView) main.findViewById(R.id.tv_bottom_artist)).getText().toString());
        // Each click toggles playback. The first pauses and shows the play icon; the second
        // resumes and shows the pause icon.
        for (int icon : new int[]{R.drawable.ic_play_play, R.drawable.ic_play_pause}) {
            click(play);
            assertEquals(icon == R.drawable.ic_play_pause, StarrySky.with().isPlaying());
            assertEquals(icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        }
        bar.performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player is told it was opened from the home page.
        assertEquals("home_page", player.getStringExtra("source_from"));
    }

    /** dialog_state 1002: the update dialog; its button opens the named app's store page and it stays. */
    @Test
    public void updateDialogOn1002() {
        server.setDialogState(1002);
        try {
            MainActivity main = launchFromSplash();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.str_dialog_stop_content)));
            DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
            // The positive button opens the store page, and the dialog is expected to stay on
            // screen.
            assertEquals("market://details?id=com.melmetec.musicdownloader.next", shadowOf(main).getNextStartedActivity().getDataString());
            assertTrue(dialog.isShowing());
        } finally {
            // Sets 1001 again even when an assertion throws, so later launches are not given 1002.
            server.setDialogState(1001);
        }
    }
}
