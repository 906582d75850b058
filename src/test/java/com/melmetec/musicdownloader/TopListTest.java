/*
 * Opens two top lists from the home screen and compares their names with the server's own answer
 * for the same order. The popularity list's first page of 20 must match. The downloads list grows
 * by pulling up, from 20 to 40 to 48. A further pull is answered with no tracks, after which
 * pulling no longer loads.
 */
package com.melmetec.musicdownloader;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmetec.musicdownloader.appui.activity.MainActivity;
import com.melmetec.musicdownloader.appui.activity.SongsDetailActivity;

import org.junit.Test;

import java.util.List;

import static com.melmetec.musicdownloader.HomeTest.*;
import static org.junit.Assert.*;

/** A top list, 20 a page, loaded further by pulling up until the server has no more. */
public class TopListTest extends AppTest {

    @Test
    public void topListsPageByPullingUpUntilTheEnd() throws Exception {
        MainActivity main = startMain();
        tap(homeView(main).findViewById(R.id.ll_listen_title));
        RecyclerView list = next(main, SongsDetailActivity.class).findViewById(R.id.detail_list);
        waitFor(() -> names(list).size() == 20);
        // The expected names come from the server's answer for the same order and limit 20.
        assertEquals(serverField("order=popularity_total&limit=20", "name"), names(list));

        tap(homeView(main).findViewById(R.id.ll_download_title));
        SongsDetailActivity top = next(main, SongsDetailActivity.class);
        assertEquals(app().getString(R.string.home_top_download), ((Toolbar) top.findViewById(R.id.detail_toolbar)).getTitle());
        RecyclerView downloads = top.findViewById(R.id.detail_list);
        View refresh = top.findViewById(R.id.detail_refresh_view);
        // Limit 200 exceeds the catalogue's 48, so this is the whole list in server order.
        List<String> all = serverField("order=downloads_total&limit=200", "name");
        waitFor(() -> names(downloads).size() == 20);
        for (int expected : new int[]{40, 48}) {   // the catalogue holds 48
            assertTrue(pullAtBottom(downloads, refresh));
            waitFor(() -> names(downloads).size() == expected);
        }
        assertEquals(all, names(downloads));
        assertTrue(pullAtBottom(downloads, refresh));   // answered with no tracks: load-more ends
        // Once the adapter's empty view is set, loading more has ended and pullAtBottom reports
        // false.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) downloads.getAdapter()).getEmptyView() != null);
        assertFalse(pullAtBottom(downloads, refresh));
        assertEquals(all, names(downloads));
    }
}
