/*
 * Robolectric tests of the settings screen, each starting from a fresh SPUtils bound to the test's
 * Application. state renders all five switches as one string, each checked state paired with the
 * value actually stored in the preference file. The first test checks that flips are saved and
 * read back by a new screen. The second checks the version and cache-size labels and the
 * clean-cache dialog. The third checks the rate, share and privacy entries.
 */
package com.melmetec.musicdownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.melmetec.musicdownloader.appui.activity.*;
import com.melmetec.musicdownloader.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.melmetec.musicdownloader.MainTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

public class SettingsTest extends AppTest {
    /**
     * The first four switches store ints under KEYS in the same order; the fifth stores a boolean
     * under its own key, which is why KEYS has one entry fewer.
     */
    private static final int[] SWITCHES = {R.id.sb_net_play, R.id.sb_net_download, R.id.sb_noti_show, R.id.sb_delete_tip, R.id.sb_noti_clean};
    private static final String[] KEYS = {"status_network_play", "status_network_download", "status_noti_show", "status_delete_tip"};

    /** SPUtils keeps the first Application it was given; point it at this test's one. */
    @Before
    public void freshPrefs() {
        setStaticField(SPUtils.class, "sInstance", null);
        SPUtils.createInstance(app());
    }

    /**
     * One word per switch: checked state then stored value, for example on2 for a checked switch
     * holding 2, or offfalse for the fifth switch unchecked with false stored.
     */
    private static String state(SettingsActivity screen) {
        // The preference file is read directly rather than through SPUtils, so the test sees what
        // was written.
        SharedPreferences sp = app().getSharedPreferences("music_downloader_sp", 0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            out.append(((CompoundButton) screen.findViewById(SWITCHES[i])).isChecked() ? "on" : "off");
            // For i 0 to 3 the int under KEYS[i], defaulting to 0; for i = 4 the boolean,
            // defaulting to false.
            out.append(i < 4 ? sp.getInt(KEYS[i], 0) : sp.getBoolean("status_download_finish_clean_noti", false)).append(' ');
        }
        return out.toString().trim();
    }

    /** Settings: the switches start on (clean-notification off), are saved when flipped, and a new screen shows them. */
    @Test
    public void switchesKeptAcrossRestart() {
        SettingsActivity screen = start(SettingsActivity.class, null);
        assertEquals("on2 on2 on2 on2 offfalse", state(screen));
        for (int id : SWITCHES) screen.findViewById(id).performClick();
        // One click each flips every switch: off stores 1, and the fifth switch on stores true.
        assertEquals("off1 off1 off1 off1 ontrue", state(screen));
        screen.finish();
        screen = start(SettingsActivity.class, null);
        assertEquals("off1 off1 off1 off1 ontrue", state(screen));
        screen.findViewById(R.id.sb_net_play).performClick();
        screen.findViewById(R.id.sb_noti_clean).performClick();
        // Two switches flipped back change only those two, as read by yet another new screen.
        assertEquals("on2 off1 off1 off1 offfalse", state(start(SettingsActivity.class, null)));
    }

    /** Version name and cache size shown; clean cache asks first, then empties the cache folder. */
    @Test
    public void versionAndCleanCache() throws Exception {
        File junk = new File(app().getCacheDir(), "img/junk.bin");
        junk.getParentFile().mkdirs();
        // 1536 bytes is 1.5 KB, shown with two decimals as 1.50KB.
        Files.write(junk.toPath(), new byte[1536]);
        SettingsActivity screen = start(SettingsActivity.class, null);
        assertEquals(" 1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        TextView size = screen.findViewById(R.id.tv_cache_size);
        assertEquals("1.50KB", size.getText().toString());
        // The dialog is reopened for each button: after cancel the file must remain, and after
        // confirm it must be gone.
        for (WhichButton button : new WhichButton[]{WhichButton.NEGATIVE, WhichButton.POSITIVE}) {
            click(screen.findViewById(R.id.ll_clean_cache));
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            DialogActionExtKt.getActionButton(dialog, button).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(button == WhichButton.NEGATIVE, junk.exists());
        }
        // Cleaning empties the cache folder but leaves the folder itself, and the label then reads
        // 0.00KB.
        assertTrue(app().getCacheDir().isDirectory());
        assertEquals("0.00KB", size.getText().toString());
    }

    /** Rate us opens the store page, share app a text chooser, privacy the bundled page in a WebView. */
    @Test
    public void rateShareAndPrivacy() throws Exception {
        SettingsActivity screen = start(SettingsActivity.class, null);
        String id = "details?id=" + app().getPackageName();
        click(screen.findViewById(R.id.ll_rate_us));
        assertEquals("market://" + id, shadowOf(screen).getNextStartedActivity().getDataString());
        click(screen.findViewById(R.id.ll_share));
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/" + id));

        click(screen.findViewById(R.id.ll_privacy));
        PrivacyActivity privacy = next(screen, PrivacyActivity.class);
        String url = shadowOf((WebView) privacy.findViewById(R.id.privacy_webview)).getLastLoadedUrl();
        // The pattern accepts any number of slashes after file:.
        assertTrue(url, url.matches("file:/+android_asset/privacy\\.html"));
        // The bundled asset must exist and hold HTML.
        assertTrue(new String(app().getAssets().open("privacy.html").readAllBytes()).contains("<html"));
    }
}
