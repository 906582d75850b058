/*
 * Attaches a scroll boundary rule to the refresh layout, so pull-to-refresh and load-more follow
 * the RecyclerView's scroll position. A null layout is ignored, and a null list turns both
 * gestures off.
 */
package com.melmetec.musicdownloader.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.melmetec.musicdownloader.widget.refresh.MdRefreshLayout;

public class WidgetUtils {

    public static void setScreenNoMore(MdRefreshLayout refreshLayout, final RecyclerView recyclerView) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                if (recyclerView == null) {
                    return false;
                }
                int offset = recyclerView.computeVerticalScrollOffset();
                // Refresh is allowed only while the list is scrolled to its very top.
                return (offset == 0);
            }

            @Override
            public boolean canLoadMore(View content) {
                if (recyclerView == null) {
                    return false;
                }
                int range = recyclerView.computeVerticalScrollRange();
                int offset = recyclerView.computeVerticalScrollOffset();
                int extent = recyclerView.computeVerticalScrollExtent();
                if (recyclerView.getHeight() > range) {
                    // 如果recyclerview的总高小于recyclerview的高度，则不加载更多
                    return false;
                }
                // Load-more is allowed only at the bottom. E.g. range 2000, offset 1200 and extent
                // 800 give 2000 > 2000 as false, so this returns true.
                if (range > offset + extent) {
                    return false;
                } else {
                    return true;
                }
            }
        });
    }
}
