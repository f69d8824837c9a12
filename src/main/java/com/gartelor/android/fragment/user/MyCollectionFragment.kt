/*
 * Shows one tab of the user's saved items, chosen by an integer position: 0 courses in a
 * two-column grid, 1 companies, 2 jobs, 3 lives. The position comes from the arguments bundle
 * written by newInstance. It picks both the layout manager and adapter in initView and the request
 * made in loadPage. Pull-to-refresh and load-more events from the SmartRefreshLayout both go
 * through loadPage, which fetches ten items per page with OkGo, then fills or appends to the
 * adapter and switches between the loading, empty and error views. pageIndex holds the last page
 * that loaded, so the next load-more asks for the one after it.
 */
package com.gartelor.android.fragment.user

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.HomeCourseAdapter
import com.gartelor.android.adapter.main.LiveAdapter
import com.gartelor.android.adapter.user.CollectionCompanyAdapter
import com.gartelor.android.adapter.user.CollectionJobAdapter
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.entity.CompanyInfoDTO
import com.gartelor.android.entity.CourseInfoDTO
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
 * 我的-我得收藏
 */
class MyCollectionFragment : BaseLazyLoadFragment(), OnRefreshLoadMoreListener {

    /**
     * Both views are looked up in initView, so they must not be used before it runs; the network
     * callbacks also read them when replies arrive.
     */
    private lateinit var mRecyclerview: RecyclerView
    private lateinit var mSmartrefreshlayout: SmartRefreshLayout

    /**
     * Tab selector, 0 to 3; any other value leaves the list without an adapter, and loadPage then
     * sends no request and never finishes the refresh.
     */
    private var position: Int = 0

    override fun initView(view: View) {
        mRecyclerview = view.findViewById(R.id.recyclerView)
        mSmartrefreshlayout = view.findViewById(R.id.smartRefreshLayout)

        // The layout manager and adapter set here must match the item type that loadPage later
        // passes to getQuickAdapter in the branch for the same position.
        when (position) {
            0 -> {
                mRecyclerview.layoutManager = GridLayoutManager(context, 2)
                mRecyclerview.adapter = HomeCourseAdapter()
            }
            1 -> {
                mRecyclerview.layoutManager = LinearLayoutManager(context)
                mRecyclerview.adapter = CollectionCompanyAdapter()
            }
            2 -> {
                mRecyclerview.layoutManager = LinearLayoutManager(context)
                mRecyclerview.adapter = CollectionJobAdapter()
            }
            3 -> {
                mRecyclerview.layoutManager = LinearLayoutManager(context)
                mRecyclerview.adapter = LiveAdapter()
            }
        }

        // The listener is set before the first load so later pulls and scrolls reach onRefresh and
        // onLoadMore; the loading view covers the list until the first reply shows data, the empty
        // view or the error view.
        mSmartrefreshlayout.setOnRefreshLoadMoreListener(this)
        showLoadingView(mSmartrefreshlayout)
        fetchPageInfo()
    }

    /**
     * The first load is just a refresh, so it also resets pageIndex to 1.
     */
    override fun fetchPageInfo() {
        onRefresh(mSmartrefreshlayout)
    }

    /**
     * Last page that loaded, starting at 1; only a refresh and successful replies change it, so a
     * failed load-more leaves it as is and the next attempt asks for the same page again.
     */
    private var pageIndex = 1

    /**
     * pageIndex is reset at once, before the reply arrives, so a load-more fired during the
     * refresh would ask for page 2.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        this.pageIndex = 1
        loadPage(1)
    }

    /**
     * Asks for the page after the last one that loaded, e.g. with pageIndex 3 it requests page 4;
     * pageIndex only moves to 4 once that reply succeeds.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadPage(this.pageIndex + 1)
    }

    /**
     * Page 1 means a refresh: its reply replaces the adapter data and drives the empty and error
     * views, while any higher page appends and only ends the load-more state. The three request
     * branches differ only in URL and item type.
     */
    private fun loadPage(page: Int) {
        when (position) {
            0 -> {
                //我的收藏的课程
                OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.getCollectionCourse)
                        .params("pageNo", page)
                        .params("pageSize", 10)
                        .tag(this)
                        .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>(false) {

                            override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {

                                // The adapter is looked up by item type when the reply arrives;
                                // the calls on it are null-safe, so if none is found the data is
                                // dropped but the refresh state and pageIndex still change.
                                val adapter = mRecyclerview.getQuickAdapter<CourseInfoDTO>()
                                // A first page whose data is null or whose list is empty shows the
                                // empty view instead of setting data.
                                if (page == 1) {
                                    mSmartrefreshlayout.finishRefresh()
                                    response.data?.let {
                                        if (!it.list.isNullOrEmpty()) {
                                            adapter?.setNewData(it.list)
                                            hideLoadingView()
                                        } else {
                                            showEmptyView()
                                        }
                                    } ?: run {
                                        showEmptyView()
                                    }
                                } else {
                                    response.data?.let {
                                        if (!it.list.isNullOrEmpty()) {
                                            adapter?.addData(it.list)
                                            mSmartrefreshlayout.finishLoadMore()
                                            // Returning here skips the shared assignment below, so
                                            // the page is recorded before leaving.
                                            this@MyCollectionFragment.pageIndex = page
                                            return
                                        }
                                    }
                                    // A later page that is missing or empty ends paging; pageIndex
                                    // still moves to this page through the line below, so another
                                    // load-more would ask for the page after it.
                                    mSmartrefreshlayout.finishLoadMoreWithNoMoreData()
                                }
                                this@MyCollectionFragment.pageIndex = page
                            }

                            override fun onCallError(error: String?) {
                                // Base handling runs first; then a failed refresh swaps in the
                                // error view with the message, while a failed load-more only stops
                                // the spinner, so the list already shown stays.
                                super.onCallError(error)
                                if (page == 1) {
                                    mSmartrefreshlayout.finishRefresh()
                                    showErrorView(error)
                                } else {
                                    mSmartrefreshlayout.finishLoadMore()
                                }
                            }

                        })
            }
            // Same flow as the course branch, for saved companies, read as CompanyInfoDTO into the
            // CollectionCompanyAdapter set in initView.
            1 -> {
                //我的收藏的公司
                OkGo.get<LzyResponse<PageInfo<CompanyInfoDTO>>>(Constants.getCollectionCompany)
                        .params("pageNo", page)
                        .params("pageSize", 10)
                        .tag(this)
                        .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CompanyInfoDTO>>>(false) {

                            override fun onCallSuccess(response: LzyResponse<PageInfo<CompanyInfoDTO>>) {

                                // The item type here must stay CompanyInfoDTO to match the adapter
                                // chosen for position 1.
                                val adapter = mRecyclerview.getQuickAdapter<CompanyInfoDTO>()
                                if (page == 1) {
                                    mSmartrefreshlayout.finishRefresh()
                                    response.data?.let {
                                        if (!it.list.isNullOrEmpty()) {
                                            adapter?.setNewData(it.list)
                                            hideLoadingView()
                                        } else {
                                            showEmptyView()
                                        }
                                    } ?: run {
                                        showEmptyView()
                                    }
                                } else {
                                    response.data?.let {
                                        if (!it.list.isNullOrEmpty()) {
                                            adapter?.addData(it.list)
                                            mSmartrefreshlayout.finishLoadMore()
                                            this@MyCollectionFragment.pageIndex = page
                                            return
                                        }
                                    }
                                    // Ends company paging once a later page comes back empty or
                                    // without data.
                                    mSmartrefreshlayout.finishLoadMoreWithNoMoreData()
                                }
                                this@MyCollectionFragment.pageIndex = page
                            }

                            override fun onCallError(error: String?) {
                                super.onCallError(error)
                                if (page == 1) {
                                    mSmartrefreshlayout.finishRefresh()
                                    showErrorView(error)
                                } else {
                                    mSmartrefreshlayout.finishLoadMore()
                                }
                            }

                        })
            }
            // Same flow as the course branch, for saved jobs, read as PositionInfoDTO into the
            // CollectionJobAdapter set in initView.
            2 -> {
                //我的收藏的岗位
                OkGo.get<LzyResponse<PageInfo<PositionInfoDTO>>>(Constants.getCollectionPosition)
                        .params("pageNo", page)
                        .params("pageSize", 10)
                        .tag(this)
                        .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<PositionInfoDTO>>>(false) {

                            override fun onCallSuccess(response: LzyResponse<PageInfo<PositionInfoDTO>>) {

                                // The item type here must stay PositionInfoDTO to match the
                                // adapter chosen for position 2.
                                val adapter = mRecyclerview.getQuickAdapter<PositionInfoDTO>()
                                if (page == 1) {
                                    mSmartrefreshlayout.finishRefresh()
                                    response.data?.let {
                                        if (!it.list.isNullOrEmpty()) {
                                            adapter?.setNewData(it.list)
                                            hideLoadingView()
                                        } else {
                                            showEmptyView()
                                        }
                                    } ?: run {
                                        showEmptyView()
                                    }
                                } else {
                                    response.data?.let {
                                        if (!it.list.isNullOrEmpty()) {
                                            adapter?.addData(it.list)
                                            mSmartrefreshlayout.finishLoadMore()
                                            this@MyCollectionFragment.pageIndex = page
                                            return
                                        }
                                    }
                                    // Ends job paging once a later page comes back empty or
                                    // without data.
                                    mSmartrefreshlayout.finishLoadMoreWithNoMoreData()
                                }
                                this@MyCollectionFragment.pageIndex = page
                            }

                            override fun onCallError(error: String?) {
                                super.onCallError(error)
                                if (page == 1) {
                                    mSmartrefreshlayout.finishRefresh()
                                    showErrorView(error)
                                } else {
                                    mSmartrefreshlayout.finishLoadMore()
                                }
                            }

                        })
            }
            // No collection list of lives is served, so the live tab ends on the empty view.
            3 -> {
                // Both finish calls run so neither pull-to-refresh nor load-more stays spinning,
                // and load-more is marked as having no more data.
                mSmartrefreshlayout.finishRefresh()
                mSmartrefreshlayout.finishLoadMoreWithNoMoreData()
                showEmptyView()
            }

        }
    }

    override fun setupArguments(args: Bundle?) {
        // With no arguments bundle the tab falls back to 0, the course list.
        position = args?.getInt("position") ?: 0
    }

    override fun getLayoutId() = R.layout.fragment_my_collection

    companion object {
        /**
         * Stores the tab under the key "position", the same key setupArguments reads, so the
         * choice is kept in the fragment's arguments when Android recreates it.
         */
        fun newInstance(position: Int): MyCollectionFragment {
            val fragment = MyCollectionFragment()
            fragment.setInflateLazy(true)
            val args = Bundle()
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }
    }
}
