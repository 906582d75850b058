package com.melmetec.musicdownloader;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetec.musicdownloader.appui.activity.SearchActivity;
import com.melmetec.musicdownloader.appui.dialog.ImageCodeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.melmetec.musicdownloader.SearchTest.LUMEN;
import static com.melmetec.musicdownloader.SearchTest.open;
import static com.melmetec.musicdownloader.SearchTest.rows;
import static com.melmetec.musicdownloader.SearchTest.search;
import static com.melmetec.musicdownloader.SearchTest.waitForTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The search screen's MP3 tab against a stub server that asks for a captcha or answers flood control. */
public class SearchLimitsTest extends AppTest {
    static final List<String> IRON = Arrays.asList("Forge of Iron", "Highway Thunder");

    @Test
    public void captchaShowsTheImageCodeDialogAndTheTypedCodeBringsResults() {
        useServer(1, 0); // one search passes, the next asks for a captcha
        SearchActivity activity = open(null);
        search(activity, "Lumen Avenue");
        waitForTitles(activity, R.id.search_mp3_list, LUMEN);
        search(activity, "Iron Harbor");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImageCodeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.iv_img_code);
        waitFor(() -> image.getDrawable() != null);
        Drawable captcha = image.getDrawable();
        // the server's five-digit image is 126 x 42, scaled to fit the view
        assertEquals(3.0, captcha.getIntrinsicWidth() / (double) captcha.getIntrinsicHeight(), 0.05);
        String code = server.getCaptchaCode();
        ((EditText) dialog.findViewById(R.id.et_img_code)).setText(" " + code + " ");
        dialog.findViewById(R.id.ll_sure).performClick();
        assertFalse(dialog.isShowing());
        waitForTitles(activity, R.id.search_mp3_list, IRON);
        assertNull(server.getCaptchaCode());
    }

    @Test
    public void floodControlRetriesWithNewAuthAndBringsResults() {
        useServer(0, 60000); // a second search on the same auth within a minute is refused
        SearchActivity activity = open(null);
        search(activity, "Lumen Avenue");
        waitForTitles(activity, R.id.search_mp3_list, LUMEN);
        search(activity, "Iron Harbor");
        waitForTitles(activity, R.id.search_mp3_list, IRON);
        search(activity, "Lumen Avenue");   // refused again on the retry's new auth too: one retry only, then the empty view
        RecyclerView list = activity.findViewById(R.id.search_mp3_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && texts(list).contains(app().getString(R.string.empty_view_default)));
        assertTrue(rows(activity, R.id.search_mp3_list).isEmpty());
    }
}
