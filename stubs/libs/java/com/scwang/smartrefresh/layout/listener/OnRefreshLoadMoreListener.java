/* Stand-in for SmartRefreshLayout 1.x's OnRefreshLoadMoreListener (library not served): refresh
   plus load-more callbacks. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener extends OnRefreshListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
