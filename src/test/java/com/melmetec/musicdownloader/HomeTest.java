/*
 * Tests the Home tab against the stub server and holds static helpers that other test classes
 * import. The helpers start MainActivity, wait until the three Home requests have filled the
 * search area and both nine-row charts, and read what the lists and adapters contain. Others drive
 * the UI with taps, row menus and synthetic drags, switch the shadow network on or off, and fetch
 * the server's own answer to compare against. The tests cover trending words paged twelve at a
 * time, the row menu's license, download and play actions, an offline start recovered by
 * pull-to-refresh, an unreachable server, and requests that fail after the activity is destroyed.
 */
package com.melmetec.musicdownloader;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melmetec.musicdownloader.appui.activity.*;
import com.melmetec.musicdownloader.appui.fragment.HomeFragment;
import com.melmetec.musicdownloader.bean.model.TrackModel;
import com.melmetec.musicdownloader.util.ProgressDialogUtils;
import com.melmetec.musicdownloader.util.ToastUtils;
import com.welvivio.library.provider.SongInfo;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/** The Home tab; its helpers serve TopListTest and GenresTest too. */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheServersListsAndItsMenuActs() throws Exception {
        MainActivity main = startMain();
        View home = homeView(main);
        // The server returns 30 trending names. The flow shows 12 at a time: indices 0 to 11
        // first, then 12 to 23 after the refresh.
        List<String> trending = serverField("order=popularity_week&limit=30", "name");
        assertEquals(trending.subList(0, 12), texts(flow(home)));
        tap(home.findViewById(R.id.refresh_layout));
        assertEquals(trending.subList(12, 24), texts(flow(home)));
        // Child 3 of the second page is trending index 12 + 3 = 15, which becomes the search
        // keyword.
        flow(home).getChildAt(3).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(trending.get(15), search.getStringExtra("search_key_word"));
        // Both charts are compared in server order against a limit of 9.
        assertEquals(serverField("order=downloads_month&limit=9", "name"), names(home.findViewById(R.id.top_download_list_view)));
        assertEquals(serverField("order=listens_month&limit=9", "name"), names(home.findViewById(R.id.top_listen_list_view)));
        assertTrue(texts(home).containsAll(List.of("Pop", "Jazz", "Blues", "Accousticguitar", "Piano")));

        RecyclerView listen = home.findViewById(R.id.top_listen_list_view);
        // Data index 1; openMenu adds one position when the list has a header row.
        TrackModel track = (TrackModel) ((BaseQuickAdapter<?, ?>) listen.getAdapter()).getData().get(1);
        Dialog menu = openMenu(listen, 1);
        assertEquals(track.getName(), ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
        tap(menu.findViewById(R.id.ll_item_cc));
        // The license item opens the track's CC URL and closes the menu.
        assertEquals(track.getLicense_ccurl(), shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(menu.isShowing());
        tap(openMenu(listen, 1).findViewById(R.id.ll_item_download));
        DownloadManager dm = app().getSystemService(DownloadManager.class);
        // Exactly one request exists, so the download tap enqueued once.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(track.getAudiodownload(), shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        tap(openMenu(listen, 1).findViewById(R.id.ll_item_play));
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the track id in EXTRA_INDEX.
        assertEquals(track.getId(), play.getStringExtra("EXTRA_INDEX"));
    }

    @Test
    public void offlineHomeAsksNothingAndPullToRefreshLoadsOnceOnline() throws Exception {
        setNetwork(false);
        MainActivity main = start(MainActivity.class, null);
        View home = homeView(main);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.str_no_network), ShadowToast.getTextOfLatestToast());
        // The search area stays hidden and the charts empty, because nothing was requested while
        // offline.
        assertEquals(View.GONE, home.findViewById(R.id.ll_top_search).getVisibility());
        assertTrue(names(home.findViewById(R.id.top_download_list_view)).isEmpty());

        setNetwork(true);
        // false means a downward drag, which is a refresh; true means the layout's content moved
        // with the drag.
        assertTrue(pull(home.findViewById(R.id.home_refresh_view), false));
        waitFor(() -> names(home.findViewById(R.id.top_listen_list_view)).size() == 9);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_top_search).getVisibility());
        assertEquals(serverField("order=downloads_month&limit=9", "name"), names(home.findViewById(R.id.top_download_list_view)));

        setNetwork(false);   // the menu's play only says so and closes
        Dialog menu = openMenu(home.findViewById(R.id.top_download_list_view), 0);
        tap(menu.findViewById(R.id.ll_item_play));
        assertEquals(app().getString(R.string.str_no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(menu.isShowing());
    }

    @Test
    public void unreachableServerEndsTheLoadingWithTheNoNetworkView() throws Exception {
        setNetwork(true);
        unreachable(() -> {
            View home = homeView(start(MainActivity.class, null));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            waitFor(() -> texts(home).contains(app().getString(R.string.empty_view_no_network)));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the loading dialog closed
        });
    }

    /** Requests that fail only after the main screen is gone close the loading dialog and crash nothing. */
    @Test
    public void failuresAfterLeavingAreHarmless() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);   // what RxJava would throw at the app
        try {
            ServerSocket silent = new ServerSocket(0);   // its queue takes the three requests and answers none
            pointedAt("http://127.0.0.1:" + silent.getLocalPort(),
                    () -> Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy());
            silent.close();   // now they fail
            // Real time, so the connection failures can arrive after the activity is gone.
            waitReal(1000);
            assertEquals(List.of(), crashes);
            // No ProgressDialogUtils dialog may still be showing once the failures have been
            // handled.
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialogUtils && d.isShowing()));
        } finally {
            // Removes the collecting handler so it does not hide errors in later tests.
            RxJavaPlugins.reset();
        }
    }

    /** MainActivity with the Home tab's three requests answered. */
    static MainActivity startMain() {
        grantStorage();
        MainActivity main = start(MainActivity.class, null);
        View home = homeView(main);
        // All three conditions must hold together: the search area visible and nine rows in each
        // chart.
        waitFor(() -> home.findViewById(R.id.ll_top_search).getVisibility() == View.VISIBLE
                && names(home.findViewById(R.id.top_download_list_view)).size() == 9
                && names(home.findViewById(R.id.top_listen_list_view)).size() == 9);
        return main;
    }

    /**
     * Finds the Home fragment among those attached to the activity and returns its view. It fails
     * with an AssertionError when there is no HomeFragment.
     */
    static View homeView(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return f.requireView();
        }
        throw new AssertionError("no HomeFragment");
    }

    private static ViewGroup flow(View home) {
        // The trending words live in the ScrollView's single child.
        return (ViewGroup) ((ScrollView) home.findViewById(R.id.search_trending_view)).getChildAt(0);
    }

    /** The track names an adapter holds. */
    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            // Works for adapters of TrackModel or SongInfo; any other data type throws
            // ClassCastException.
            out.add(o instanceof TrackModel ? ((TrackModel) o).getName() : ((SongInfo) o).getSongName());
        }
        return out;
    }

    static void tap(View view) {
        // Fails the test when the view did not handle the click.
        assertTrue(click(view));
        waitFor(() -> true);
    }

    /** Taps the row of this data index (after any header row) and returns the menu it opens. */
    static Dialog openMenu(RecyclerView list, int index) throws InterruptedException {
        // When the adapter has more items than data, one header row is assumed ahead of the data.
        // For example, data index 1 maps to position 2.
        int at = index + (list.getAdapter().getItemCount() > ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() ? 1 : 0);
        list.scrollToPosition(at);
        waitFor(() -> list.findViewHolderForAdapterPosition(at) != null);
        tap(list.findViewHolderForAdapterPosition(at).itemView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A drag down (refresh) or up (load more) past the trigger; true if the layout took it. */
    static boolean pull(View layout, boolean up) {
        // On a layout 800 px tall, a refresh (down) goes from 200 to 600 and a load-more (up) from
        // 600 to 200, at half the width.
        int from = layout.getHeight() * (up ? 3 : 1) / 4, to = layout.getHeight() * (up ? 1 : 3) / 4, x = layout.getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves in 25% steps, 10 ms apart. Going down from 200 on that layout, they reach
            // 300, 400, 500 and 600.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 4, 0));
        }
        // Read before ACTION_UP, because the content is expected to move back after release.
        boolean took = ((ViewGroup) layout).getChildAt(0).getTranslationY() != 0;   // the content follows a pull
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, to, 0));
        waitFor(() -> true);
        return took;
    }

    static boolean pullAtBottom(RecyclerView list, View refresh) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Waits until the list cannot scroll further down, so the upward drag reaches the layout
        // as load-more rather than as list scrolling.
        waitFor(() -> !list.canScrollVertically(1));
        return pull(refresh, true);
    }

    static void setNetwork(boolean on) throws Exception {
        // Sets a Wi-Fi active network that is either CONNECTED or DISCONNECTED.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? State.CONNECTED : State.DISCONNECTED));
        // ToastUtils shows one toast per 2 s of real time, across tests: let the next one through.
        setStaticField(ToastUtils.class, "flagToast", 0L);
    }

    /** A field of each track the stub server answers to this query: the expected values. */
    static List<String> serverField(String query, String field) throws Exception {
        String body;
        // The server base comes from the musicdownloader.server system property, and the request
        // carries StubServer's client id plus the given query.
        try (InputStream in = new URL(System.getProperty("musicdownloader.server") + "/v3.0/tracks?client_id="
                + StubServer.CLIENT_ID + "&" + query).openStream()) {
            body = new String(in.readAllBytes(), "UTF-8");
        }
        List<String> out = new ArrayList<>();
        // Collects each quoted string value of that key in the order it appears; numeric values do
        // not match.
        Matcher m = Pattern.compile("\"" + field + "\":\"([^\"]*)\"").matcher(body);
        while (m.find()) out.add(m.group(1));
        return out;
    }
}
