/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry serves here: decides
 * whether the content is at the edge where a pull may start a refresh or a load-more.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface ScrollBoundaryDecider {

    /**
     * True when a pull down on this content may start a refresh.
     */
    boolean canRefresh(View content);

    /**
     * True when a pull up on this content may start a load-more.
     */
    boolean canLoadMore(View content);
}
