/*
 * Shows a paged list of resume search results that reloads whenever the hosting activity's search
 * text changes or a resume filter change event arrives. Every reload goes through fetchPageInfo
 * and onRefresh, which cancel any request tagged with this fragment, reset to page 1 and call
 * loadPage, while pull-up calls loadPage with the next page. loadPage posts the current searchText
 * and page number to the search endpoint. Page 1 replaces the adapter's rows or shows the empty or
 * error view, and later pages append rows or end the footer. pageIndex records the last page that
 * loaded successfully and is shared by both paths.
 */
package com.gartelor.android.fragment.main

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.activity.main.FilterActivity
import com.gartelor.android.adapter.main.HomeResumeAdapter
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.entity.Category
import com.gartelor.android.entity.CategoryInfo
import com.gartelor.android.entity.FilterChangeEvent
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.OnSearchListListener
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.rxlifecyclex.RxLifecycleEx
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.getQuickAdapter
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchSeekerFragment : BaseLazyLoadFragment(), OnRefreshLoadMoreListener {
    private var categoryInfo: CategoryInfo<Category>? = null
    private var pageIndex: Int = 1
    private var isRecruitType: Boolean = false
    private var searchText: String? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout

    companion object {
        /**
         * The flag goes into the arguments under the key that setupArguments reads back; no
         * "category" entry is written, so categoryInfo stays null for fragments built here.
         */
        fun newInstance(isRecruitType: Boolean) = SearchSeekerFragment().apply {
            arguments = Bundle().apply {
                putBoolean("isRecruitType", isRecruitType)
            }
            setInflateLazy(true)
        }
    }

    override fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = HomeResumeAdapter()
        showLoadingView(smartRefreshLayout)

        // The current value is read first so the initial fetch below already uses text entered
        // before this view existed. Each later emission stores the new text and restarts from page
        // 1, and the subscription is tied to viewLifecycleOwner so it ends with the view.
        searchText = (activity as? OnSearchListListener)?.getSearchLiveData()?.value
        (activity as? OnSearchListListener)?.getSearchLiveData()?.observable?.compose(RxLifecycleEx.with(viewLifecycleOwner).bindOnDestroy())?.subscribe(object :
            Observer<String> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: String) {
                searchText = t
                fetchPageInfo()
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {

            }
        })

        fetchPageInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_refresh_recyclerview
    }

    override fun isHaveEventBus(): Boolean {
        return true
    }

    /**
     * Sends searchText (null when nothing was entered) with pageNo and a fixed pageSize of 10 as a
     * JSON body, tagged with this fragment so onRefresh can cancel it.
     */
    private fun loadPage(page: Int) {
        OkGo.post<LzyResponse<PageInfo<PersonDetailInfo>>>(Constants.searchResume)
                .upJsonParam(
                        mapOf(
                                "searchName" to searchText,
                                "pageNo" to page,
                                "pageSize" to 10
                        )
                )
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<PersonDetailInfo>>>() {
                    override fun onCallSuccess(response: LzyResponse<PageInfo<PersonDetailInfo>>) {
                        val quickAdapter = recyclerView.getQuickAdapter<PersonDetailInfo>()
                        when (page) {
                            1 -> {
                                smartRefreshLayout.finishRefresh()
                                // An empty first page shows the empty view without clearing the
                                // adapter; a non-empty one replaces all rows.
                                if (response.data == null || response.data.list.isNullOrEmpty()) {
                                    showEmptyView()
                                } else {
                                    quickAdapter?.setNewData(response.data.list)
                                    hideLoadingView()
                                }
                            }
                            else -> {
                                if (response.data == null || response.data.list.isNullOrEmpty()) {
                                    // An empty later page is treated as the end of the results and
                                    // tells the footer there is no more data.
                                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                                } else {
                                    quickAdapter?.addData(response.data.list)
                                    smartRefreshLayout.finishLoadMore()
                                }
                            }
                        }
                        // Only a success advances pageIndex: if pageIndex is 2 and page 3 fails,
                        // the next pull-up asks for page 3 again.
                        pageIndex = page
                    }

                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        // A failed first page replaces the list with the error view; a failed
                        // later page only stops the footer and keeps the rows already shown.
                        when (page) {
                            1 -> {
                                smartRefreshLayout.finishRefresh()
                                showErrorView(error)
                            }
                            else -> {
                                smartRefreshLayout.finishLoadMore()
                            }
                        }
                    }
                })
    }


    override fun fetchPageInfo() {
        onRefresh(smartRefreshLayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A page still in flight is cancelled, so an answer for an older query cannot
        // replace or extend this one.
        OkGo.getInstance().cancelTag(this)
        // Ends any load-more footer state, since the list is about to restart from page 1.
        smartRefreshLayout.finishLoadMore()
        pageIndex = 1
        loadPage(pageIndex)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadPage(pageIndex + 1)
    }

    override fun setupArguments(arguments: Bundle?) {
        categoryInfo = arguments?.getSerializable("category") as? CategoryInfo<Category>
        isRecruitType = arguments?.getBoolean("isRecruitType") ?: false
    }

    /**
     * Only resume filter changes trigger a reload; the request itself sends no filter values, only
     * the search text and paging.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterChangeEvent(filterChangeEvent: FilterChangeEvent) {
        if (filterChangeEvent.filterType == FilterActivity.RESUME) {
            fetchPageInfo()
        }
    }

}
