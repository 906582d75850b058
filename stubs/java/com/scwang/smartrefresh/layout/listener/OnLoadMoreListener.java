/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry serves here: told when a
 * pull up starts a load-more.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {

    void onLoadMore(RefreshLayout refreshLayout);
}
