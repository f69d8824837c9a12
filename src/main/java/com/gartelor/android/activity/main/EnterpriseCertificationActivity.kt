/*
 * Shows a paged, searchable list of certification entries of one of three kinds, chosen by the
 * integer extra that start passes in. setupArguments reads that extra into type, and initView
 * wires the views, sets the title from type and starts the first load. Every reload goes from
 * fetchPageInfo to onRefresh to loadPage(1). loadPage fetches ten entries per page for the current
 * search text, and pageIndex remembers the last page that loaded so onLoadMore can ask for the
 * next one. Requests are tagged with the activity, which lets onRefresh cancel older ones before a
 * new search.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.EnterpriseCertificationAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CertificationInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.view.getQuickAdapter
import com.gartelor.android.view.textChange
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class EnterpriseCertificationActivity : BaseActivity(), OnRefreshLoadMoreListener {
    companion object {
        /**
         * 企业认证页面
         */
        const val PAGE_ENTERPRIRSE = 0

        /**
         * 资格认证页面
         */
        const val PAGE_QUALIFICATION = 1

        /**
         * 技能认证页面
         */
        const val PAGE_SKILL = 2

        /**
         * Puts the kind under the "type" key, which setupArguments reads back; pass one of the
         * PAGE_ constants, since any other value gets no title.
         */
        fun start(context: Context, type: Int) {
            context.startActivity(
                Intent(context, EnterpriseCertificationActivity::class.java).apply {
                    putExtra("type", type)
                })
        }
    }

    private val layoutId = R.layout.activity_enterprise_certification
    private var type = 0
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var searchText: EditText
    private lateinit var recyclerView: RecyclerView
    /**
     * Last page that loaded successfully; a failed load-more leaves it unchanged, so the next
     * swipe asks for the same page again.
     */
    private var pageIndex = 1

    override fun getLayoutId(): Int = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        searchText = findViewById(R.id.searchText)
        recyclerView = findViewById(R.id.recyclerView)
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = EnterpriseCertificationAdapter()

        // Reads type as set by setupArguments; a value outside the three constants leaves the
        // title unset.
        when (type) {
            PAGE_ENTERPRIRSE -> {
                setActivityTitle("企业认证")
            }
            PAGE_QUALIFICATION -> {
                setActivityTitle("资格认证")
            }
            PAGE_SKILL -> {
                setActivityTitle("技能认证")
            }
        }

        // Every edit restarts from page 1 with the new text and cancels any request still running.
        searchText.textChange {
            fetchPageInfo()
        }

        showLoadingView(smartRefreshLayout)
        fetchPageInfo()
    }

    private fun loadPage(page: Int) {
        // The server numbers the kinds from 1, so the page constant is shifted by one: PAGE_SKILL
        // (2) is sent as type 3. The current search text is sent as title on every page, not just
        // the first.
        OkGo.get<LzyResponse<PageInfo<CertificationInfoDTO>>>(Constants.exam)
            .params("pageNo", page)
            .params("pageSize", 10)
            .params("type", type + 1)
            .params("title", searchText.text.toString())
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<PageInfo<CertificationInfoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<CertificationInfoDTO>>) {
                    val adapter = recyclerView.getQuickAdapter<CertificationInfoDTO>()
                    // Page 1 replaces the list; an empty or missing result shows the empty view
                    // instead of passing anything to the adapter.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh()
                        if (response.data == null || response.data.list.isNullOrEmpty()) {
                            showEmptyView()
                        } else {
                            adapter?.setNewData(response.data.list)
                            hideLoadingView()
                        }
                    } else {
                        // Later pages append; an empty page marks the end, so the layout stops
                        // offering load-more.
                        if (response.data != null && !response.data.list.isNullOrEmpty()) {
                            adapter?.addData(response.data.list)
                            smartRefreshLayout.finishLoadMore()
                        } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                    // Recorded even for an empty page: with pageIndex 3, if page 4 comes back
                    // empty, pageIndex becomes 4.
                    pageIndex = page
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    // Only the first page switches to the error view; a failed later page just
                    // stops the spinner and keeps the rows already shown.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh()
                        showErrorView(error)
                    } else {
                        smartRefreshLayout.finishLoadMore()
                    }
                }
            })
    }

    override fun fetchPageInfo() {
        onRefresh(smartRefreshLayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Reset first so a load-more that follows starts from page 2. A page still in flight is
        // cancelled, so an answer for an older search text cannot replace this one.
        OkGo.getInstance().cancelTag(this)
        smartRefreshLayout.finishLoadMore()
        pageIndex = 1
        loadPage(1)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // After a refresh pageIndex is 1, so this asks for page 2, then page 3 once page 2 has
        // succeeded.
        loadPage(pageIndex + 1)
    }

    override fun setupArguments(args: Bundle?) {
        // Missing arguments or a missing key fall back to 0, the enterprise kind.
        type = args?.getInt("type", 0) ?: 0
    }
}
