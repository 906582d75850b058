/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry serves here: the interface
 * of the pull-to-refresh layout, as the app's listeners receive it and as it calls it. Only the
 * members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider decider);

    /**
     * Ends the refresh in progress; paging starts again, so load-more is no longer marked done.
     */
    RefreshLayout finishRefresh();

    /**
     * Ends the load-more in progress; more pages may follow.
     */
    RefreshLayout finishLoadMore();

    /**
     * Ends the load-more in progress and fires no load-more again until finishLoadMore or
     * finishRefresh is called.
     */
    RefreshLayout finishLoadMoreWithNoMoreData();
}
