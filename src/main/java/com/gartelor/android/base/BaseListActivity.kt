/*
 * Drives page-based lists, where a SmartRefreshLayout wraps a RecyclerView. Both pull-to-refresh
 * and load-more go through loadPage, which subclasses override to request a page and report back
 * through onRequestSuccess or onRequestError. Page 1 replaces the adapter data and chooses the
 * content, empty or error state. Later pages append their items and end the load-more, marking no
 * more data when a page is empty, missing or failed.
 */
package com.gartelor.android.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.R
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.view.getQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

abstract class BaseListActivity : BaseActivity(), OnRefreshLoadMoreListener {

    override fun getLayoutId(): Int = R.layout.activity_refresh_list

    protected lateinit var recyclerView: RecyclerView

    protected lateinit var smartRefreshLayout: SmartRefreshLayout

    /**
     * Pages start at 1. Refresh resets this value, and onRequestSuccess sets it to the page that
     * loaded, so a failed page does not advance it.
     */
    protected var pageIndex = 1

    @CallSuper
    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recyclerView)
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        smartRefreshLayout.setOnRefreshLoadMoreListener(this@BaseListActivity)
        // The loading layout wraps the refresh layout before the first request, and fetchPageInfo
        // is also the retry target of the status layouts.
        showLoadingView(smartRefreshLayout)
        fetchPageInfo()
    }

    /**
     * 刷新
     */
    override fun fetchPageInfo() {
        // The first load and every retry go through the refresh path, so they always restart at
        // page 1.
        onRefresh(smartRefreshLayout)
    }

    /**
     * 请求数据成功
     */
    protected fun <T> onRequestSuccess(page: Int, response: LzyResponse<PageInfo<T>>) {
        // The adapter may be null. The data calls are then skipped, but the refresh state and
        // pageIndex still change.
        val quickRecyclerView = recyclerView.getQuickAdapter<T>()
        // Example: a refresh that returns 10 items replaces the list and shows the content; an
        // empty or null list shows the empty layout instead.
        if (page == 1) {// 刷新
            smartRefreshLayout.finishRefresh()
            if (response.data != null) {
                val list = response.data.list
                if (list != null && list.isNotEmpty()) {
                    quickRecyclerView?.setNewData(response.data.list)
                    hideLoadingView()
                } else {
                    showEmptyView()
                }
            } else {
                showEmptyView()
            }
        } else {// 加载
            if (response.data != null) {
                // 是否还有数据
                val list = response.data.list
                if (list != null && list.isNotEmpty()) {
                    quickRecyclerView?.addData(response.data.list)
                    smartRefreshLayout.finishLoadMore()
                } else {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            } else {
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
        // Set after any success, even an empty one, so an empty page 3 sets pageIndex to 3.
        pageIndex = page
    }

    /**
     * 请求数据失败
     */
    protected fun onRequestError(page: Int, error: String?) {
        if (page == 1) {// 刷新
            smartRefreshLayout.finishRefresh()
            showErrorView(error)
        } else {// 加载
            // A failed load-more ends with the no-more-data footer rather than an error layout,
            // keeping the items already shown.
            smartRefreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * 刷新(重置数据)
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        loadPage(pageIndex)
    }

    /**
     * 加载(增加数据)
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: after page 2 loads, load-more requests page 3.
        loadPage(pageIndex + 1)
    }

    /**
     * Subclasses request the given page here and call onRequestSuccess or onRequestError with the
     * same page number.
     */
    protected open fun loadPage(page: Int) {

    }

    // 状态栏样式
    override fun onStatusBarColor() {
        // The toolbar is optional. When present, it gets a white background and top padding from
        // the helper before the status bar is made translucent.
        findViewById<View>(R.id.toolbar)?.apply {
            setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(this@apply)
        }
        // 透明状态栏
        UIStatusBarHelper.translucent(this@BaseListActivity)
        // 状态栏颜色
        UIStatusBarHelper.setStatusBarLightMode(this@BaseListActivity)
    }

}
