/*
 * Checks the genre and instrument grids reached from the Home tab against the stub server. Each
 * grid test opens a grid from Home, finds a cell by its name, and compares the tag page's track
 * names with the names the server itself returns for the same tags query, using HomeTest's static
 * helpers. A second test opens a tag page directly while the server is unreachable and expects the
 * no-network empty view with the loading dialog closed.
 */
package com.melmetec.musicdownloader;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmetec.musicdownloader.appui.activity.GenresDetailActivity;
import com.melmetec.musicdownloader.appui.activity.GenresItemDetailActivity;
import com.melmetec.musicdownloader.appui.activity.MainActivity;
import com.melmetec.musicdownloader.bean.model.GenesModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.melmetec.musicdownloader.HomeTest.*;
import static org.junit.Assert.*;

/** The genre and instrument grids, and one tag's tracks, paged. */
public class GenresTest extends AppTest {

    @Test
    public void gridsOpenTheServersTracksOfATag() throws Exception {
        MainActivity main = startMain();
        tap(homeView(main).findViewById(R.id.ll_genres_title));
        // The genre grid is expected to hold 32 cells.
        GenresItemDetailActivity rock = openCell(main, 32, "Rock");
        RecyclerView rows = rock.findViewById(R.id.detail_list);
        // Fetched directly from the server, so the assertion follows whatever the stub answers for
        // this tag.
        List<String> expected = serverField("tags=rock", "name");
        waitFor(() -> !names(rows).isEmpty());
        assertEquals(expected, names(rows));   // Highway Thunder, Forge of Iron, Three Chord Riot
        // The names must also be rendered as text, not only held in the adapter.
        assertTrue(texts(rows).containsAll(expected));

        // Instruments: fewer than a page, so the next page (offset 20) is empty and ends load-more.
        tap(homeView(main).findViewById(R.id.ll_instrument_title));
        // The instrument grid is expected to hold 30 cells.
        GenresItemDetailActivity synth = openCell(main, 30, "Synthesizer");
        RecyclerView list = synth.findViewById(R.id.detail_list);
        List<String> all = serverField("tags=synthesizer", "name");
        waitFor(() -> names(list).size() == all.size());
        assertTrue(pullAtBottom(list, synth.findViewById(R.id.detail_refresh_view)));
        // The empty view appears once load-more has ended, and after that a second pull is no
        // longer taken.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getEmptyView() != null);
        assertFalse(pullAtBottom(list, synth.findViewById(R.id.detail_refresh_view)));
        assertEquals(all, names(list));
    }

    @Test
    public void unreachableServerEndsATagsLoadingWithTheNoNetworkView() {
        unreachable(() -> {
            // Skips the grid and opens the tag page directly with "Rock" as its source_item_name
            // extra.
            GenresItemDetailActivity rock = start(GenresItemDetailActivity.class, new Intent().putExtra("source_item_name", "Rock"));
            waitFor(() -> texts(rock.findViewById(R.id.detail_list)).contains(app().getString(R.string.empty_view_no_network)));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the loading dialog closed
        });
    }

    /** Opens the grid main started, checks its size and taps the named cell. */
    private static GenresItemDetailActivity openCell(MainActivity main, int size, String name) throws Exception {
        // Scans the grid's data for an exact name match. A missing name runs past the end and
        // throws, failing the test. The index is copied into a final variable so the lambdas can
        // use it, and the grid is scrolled so the cell has a bound holder to tap.
        GenresDetailActivity grid = next(main, GenresDetailActivity.class);
        RecyclerView cells = grid.findViewById(R.id.genres_detail_list);
        List<?> data = ((BaseQuickAdapter<?, ?>) cells.getAdapter()).getData();
        assertEquals(size, data.size());
        int at = 0;
        while (!((GenesModel) data.get(at)).getName().equals(name)) at++;
        int position = at;
        cells.scrollToPosition(position);
        waitFor(() -> cells.findViewHolderForAdapterPosition(position) != null);
        tap(cells.findViewHolderForAdapterPosition(position).itemView);
        return next(grid, GenresItemDetailActivity.class);
    }
}
