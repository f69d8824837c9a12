/*
 * Fills the main screen's recruit page with three sections loaded over HTTP: a banner carousel, up
 * to three job positions and up to three resumes picked by a sort tab. initView binds the views
 * and adapters once, and fetchPageInfo then sends all three requests. fetchPageInfo runs on every
 * fragment resume and on every pull-to-refresh. Each request is tagged with this fragment, and
 * each successful response replaces its section's data and ends the refresh indicator.
 */
package com.gartelor.android.fragment.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.activity.main.BrowserActivity
import com.gartelor.android.activity.main.SearchActivity
import com.gartelor.android.adapter.main.HomeBannerAdapter
import com.gartelor.android.adapter.main.HomeResumeAdapter
import com.gartelor.android.adapter.main.MainJobAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.entity.BannerInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.TabFlexBoxLayout
import com.gartelor.android.view.bindAdapter
import com.gartelor.android.view.getQuickAdapter
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhpan.bannerview.BannerViewPager

class MainRecruitFragment : BaseLazyLoadFragment(), OnRefreshListener {

    init {
        setInflateLazy(true)
    }

    private lateinit var jobRecyclerView: RecyclerView
    private lateinit var searchText: TextView
    private lateinit var bannerView: BannerViewPager<BannerInfo>
    private lateinit var seekerTabLayout: TabFlexBoxLayout
    private lateinit var seekerRecyclerView: RecyclerView
    /**
     * Internal rather than private, so other code in the same module can reach the refresh layout.
     */
    internal lateinit var smartRefreshLayout: SmartRefreshLayout

    /**
     * Backing list for the carousel, shared by the page click handler and the banner response. The
     * click handler indexes into it by page position, so it must hold the same items the carousel
     * shows.
     */
    private val banners = ArrayList<BannerInfo>()

    override fun initView(view: View) {
        jobRecyclerView = view.findViewById(R.id.jobRecyclerView)
        searchText = view.findViewById(R.id.searchText)
        bannerView = view.findViewById(R.id.bannerView)
        seekerTabLayout = view.findViewById(R.id.seekerTabLayout)
        seekerRecyclerView = view.findViewById(R.id.seekerRecyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        UIStatusBarHelper.setStatusBarPadding(view.findViewById(R.id.courseTopPanel))
        smartRefreshLayout.setOnRefreshListener(this)
        searchText.setOnClickListener {
            SearchActivity.start(requireContext(), SearchActivity.RECRUIT)
        }
        bannerView.setAdapter(HomeBannerAdapter())
        bannerView.setLifecycleRegistry(lifecycle)
        // The carousel starts from the still-empty list; the banner response fills it later.
        bannerView.create(banners)
        // Opens the clicked page's links field in BrowserActivity, looked up in banners by the
        // page position.
        bannerView.setOnPageClickListener { _, position -> BrowserActivity.start(bannerView.context, banners[position].links) }
        seekerRecyclerView.layoutManager = LinearLayoutManager(seekerRecyclerView.context)
        // The adapter bound here is fetched again in the resume callback via getQuickAdapter. If
        // none is found, the null-safe call skips the update.
        seekerRecyclerView.bindAdapter(HomeResumeAdapter())
        jobRecyclerView.layoutManager = LinearLayoutManager(jobRecyclerView.context)
        jobRecyclerView.bindAdapter(MainJobAdapter())
    }

    override fun getLayoutId(): Int = R.layout.fragment_main_recruit

    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)
        // Every resume, the first included, reloads all three sections, so coming back to this
        // page always shows fresh data.
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // The tab callback maps tab index to sortType index + 1, so the first tab requests
        // sortType 1 and the second sortType 2. Only the first three resumes are fetched. When
        // isFirst is true, no lifecycle owner is passed to the callback.
        seekerTabLayout.appendTabs(listOf("最新简历", "最近活跃")) { isFirst, index ->
            OkGo.post<LzyResponse<PageInfo<PersonDetailInfo>>>(Constants.resumeList)
                .upJsonParam(mapOf("sortType" to index + 1, "pageNo" to 1, "pageSize" to 3))
                .tag(this@MainRecruitFragment)
                .execute(object :
                    SimpleHttpCallback<LzyResponse<PageInfo<PersonDetailInfo>>>(
                        activity = if (isFirst) null else activity as? BaseActivity
                    ) {
                    override fun onCallSuccess(response: LzyResponse<PageInfo<PersonDetailInfo>>) {
                        // A null data or list is passed on to setNewData unchanged.
                        seekerRecyclerView.getQuickAdapter<PersonDetailInfo>()?.setNewData(response.data?.list)
                        smartRefreshLayout.finishRefresh()

                    }

                    override fun onCallError(error: String?) {
                        // Only this request overrides onCallError, so only a failed resume request
                        // also stops the refresh indicator.
                        super.onCallError(error)
                        smartRefreshLayout.finishRefresh()
                    }
                })
        }
        OkGo.post<LzyResponse<PageInfo<PositionInfoDTO>>>(Constants.positionList)
            .upJsonParam(mapOf("pageNo" to 1, "pageSize" to 3))
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<PageInfo<PositionInfoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<PositionInfoDTO>>) {
                    // All three callbacks call finishRefresh, so the indicator ends when the first
                    // of them arrives, while the others may still be loading.
                    jobRecyclerView.getQuickAdapter<PositionInfoDTO>()?.setNewData(response.data?.list)
                    smartRefreshLayout.finishRefresh()
                }
            })
        OkGo.get<LzyResponse<List<BannerInfo>>>(Constants.banners + 3)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<BannerInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<BannerInfo>>) {
                    // Clearing first means a null or empty response leaves the carousel with no
                    // pages rather than the old ones. For example, 4 old banners and an empty
                    // reply give 0 pages.
                    banners.clear()
                    response.data?.takeIf { it.isNotEmpty() }?.let {
                        banners.addAll(it)
                    }
                    // The same list instance is handed back, so the carousel and the click
                    // handler's lookups stay in step.
                    bannerView.refreshData(banners)
                    smartRefreshLayout.finishRefresh()
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh runs the same full reload as a resume.
        fetchPageInfo()
    }
}
