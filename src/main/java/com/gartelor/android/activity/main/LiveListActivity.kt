/*
 * Shows a screen with a banner carousel above a four-tab pager of list fragments, plus a search
 * box. initView binds the views and builds the banner and the pager, then makes the first banner
 * request. Each edit to the search box is posted into searchTextLiveData, which the activity hands
 * out through getSearchLiveData as an OnSearchListListener. fetchPageInfo runs both on first load
 * and on pull-to-refresh. It replaces the contents of the shared banners list, pushes that list to
 * the carousel and stops the refresh indicator.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.HomeBannerAdapter
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.BannerInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.OnSearchListListener
import com.gartelor.android.fragment.main.LiveListFragment
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.view.RxLiveData
import com.gartelor.android.view.textChange
import com.flyco.tablayout.SlidingTabLayout
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhpan.bannerview.BannerViewPager

class LiveListActivity : BaseActivity(), OnRefreshListener, OnSearchListListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    LiveListActivity::class.java
                )
            )
        }
    }

    /**
     * These lateinit views are assigned in initView, so reading any of them before that call
     * throws.
     */
    private lateinit var searchText: EditText
    private lateinit var courseTopPanel: LinearLayout
    private lateinit var bannerView: BannerViewPager<BannerInfo>
    private lateinit var tabLayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var smartRefreshLayout: SmartRefreshLayout

    private val layoutId = R.layout.activity_live_list
    /**
     * This same list instance is given to the carousel and read by the page-click listener by
     * position, so it is changed in place and never reassigned, keeping click positions matched to
     * the shown pages.
     */
    private val banners = arrayListOf<BannerInfo>()
    /**
     * Receives every search-box edit and is exposed to the tab fragments through
     * getSearchLiveData.
     */
    private val searchTextLiveData = RxLiveData<String>()

    override fun getLayoutId() = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        searchText = findViewById(R.id.searchText)
        courseTopPanel = findViewById(R.id.courseTopPanel)
        bannerView = findViewById(R.id.bannerView)
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        smartRefreshLayout.setOnRefreshListener(this)

        findViewById<View>(R.id.backBtn).setOnClickListener {
            finish()
        }
        bannerView.adapter = HomeBannerAdapter()
        // Registers the carousel with this activity's lifecycle.
        bannerView.setLifecycleRegistry(lifecycle)
        bannerView.create(banners)
        // The clicked position indexes the banners list, and that banner's appImg is opened in
        // BrowserActivity.
        bannerView.setOnPageClickListener { clickedView, position ->
            BrowserActivity.start(bannerView.context, banners[position].appImg)
        }

        // The size of this list sets both the number of fragments and the pager's offscreen limit.
        val tabTitles = listOf("全部", "销售方向", "销售方向1", "销售方向2")
        // Each fragment is created with its tab's index, so fragment 0 pairs with the first title,
        // and so on.
        viewPager.adapter = SimpleFragmentPagerAdapter(
            supportFragmentManager,
            tabTitles.mapIndexed { index, s ->
                LiveListFragment.newInstance(index)
            },
            tabTitles
        )
        tabLayout.setViewPager(viewPager)
        // With the limit equal to the tab count (4), every tab's fragment is kept alive once
        // created.
        viewPager.offscreenPageLimit = tabTitles.size

        searchText.textChange {
            searchTextLiveData.postData(it)
        }
        // Initial banner load, made once all views are wired.
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<List<BannerInfo>>>(Constants.banners + "3")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<BannerInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<BannerInfo>>) {
                    // Clearing first means that null or empty data leaves the carousel with no
                    // banners instead of stale ones.
                    banners.clear()
                    if (!response.data.isNullOrEmpty()) {
                        banners.addAll(response.data)
                    }
                    bannerView.refreshData(banners)
                    // The refresh indicator is stopped on success here and on error below, so it
                    // never stays spinning.
                    smartRefreshLayout.finishRefresh()
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    smartRefreshLayout.finishRefresh()
                }
            })
    }

    /**
     * Pull-to-refresh reloads only the banners, through the same path as the first load.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        fetchPageInfo()
    }

    override fun getSearchLiveData(): RxLiveData<String> {
        return searchTextLiveData
    }

    override fun onStatusBarColor() {
        // Pads the top panel by the status-bar height so its content sits below the translucent
        // status bar.
        UIStatusBarHelper.setStatusBarHeightWithPadding(courseTopPanel)
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }
}
