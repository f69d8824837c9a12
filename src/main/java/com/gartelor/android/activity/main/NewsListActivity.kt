/*
 * Shows a paged news list with pull-to-refresh and load-more, fetched 10 items at a time. Refresh
 * and load-more both go through loadPage, which sends the page number to the server and then
 * either replaces the list (page 1) or appends to it (later pages). currentPage records the last
 * page that returned data. A refresh resets it to 1, and load-more asks for currentPage + 1.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.NewsAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.NewsInfo
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.view.getQuickAdapter
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class NewsListActivity : BaseActivity(), OnRefreshLoadMoreListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NewsListActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_news_list

    lateinit var recyclerView: RecyclerView
    lateinit var smartRefreshLayout: SmartRefreshLayout

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("新闻资讯")

        recyclerView = findViewById(R.id.recyclerView)
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)

        smartRefreshLayout.setOnRefreshLoadMoreListener(this)

        // The loading view covers the refresh layout until the first page answers, and loadPage's
        // success or error path replaces it.
        showLoadingView(smartRefreshLayout)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = NewsAdapter()

        fetchPageInfo()
    }

    /**
     * Reloading the page is the same as a pull-to-refresh, so it restarts from page 1.
     */
    override fun fetchPageInfo() = onRefresh(smartRefreshLayout)

    var currentPage = 1

    private fun loadPage(page: Int) {
        OkGo.get<LzyResponse<PageInfo<NewsInfo>>>(Constants.news)
            .params("pageSize", 10)
            .params("pageNo", page)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<NewsInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<NewsInfo>>) {
                    // A null data body counts as empty.
                    val isEmpty = response.data?.isEmpty ?: true
                    if (page == 1) {
                        // An empty first page shows the empty view and marks both refresh and
                        // load-more as having no more data.
                        if (isEmpty) {
                            showEmptyView()
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            hideLoadingView()
                            smartRefreshLayout.finishRefresh()
                            recyclerView.getQuickAdapter<NewsInfo>()?.setNewData(response.data.list)
                        }
                    } else {
                        if (isEmpty) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            smartRefreshLayout.finishLoadMore()
                            recyclerView.getQuickAdapter<NewsInfo>()?.addData(response.data.list)
                        }
                    }

                    // currentPage advances only when data came back. For example, with page 3
                    // loaded, an empty page 4 keeps currentPage at 3, and a failed page 4 leaves
                    // it unchanged too, so the next load-more asks for page 4 again.
                    if (!isEmpty) currentPage = page
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    // Only a failed first page replaces the screen with the error view. A failed
                    // later page just stops the load-more spinner and keeps the rows already
                    // shown.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh()
                        showErrorView(error)
                    } else {
                        smartRefreshLayout.finishLoadMore()
                    }
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The reset happens before the response arrives, so a load-more started while a refresh is
        // in flight asks for page 2.
        currentPage = 1
        loadPage(currentPage)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadPage(currentPage + 1)
    }
}
