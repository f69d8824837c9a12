/*
 * Shows a paged, pull-to-refresh list of job positions that match a search text, optionally
 * narrowed by the saved job filters. initView wires the refresh layout and adapter, follows the
 * host activity's search stream and starts the first load. A new query, a job filter event or a
 * pull-down all go through onRefresh, which cancels requests tagged with this fragment and reloads
 * page 1. loadPage posts a JSON body and either replaces the list (page 1) or appends to it,
 * recording pageIndex so onLoadMore can ask for the following page.
 */
package com.gartelor.android.fragment.main

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.FilterActivity
import com.gartelor.android.activity.main.FilterActivity.Companion.FILTER_EDU
import com.gartelor.android.activity.main.FilterActivity.Companion.FILTER_EXPERIENCE
import com.gartelor.android.activity.main.FilterActivity.Companion.FILTER_SALARY
import com.gartelor.android.activity.main.FilterActivity.Companion.FILTER_SKILL
import com.gartelor.android.activity.main.FilterActivity.Companion.FILTER_WELFARE
import com.gartelor.android.adapter.main.MainJobAdapter
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.entity.Category
import com.gartelor.android.entity.CategoryInfo
import com.gartelor.android.entity.FilterChangeEvent
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.OnSearchListListener
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.PositionInfoDTO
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

class SearchPositionFragment : BaseLazyLoadFragment(), OnRefreshLoadMoreListener {

    private var categoryInfo: CategoryInfo<Category>? = null

    /**
     * 是否为招聘类型，为 true 时附加职位筛选条件
     */
    private var isRecruitType: Boolean = false


    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView


    companion object {
        fun newInstance(
            isRecruitType: Boolean
        ): SearchPositionFragment = SearchPositionFragment().apply {
            // The "isRecruitType" key must match the one setupArguments reads; this factory puts
            // no "category" entry, so categoryInfo stays null for fragments built here.
            setInflateLazy(true)
            val bundle = Bundle()
            bundle.putBoolean("isRecruitType", isRecruitType)
            arguments = bundle
        }
    }


    override fun initView(view: View) {
        this.recyclerView = view.findViewById(R.id.recyclerView)
        this.smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = MainJobAdapter()
        // The loading view covers the list until the first page-1 answer hides it or swaps in the
        // empty or error view.
        showLoadingView(smartRefreshLayout)
        val searchLiveData = (activity as? OnSearchListListener)?.getSearchLiveData()
        // Seeding searchText with the current value lets the first fetch below use a query that
        // already exists; later queries arrive through onNext.
        searchText = searchLiveData?.value
        searchLiveData?.apply {
            // The subscription ends when the view is destroyed; each emitted text replaces
            // searchText and restarts the list from page 1.
            observable?.compose(RxLifecycleEx.with(viewLifecycleOwner).bindOnDestroy())?.subscribe(object : Observer<String> {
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
        }
        fetchPageInfo()
    }

    /**
     * Pages hold 10 items, so page 3 asks for items 21 to 30; a null searchText is still sent
     * under "searchName".
     */
    private fun loadPage(page: Int) {
        val map =
            hashMapOf<String, Any?>("searchName" to searchText, "pageNo" to page, "pageSize" to 10)
        if (isRecruitType){
            // Only applies when filters exist: range filters send value2 and value3 as min and
            // max, list filters send value2List, and any other key adds nothing to the body.
            UserManager.filterJob()?.takeIf { it.isNullOrEmpty().not() }?.forEach { pair ->
                when (pair.key) {
                    FILTER_SALARY -> {
                        map["minSalary"] = pair.value2
                        map["maxSalary"] = pair.value3
                    }
                    FILTER_EXPERIENCE -> {
                        map["minExperience"] = pair.value2
                        map["maxExperience"] = pair.value3
                    }
                    FILTER_EDU -> {
                        map["educations"] = pair.value2List
                    }
                    FILTER_WELFARE -> {
                        map["welfares"] = pair.value2List
                    }
                    FILTER_SKILL->{
                        map["skillLabel"] = pair.value2List
                    }
                }
            }
        }
        // Tagging the request with this fragment is what lets onRefresh cancel it.
        OkGo.post<LzyResponse<PageInfo<PositionInfoDTO>>>(Constants.searchPosition)
            .upJsonParam(map).tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<PageInfo<PositionInfoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<PositionInfoDTO>>) {
                    val adapter: BaseQuickAdapter<PositionInfoDTO, BaseViewHolder>? = recyclerView.getQuickAdapter()
                    // Page 1 replaces the whole list; a null or empty list shows the empty view
                    // instead of keeping old rows.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh()
                        if (response.data != null && response.data.list.isNullOrEmpty()
                                .not()
                        ) {
                            adapter?.setNewData(response.data.list)
                            hideLoadingView()
                        } else {
                            showEmptyView()
                        }
                    } else {
                        // Later pages append; an empty answer marks the end so the layout stops
                        // offering load-more.
                        if (response.data != null && response.data.list.isNullOrEmpty()
                                .not()
                        ) {
                            adapter?.addData(response.data.list)
                            smartRefreshLayout.finishLoadMore()
                            pageIndex = page
                        } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                    // pageIndex becomes the requested page on every successful answer, including
                    // an empty later page.
                    pageIndex = page
                }

                // On failure pageIndex is left as it was, so the next load-more asks for the same
                // page again.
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

    override fun getLayoutId(): Int = R.layout.fragment_refresh_recyclerview
    /**
     * Number of the last page that came back successfully; starts and resets at 1.
     */
    private var pageIndex: Int = 1
    private var searchText : String? = null
    /**
     * Routing every reload through onRefresh gives all of them the same cancellation and reset to
     * page 1.
     */
    override fun fetchPageInfo() {
        onRefresh(smartRefreshLayout)
    }

    override fun isHaveEventBus(): Boolean {
        return true
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A page still in flight is cancelled, so an answer for an older query cannot
        // replace or extend this one.
        OkGo.getInstance().cancelTag(this)
        // The load-more spinner is closed because its request may have just been cancelled and
        // will never answer.
        smartRefreshLayout.finishLoadMore()
        pageIndex = 1
        loadPage(1)
    }

    /**
     * With pageIndex at 2, this requests page 3.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadPage(pageIndex + 1)
    }

    override fun setupArguments(args: Bundle?) {
        // A missing bundle or key leaves isRecruitType false; the safe cast yields null when
        // "category" holds some other type.
        this.categoryInfo = args?.getSerializable("category") as? CategoryInfo<Category>
        this.isRecruitType = args?.getBoolean("isRecruitType") ?: false
    }

    /**
     * Only events whose filterType is FilterActivity.JOB reload the list; the handler runs on the
     * main thread because the reload touches the refresh layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterChangeEvent(event: FilterChangeEvent) {
        if (event.filterType == FilterActivity.JOB) {
            fetchPageInfo()
        }
    }

}
