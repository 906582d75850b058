/*
 * Robolectric tests of the search screen's three result tabs. Its static helpers open the screen,
 * type a search, switch tabs and read a tab's rows or sorted titles, and SearchLimitsTest reuses
 * them. The tests check several cases: a typed keyword fills each tab and a row opens its menu,
 * and a blank keyword only shows a tip. They also check that a newer search replaces one still
 * pending, and that an unreachable server ends each tab's loading. The last test has a trending
 * word search by itself and the paged tab load a second page.
 */
package com.melmetec.musicdownloader;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmetec.musicdownloader.appui.activity.SearchActivity;
import com.welvivio.library.provider.SongInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static com.melmetec.musicdownloader.HomeTest.pullAtBottom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen, its three result tabs, against the stub server's catalogue. */
public class SearchTest extends AppTest {
    /**
     * Kept sorted, as titles returns them, so waitForTitles can compare with equals.
     */
    static final List<String> LUMEN = Arrays.asList("Morning Pop Parade", "Paper Hearts", "Rewind the Summer");
    /**
     * Indexed by tab position for selectTab; index 2 is the list that pages 20 at a time.
     */
    static final int[] LISTS = {R.id.search_mp3_list, R.id.si_search_list, R.id.search_list};

    /** The search screen as the toolbar's search button or a trending word opens it. */
    static SearchActivity open(String trendingWord) {
        grantStorage();
        Intent intent = new Intent();
        // Without the extra the screen opens with an empty box and searches nothing; with it the
        // word is filled in and searched by itself.
        if (trendingWord != null) intent.putExtra("search_key_word", trendingWord);
        SearchActivity activity = start(SearchActivity.class, intent);
        activity.onEnterAnimationComplete(); // what the system calls once the window has slid in
        idle(400);
        return activity;
    }

    /** Types the keyword and presses the keyboard's search key. */
    static void search(SearchActivity activity, String keyword) {
        EditText input = activity.findViewById(R.id.search_input);
        input.setText(keyword);
        // Calls the editor action as the keyboard's search key would, so the activity's
        // IME_ACTION_SEARCH handling runs.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * The tab layout's first child holds one view per tab, and clicking the child at index tab
     * switches to that page, counting from 0.
     */
    static void selectTab(SearchActivity activity, int tab) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.search_tab_layout)).getChildAt(0)).getChildAt(tab).performClick();
    }

    @SuppressWarnings("unchecked")
    static List<SongInfo> rows(SearchActivity activity, int list) {
        RecyclerView view = activity.findViewById(list);
        // Reads the adapter's backing data rather than the laid-out rows, so rows scrolled off
        // screen count too.
        return ((BaseQuickAdapter<SongInfo, ?>) view.getAdapter()).getData();
    }

    static List<String> titles(SearchActivity activity, int list) {
        // Sorted so the order in which the server returns rows does not matter.
        return rows(activity, list).stream().map(SongInfo::getSongName).sorted().collect(Collectors.toList());
    }

    /** Waits until the tab's list shows rows whose titles are the given ones. */
    static void waitForTitles(SearchActivity activity, int list, List<String> expected) {
        // Matching data alone is not enough: the list must also have laid-out children and be
        // visible, since the data can be set before the list is shown.
        waitFor(() -> titles(activity, list).equals(expected) && ((RecyclerView) activity.findViewById(list)).getChildCount() > 0
                && activity.findViewById(list).getVisibility() == View.VISIBLE);
    }

    @Test
    public void typedKeywordFillsAllThreeTabsAndARowOpensTheMenu() {
        SearchActivity activity = open(null);
        // Before any search the tab strip is INVISIBLE, and the search below makes it visible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_tab_layout).getVisibility());
        // The surrounding spaces must be trimmed, since the rows' artist text reads exactly Lumen
        // Avenue.
        search(activity, "  Lumen Avenue ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_tab_layout).getVisibility());
        for (int tab = 0; tab < 3; tab++) {
            selectTab(activity, tab);
            waitForTitles(activity, LISTS[tab], LUMEN);
            RecyclerView list = activity.findViewById(LISTS[tab]);
            View row = list.getChildAt(1);
            String title = ((TextView) row.findViewById(R.id.tv_result_title)).getText().toString();
            assertTrue(LUMEN.contains(title));
            assertEquals("Lumen Avenue", ((TextView) row.findViewById(R.id.tv_result_artist)).getText().toString());
            // Durations show as minutes and two-digit seconds, for example 3:27.
            assertTrue(((TextView) row.findViewById(R.id.tv_result_duration)).getText().toString().matches("3:\\d\\d"));
            row.performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            // The menu dialog is titled with the clicked row's song.
            assertEquals(title, ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
            menu.dismiss();
        }
    }

    @Test
    public void blankKeywordShowsTheTipAndSearchesNothing() {
        SearchActivity activity = open(null);
        waitReal(2000); // ToastUtils drops a toast within 2 s of the last one
        search(activity, "   ");
        // Runs the main thread's pending work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.search_not_empty_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_tab_layout).getVisibility());
        assertEquals(0, rows(activity, R.id.search_mp3_list).size());
        selectTab(activity, 1);   // its page loads with the empty keyword: no search, no endless spinner
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.si_search_list).getVisibility());
    }

    /** A search typed while the one before is still unanswered: each tab shows the last one's rows, set once. */
    @Test
    public void aNewSearchDropsTheOnePending() {
        SearchActivity activity = open(null);
        for (int tab = 0; tab < 3; tab++) {
            selectTab(activity, tab);
            search(activity, "Lumen Avenue");
            search(activity, "Iron Harbor");
            // A one-element array lets the anonymous observer count into a local.
            int[] changes = {0};
            ((RecyclerView) activity.findViewById(LISTS[tab])).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    changes[0]++;
                }
            });
            // Waits in real time for the server's answers to both searches to come back.
            waitReal(1000);
            assertEquals(SearchLimitsTest.IRON, titles(activity, LISTS[tab]));
            // Exactly one change, so the Lumen Avenue answer never reached the adapter and only
            // the Iron Harbor one did.
            assertEquals(1, changes[0]);
        }
    }

    @Test
    public void unreachableServerEndsEachTabsLoadingWithTheNoNetworkView() {
        unreachable(() -> {
            SearchActivity activity = open("Lumen Avenue");
            for (int tab = 0; tab < 3; tab++) {
                selectTab(activity, tab);
                RecyclerView list = activity.findViewById(LISTS[tab]);
                // Each tab must stop loading and show the empty view with the no-network text.
                waitFor(() -> list.getVisibility() == View.VISIBLE && texts(list).contains(app().getString(R.string.empty_view_no_network)));
            }
        });
    }

    @Test
    public void trendingWordSearchesByItselfAndFreeMusicLoadsMore() {
        SearchActivity activity = open("the"); // 25 tracks of the catalogue hold "the"
        assertEquals("the", ((EditText) activity.findViewById(R.id.search_input)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_tab_layout).getVisibility());
        // The MP3 tab shows all 25 at once.
        waitFor(() -> rows(activity, R.id.search_mp3_list).size() == 25);
        selectTab(activity, 2);
        // This list's first page holds 20; one pull at the bottom must bring it to 25.
        waitFor(() -> rows(activity, R.id.search_list).size() == 20);
        assertTrue(pullAtBottom(activity.findViewById(R.id.search_list), activity.findViewById(R.id.search_refresh_view)));
        waitFor(() -> rows(activity, R.id.search_list).size() == 25);
        // A set of 25 titles shows the second page repeated none of the first.
        assertEquals(25, new HashSet<>(titles(activity, R.id.search_list)).size());
        // Both tabs found the same 25 titles.
        assertEquals(new HashSet<>(titles(activity, R.id.search_mp3_list)), new HashSet<>(titles(activity, R.id.search_list)));
        assertTrue(titles(activity, R.id.search_list).contains("Rewind the Summer"));
    }
}
