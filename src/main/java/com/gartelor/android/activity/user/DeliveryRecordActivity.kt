/*
 * Shows a list of positions loaded ten per page from the send-position endpoint, with
 * pull-to-refresh and load-more. initView sets up the list and loading view, then fetchPageInfo
 * goes through onRefresh, which resets pageIndex to 1 and loads page 1. onLoadMore asks for
 * pageIndex + 1. The response callback either replaces the data and switches between the empty and
 * content views on page 1, or appends rows and ends load-more on later pages. Only after that does
 * it record the page in pageIndex.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.CollectionJobAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.view.getQuickAdapter
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Description: 投递记录
 */
class DeliveryRecordActivity : BaseActivity(), OnRefreshLoadMoreListener {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, DeliveryRecordActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var recyclerView: RecyclerView

    private lateinit var smartRefreshLayout: SmartRefreshLayout

    override fun getLayoutId(): Int = R.layout.activity_delivery_record

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("投递记录")
        recyclerView = findViewById(R.id.recyclerView)
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = CollectionJobAdapter()

        showLoadingView(smartRefreshLayout)
        fetchPageInfo()
    }

    /**
     * The activity is used as the OkGo request tag, which is the key for cancelling requests by
     * tag.
     */
    private fun loadPage(page: Int) {
        OkGo.get<LzyResponse<PageInfo<PositionInfoDTO>>>(Constants.getSendPosition)
            .params("pageNo", page)
            .params("pageSize", 10)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<PositionInfoDTO>>>(false) {

                override fun onCallSuccess(response: LzyResponse<PageInfo<PositionInfoDTO>>) {
                    // The adapter is looked up from the RecyclerView on every response, and the ?.
                    // calls below skip updates when none is returned.
                    val adapter = recyclerView.getQuickAdapter<PositionInfoDTO>()
                    val pageInfo = response.data
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh()
                        // A null page and a page with a null or empty list are treated the same
                        // and show the empty view.
                        if (pageInfo == null || pageInfo.list.isNullOrEmpty()) {
                            showEmptyView()
                        } else {
                            adapter?.setNewData(pageInfo.list)
                            hideLoadingView()
                        }
                    } else {
                        // On later pages an empty result marks the end of the list; for example,
                        // page 3 returning nothing stops further load-more.
                        if (pageInfo == null || pageInfo.list.isNullOrEmpty()) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            adapter?.addData(pageInfo.list)
                            smartRefreshLayout.finishLoadMore()
                        }
                    }
                    // pageIndex advances only on success. For example, if page 2 fails, pageIndex
                    // stays 1 and the next load-more asks for page 2 again.
                    this@DeliveryRecordActivity.pageIndex = page
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    // Only a failure on the first page swaps the content for the error view; a
                    // failed load-more keeps the rows already shown.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh()
                        showErrorView(error)
                    } else {
                        smartRefreshLayout.finishLoadMore()
                    }
                }
            })
    }

    /**
     * Last page loaded successfully; onRefresh sets it back to 1.
     */
    private var pageIndex: Int = 1

    override fun fetchPageInfo() {
        onRefresh(smartRefreshLayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        loadPage(pageIndex)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadPage(pageIndex + 1)
    }
}
