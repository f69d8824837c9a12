/*
 * Shows news items whose title matches the host activity's search text, in a single-column list
 * with pull-to-refresh and load-more paging. initView links the refresh layout to this fragment,
 * takes the current search text and subscribes to later changes. Each change, each pull-to-refresh
 * and the first load all reach onRefresh through fetchPageInfo, which restarts from page 1.
 * loadPage requests one page of 10 under this fragment's tag. Its callback replaces or extends the
 * adapter data, chooses the loading, empty or error view, and ends the matching animation.
 * pageIndex and searchText are shared across these paths, and pageIndex moves only when a page
 * request reports success.
 */
package com.gartelor.android.fragment.main

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.NewsAdapter
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.entity.Category
import com.gartelor.android.entity.CategoryInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.NewsInfo
import com.gartelor.android.entity.OnSearchListListener
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.rxlifecyclex.RxLifecycleEx
import com.gartelor.android.view.getQuickAdapter
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SearchNewsFragment : BaseLazyLoadFragment(), OnRefreshLoadMoreListener {


    companion object {
        /**
         * Creates the fragment with lazy inflation set and attaches no arguments bundle.
         */
        fun newInstance(): SearchNewsFragment {
            return SearchNewsFragment().apply {
                setInflateLazy(true)
            }
        }
    }

    private var categoryInfo: CategoryInfo<Category>? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout

    /**
     * Last page that answered with success; load-more requests the number after it.
     */
    private var pageIndex = 1

    /**
     * Sent as title; null when the activity gives no search source or has no value yet.
     */
    private var searchText: String? = null

    override fun setupArguments(args: Bundle?) {
        // Null when the bundle is absent or its "category" entry is not a CategoryInfo, since as?
        // yields null rather than throwing.
        categoryInfo = args?.getSerializable("category") as? CategoryInfo<Category>
    }

    override fun getLayoutId(): Int = R.layout.fragment_refresh_recyclerview

    override fun initView(view: View) {

        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)

        // One item per row, so a page of 10 adds ten rows.
        val layoutManager = LinearLayoutManager(context)

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = NewsAdapter()

        // The loading view remains until page 1 brings items; an empty or failed page 1 swaps in
        // the empty or error view.
        showLoadingView(smartRefreshLayout)

        // Takes effect only if the host activity implements OnSearchListListener; otherwise
        // searchText stays null and no updates come.
        val liveData = (activity as? OnSearchListListener)?.getSearchLiveData()
        searchText = liveData?.value
        // Reload from the first page whenever the search text changes
        liveData?.observable?.compose(RxLifecycleEx.with(viewLifecycleOwner).bindOnDestroy())?.subscribe(object : Observer<String> {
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

        // First load with the text taken above.
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        onRefresh(smartRefreshLayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A page still in flight is cancelled, so an answer for an older query cannot
        // replace or extend this one.
        OkGo.getInstance().cancelTag(this)
        // Ends any load-more animation here, because the cancelled request will not be the one to
        // end it.
        smartRefreshLayout.finishLoadMore()
        pageIndex = 1
        loadPage(pageIndex)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // If pageIndex is 4 this asks for page 5, and pageIndex becomes 5 only once that page
        // succeeds.
        loadPage(pageIndex + 1)
    }

    /**
     * Page 1 starts a fresh list, and any higher number continues it. The tag makes the request
     * cancellable from onRefresh.
     */
    private fun loadPage(page: Int) {

        OkGo.get<LzyResponse<PageInfo<NewsInfo>>>(Constants.news)
            .params("title", searchText)
            .params("pageSize", 10)
            .params("pageNo", page)
            .tag(this).execute(object :
                SimpleHttpCallback<LzyResponse<PageInfo<NewsInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<NewsInfo>>) {

                    // If this is null, the ?. calls below leave the data unchanged while views and
                    // animations still update.
                    val quickAdapter = recyclerView.getQuickAdapter<NewsInfo>()
                    // The first page replaces the list, later pages are appended
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh()
                        if (response.data != null) {
                            if (!response.data.list.isNullOrEmpty()) {

                                quickAdapter?.setNewData(response.data.list)

                                hideLoadingView()
                            } else {

                                showEmptyView()
                            }
                        } else {

                            showEmptyView()
                        }
                    } else {

                        if (response.data != null && !response.data.list.isNullOrEmpty()) {

                            quickAdapter?.addData(response.data.list)

                            smartRefreshLayout.finishLoadMore()

                            // The early return skips the identical assignment at the end.
                            pageIndex = page
                            return
                        } else {

                            // A missing or empty later page ends paging, but pageIndex still
                            // advances: pageIndex 2 with an empty page 3 becomes 3.
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }

                    pageIndex = page
                }

                // pageIndex stays unchanged, so after page 5 fails with pageIndex 4, the next
                // load-more retries page 5.
                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh()

                        // Only a failed first page shows the error view; a failed later page
                        // leaves the loaded rows in place.
                        showErrorView(error)
                    } else {

                        smartRefreshLayout.finishLoadMore()
                    }
                }
            })
    }
}
