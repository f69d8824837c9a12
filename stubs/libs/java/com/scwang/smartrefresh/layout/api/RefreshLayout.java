/* Stand-in for SmartRefreshLayout 1.x's RefreshLayout (library not served): the layout handed to
   refresh/load-more callbacks. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Ends the refreshing state. */
    RefreshLayout finishRefresh();
}
