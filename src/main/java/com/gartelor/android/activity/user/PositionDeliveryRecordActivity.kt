/*
 * Lists PersonDetailInfo records for one position ten at a time, with pull-to-refresh and
 * load-more, and lets each row be removed through a swipe menu. The position id comes from the
 * "id" extra through setupArguments, and both the list request and the delete request use it. The
 * first load and every refresh go through onRefresh, which resets pageIndex to 1. Load-more asks
 * for pageIndex + 1, and loadPage moves pageIndex forward only after a page has arrived. A
 * successful delete posts PositionChangeEvent and reloads from the first page.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.HomeResumeAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.PositionChangeEvent
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.getDp2px
import com.gartelor.android.util.upJsonParam
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.greenrobot.eventbus.EventBus

class PositionDeliveryRecordActivity : BaseActivity(), OnRefreshLoadMoreListener {


    private val layoutId = R.layout.activity_position_delivery_record
    override fun getLayoutId(): Int = layoutId

    private lateinit var recyclerView: SwipeRecyclerView
    lateinit var smartRefreshLayout: SmartRefreshLayout
    private var positionId: String = ""
    lateinit var adapter: HomeResumeAdapter
    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("投递列表")

        recyclerView = findViewById(R.id.recyclerView)
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)
        smartRefreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        recyclerView.layoutManager = LinearLayoutManager(this)

        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator)

        adapter = HomeResumeAdapter()
        // i is the row position. If the adapter has no item there, nothing is sent, but the menu
        // is still closed below.
        recyclerView.setOnItemMenuClickListener { menuBridge, i ->
            adapter.getItem(i)?.let { data ->

                OkGo.delete<LzyResponse<Boolean>>(Constants.delSendRecord)
                    .upJsonParam(mapOf("personnelId" to data.userId, "positionId" to positionId))
                    .tag(this)
                    .execute(object :
                        SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@PositionDeliveryRecordActivity) {
                        // After a delete, EventBus tells other subscribers, and the list restarts
                        // from page 1, so the rows and pageIndex match the server again.
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            EventBus.getDefault().post(PositionChangeEvent())
                            fetchPageInfo()
                        }
                    })
            }
            menuBridge.closeMenu()
        }
        recyclerView.adapter = adapter
        // The loading view covers smartRefreshLayout until the first page fills the list, comes
        // back empty or fails.
        showLoadingView(smartRefreshLayout)
        fetchPageInfo()
    }

    private fun loadPage(page: Int) {
        // positionId is appended straight to the path. pageSize 10 sets the step that load-more
        // moves through.
        OkGo.get<LzyResponse<PageInfo<PersonDetailInfo>>>(Constants.getPositionDeliveryRecord + positionId)
            .params("pageNo", page)
            .params("pageSize", 10)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<PersonDetailInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<PersonDetailInfo>>) {
                    // Page 1 replaces the data. A non-empty list is swapped in and the loading
                    // view is hidden, while a null or empty result shows the empty view instead.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh()
                        if (response.data != null && !response.data.list.isNullOrEmpty()) {
                            adapter.setNewData(response.data.list)
                            hideLoadingView()
                        } else {
                            showEmptyView()
                        }
                    } else {
                        if (response.data != null && !response.data.list.isNullOrEmpty()) {
                            adapter.addData(response.data.list)
                            smartRefreshLayout.finishLoadMore()
                            // pageIndex is recorded only after the page arrives, which lets
                            // onLoadMore ask for the next one. For example, once pages 1 and 2
                            // have loaded, pageIndex is 2 and the next load-more requests page 3.
                            this@PositionDeliveryRecordActivity.pageIndex = page
                            return
                        }
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    this@PositionDeliveryRecordActivity.pageIndex = page
                }

                // pageIndex stays unchanged on failure, so if page 3 fails, the next load-more
                // asks for page 3 again. A failed first page shows the error view.
                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh()
                        showErrorView(error)
                    } else {
                        smartRefreshLayout.finishLoadMore()
                    }
                }
            })
    }

    override fun setupArguments(args: Bundle?) {
        // A missing Bundle or a missing "id" leaves positionId as an empty string.
        positionId = args?.getString("id") ?: ""
    }

    override fun fetchPageInfo() {
        // This goes through onRefresh, so a full reload resets paging the same way a
        // pull-to-refresh does.
        onRefresh(smartRefreshLayout)
    }

    var pageIndex = 1

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        loadPage(pageIndex)
    }


    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadPage(pageIndex + 1)
    }

    /**
     * The creator is built lazily on first use. The width from 62f.getDp2px() is computed once and
     * reused for the single full-height item added to each row's menu.
     */
    private val mSwipeMenuCreator: SwipeMenuCreator by lazy {
        val mWidth = 62f.getDp2px()
        SwipeMenuCreator { _, menu, _ ->
            SwipeMenuItem(this@PositionDeliveryRecordActivity).apply {
                setWidth(mWidth)
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                setImage(ContextCompat.getDrawable(this@PositionDeliveryRecordActivity, R.mipmap.deliver_delete_icon))
                menu.addMenuItem(this)
            }
        }
    }

    companion object {
        /**
         * The position id goes under the "id" key, which setupArguments reads back.
         */
        fun start(context: Context, positionId: String) {
            val intent = Intent(context, PositionDeliveryRecordActivity::class.java)
            intent.putExtra("id", positionId)
            context.startActivity(intent)
        }
    }
}
