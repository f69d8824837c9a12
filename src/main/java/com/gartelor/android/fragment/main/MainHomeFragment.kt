/*
 * Builds and fills the app's home screen: a search and location bar, a menu grid, a banner
 * carousel, course tabs, a career-planning pager, and lists of companies, jobs, resumes and live
 * tabs. initView binds every view and adapter once, then builds the live tabs, starts a silent
 * location lookup and calls fetchPageInfo, which also runs on every pull-to-refresh. fetchPageInfo
 * merges two course requests into one tab row and sends separate requests for banners, companies,
 * jobs and resumes, each filling its own list when it returns. The four index fields track the
 * selected tab in each row, and -1 marks a load that fetchPageInfo triggered rather than a user
 * tap.
 */
package com.gartelor.android.fragment.main

import android.content.Intent
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.activity.main.BrowserActivity
import com.gartelor.android.activity.main.CjrhActivity
import com.gartelor.android.activity.main.LiveListActivity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.activity.main.NewsListActivity
import com.gartelor.android.activity.main.SearchActivity
import com.gartelor.android.activity.main.ZjghActivity
import com.gartelor.android.adapter.main.HomeBannerAdapter
import com.gartelor.android.adapter.main.HomeCompanyAdapter
import com.gartelor.android.adapter.main.HomeCourseAdapter
import com.gartelor.android.adapter.main.HomeMenuAdapter
import com.gartelor.android.adapter.main.HomeResumeAdapter
import com.gartelor.android.adapter.main.MainJobAdapter
import com.gartelor.android.adapter.main.SimpleViewPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.dialog.MenuInfo
import com.gartelor.android.entity.BannerInfo
import com.gartelor.android.entity.CategoryInfo
import com.gartelor.android.entity.CompanyInfoDTO
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.CoursePageInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.entity.SimpleCustomTabEntity
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.TheLocationManager
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.CommonKt.appendTabs
import com.gartelor.android.util.CommonKt.chooseCity
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.bindCommonTabLayout
import com.gartelor.android.view.getQuickAdapter
import com.gartelor.android.view.onClick
import com.gartelor.android.view.layout.dp
import com.flyco.tablayout.CommonTabLayout
import com.google.android.flexbox.FlexboxLayout
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.zhpan.bannerview.BannerViewPager

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

/**
 * Lazily loaded home fragment that handles pull-to-refresh and clicks on the location, "more" and
 * change-company buttons itself.
 */
class MainHomeFragment : BaseLazyLoadFragment(), OnRefreshListener, View.OnClickListener {

    /**
     * Filled in place and never replaced, because the banner view, its page-click handler and
     * every liveTab entry all read this same list object.
     */
    private val banners = ArrayList<BannerInfo>()
    /**
     * Maps each live tab title to its items. It is a HashMap, so the tab order on screen follows
     * hash order, not the order the entries were put in.
     */
    private val liveTab = HashMap<String, ArrayList<BannerInfo>>()
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var topPanel: LinearLayout
    private lateinit var changeCompanyBtn: View
    private lateinit var locationText: TextView
    private lateinit var searchText: TextView
    private lateinit var menuRecyclerView: RecyclerView
    private lateinit var bannerView: BannerViewPager<BannerInfo>

    private lateinit var moreCourseBtn: TextView
    private lateinit var courseTabLayout: FlexboxLayout
    private lateinit var courseRecyclerView: RecyclerView

    private lateinit var planingTabLayout: CommonTabLayout
    private lateinit var planningRecyclerView: ViewPager

    private lateinit var companyRecyclerView: RecyclerView

    private lateinit var moreJobBtn: TextView
    private lateinit var jobTabLayout: LinearLayout
    private lateinit var jobRecyclerView: RecyclerView

    private lateinit var resumeTabLayout: LinearLayout
    private lateinit var resumeRecyclerView: RecyclerView

    private lateinit var moreLiveBtn: TextView
    private lateinit var liveTabLayout: FlexboxLayout
    private lateinit var liveRecyclerView: RecyclerView

    /**
     * The selected tab in each row. -1 means fetchPageInfo has just reset it, so the next tab
     * callback counts as a programmatic load.
     */
    private var jobIndex = -1
    private var resumeIndex = -1
    private var courseTabIndex = -1
    private var liveTabIndex = -1
    /**
     * Set the first time the location-permission dialog is shown and never cleared, so the dialog
     * appears at most once per fragment instance.
     */
    private var isQueryLocation = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_home
    }

    /**
     * Everything here must run before fetchPageInfo, because its callbacks look up adapters
     * through getQuickAdapter on these RecyclerViews.
     */
    override fun initView(view: View) {

        // Pads the top bar by the status bar height so its content sits below the status bar.
        UIStatusBarHelper.setStatusBarPadding(view.findViewById<View>(R.id.topPanel))

        changeCompanyBtn = view.findViewById(R.id.changeCompanyBtn)
        changeCompanyBtn.setOnClickListener(this)

        resumeTabLayout = view.findViewById(R.id.resumeTabLayout)

        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        jobTabLayout = view.findViewById(R.id.jobTabLayout)
        locationText = view.findViewById(R.id.locationText)
        searchText = view.findViewById(R.id.searchText)
        menuRecyclerView = view.findViewById(R.id.menuRecyclerView)
        topPanel = view.findViewById(R.id.topPanel)
        bannerView = view.findViewById(R.id.bannerView)
        moreCourseBtn = view.findViewById(R.id.moreCourseBtn)
        moreCourseBtn.setOnClickListener(this)
        courseTabLayout = view.findViewById(R.id.courseTabLayout)
        courseRecyclerView = view.findViewById(R.id.courseRecyclerView)
        planingTabLayout = view.findViewById(R.id.planingTabLayout)
        planningRecyclerView = view.findViewById(R.id.planningRecyclerView)
        companyRecyclerView = view.findViewById(R.id.companyRecyclerView)
        moreJobBtn = view.findViewById(R.id.moreJobBtn)
        moreJobBtn.setOnClickListener(this)
        jobRecyclerView = view.findViewById(R.id.jobRecyclerView)
        resumeRecyclerView = view.findViewById(R.id.resumeRecyclerView)
        moreLiveBtn = view.findViewById(R.id.moreLiveBtn)
        moreLiveBtn.setOnClickListener(this)
        liveTabLayout = view.findViewById(R.id.liveTabLayout)
        liveRecyclerView = view.findViewById(R.id.liveRecyclerView)

        locationText.setOnClickListener(this)
        smartRefreshLayout.setOnRefreshListener(this)
        menuRecyclerView.layoutManager = GridLayoutManager(menuRecyclerView.context, 3)
        // Three columns, so menu items fill rows of three in the order that loadHomeMenu returns
        // them.
        menuRecyclerView.adapter = HomeMenuAdapter(MenuInfo.loadHomeMenu(menuRecyclerView.context))

        bannerView.setAdapter(HomeBannerAdapter())
        // Ties the banner to the fragment lifecycle. The list passed to create is still empty here
        // and is refilled later through refreshData.
        bannerView.setLifecycleRegistry(lifecycle)
        bannerView.create(banners)
        // The position indexes the shared banners list, so it stays valid only while the banner
        // view shows that same list.
        bannerView.setOnPageClickListener { _, position ->
            BrowserActivity.start(bannerView.context, banners[position].links)
        }

        courseRecyclerView.layoutManager = GridLayoutManager(courseRecyclerView.context, 2)
        courseRecyclerView.adapter = HomeCourseAdapter().apply {
            setEmptyView(R.layout.layout_status_layout_manager_empty_wrap, courseRecyclerView)
        }

        planingTabLayout.setTabData(
            arrayListOf(
                SimpleCustomTabEntity("技术方向"),
                SimpleCustomTabEntity("营销方向"),
                SimpleCustomTabEntity("管理方向"),
                SimpleCustomTabEntity("创业方向")
            )
        )

        // Builds one page per image, paired by order with the four planning tabs above. Each click
        // passes the image resource id to ZjghActivity.
        val views = ArrayList<View>(4)
        for (image in listOf(
            R.mipmap.ic_home_zygh_1,
            R.mipmap.ic_home_zygh_2,
            R.mipmap.ic_home_zygh_3,
            R.mipmap.ic_home_zygh_4
        )) {
            views.add(
                layoutInflater.inflate(R.layout.item_home_plan, null).apply {
                    this.findViewById<ImageView>(R.id.planImage).setImageResource(image)
                    setOnClickListener {
                        ZjghActivity.start(requireContext(), image)
                    }
                }
            )
        }

        planningRecyclerView.adapter = SimpleViewPagerAdapter(views)
        // With a limit equal to the page count (4), every page stays created, so switching tabs
        // never re-inflates a page.
        planningRecyclerView.offscreenPageLimit = views.size
        // Keeps the tab strip and the pager selection in step in both directions.
        planningRecyclerView.bindCommonTabLayout(planingTabLayout)

        companyRecyclerView.layoutManager = LinearLayoutManager(companyRecyclerView.context)
        companyRecyclerView.adapter = HomeCompanyAdapter().apply {
            setEmptyView(R.layout.layout_status_layout_manager_empty_wrap, companyRecyclerView)
        }

        jobRecyclerView.layoutManager = LinearLayoutManager(jobRecyclerView.context)
        jobRecyclerView.adapter = MainJobAdapter().apply {
            setEmptyView(R.layout.layout_status_layout_manager_empty_wrap, jobRecyclerView)
        }

        resumeRecyclerView.layoutManager = LinearLayoutManager(resumeRecyclerView.context)
        resumeRecyclerView.adapter = HomeResumeAdapter().apply {
            setEmptyView(R.layout.layout_status_layout_manager_empty_wrap, resumeRecyclerView)
        }

        liveRecyclerView.layoutManager = GridLayoutManager(liveRecyclerView.context, 2)
        liveRecyclerView.adapter = HomeCourseAdapter().apply {
            setEmptyView(R.layout.layout_status_layout_manager_empty_wrap, liveRecyclerView)
        }

        view.findViewById<View>(R.id.bottomBtn1).setOnClickListener {
            startActivity(Intent(context, CjrhActivity::class.java))
        }

        view.findViewById<View>(R.id.bottomBtn2).setOnClickListener {
            NewsListActivity.start(requireContext())
        }

        searchText.setOnClickListener {
            SearchActivity.start(requireContext(), SearchActivity.HOME)
        }

        // Builds the live tabs before any data arrives; they point at banners, which is still
        // empty at this moment.
        loadLiveData()

        // first=true only looks up the location when permission is already granted; it never asks
        // for permission at startup.
        startLocation(true)
        fetchPageInfo()
    }

    /**
     * On later resumes the resume list is redrawn from the data it already holds, with no new
     * request.
     */
    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)

        if (!first) {
            resumeRecyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Runs from initView and from onRefresh. Courses, banners, companies, jobs and resumes are
     * loaded in parallel, and nothing orders their callbacks.
     */
    override fun fetchPageInfo() {
        // Reset so the first tab callback from appendTabs below builds its request callback with
        // activity = null.
        jobIndex = -1
        courseTabIndex = -1
        resumeIndex = -1

        // Each source emits exactly one list and then completes, even on failure, so the zip below
        // always produces one result and completes.
        val newCourse = Observable.create<List<CourseInfoDTO>> {
            OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.coursePage)
                .params("pageNo", 1)
                .params("pageSize", 4)
                .params("courseFromIn", "1,3")
                .tag(this@MainHomeFragment)
                .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>(
                    activity = null
                ) {
                    override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {

                        // An empty or missing page becomes an empty list, never null, so the
                        // "newest courses" tab can still be built.
                        it.onNext(
                            if (response.data?.list?.isNotEmpty() == true) response.data!!.list else ArrayList()
                        )
                        it.onComplete()
                    }

                    override fun onCallError(error: String?) {
                        super.onCallError(error)

                        // Errors are turned into an empty list rather than passed to the emitter,
                        // so onError below never fires from these sources.
                        it.onNext(ArrayList())
                        it.onComplete()
                    }

                })
        }

        // Loads the course categories, each carrying its own course list in categoryData.
        val courseTab = Observable.create<List<CategoryInfo<CourseInfoDTO>>> {
            OkGo.get<LzyResponse<CoursePageInfoDTO>>(Constants.courseHome)
                .tag(this@MainHomeFragment)
                .execute(object : SimpleHttpCallback<LzyResponse<CoursePageInfoDTO>>() {
                    override fun onCallSuccess(response: LzyResponse<CoursePageInfoDTO>) {
                        it.onNext(
                            if (response.data?.courseListWithCategoryBo?.isNotEmpty() == true) response.data!!.courseListWithCategoryBo else ArrayList()
                        )
                        it.onComplete()
                    }

                    override fun onCallError(error: String?) {
                        super.onCallError(error)

                        it.onNext(ArrayList())
                        it.onComplete()
                    }
                })
        }

        // Puts a synthetic "newest" category with id "-1" in front of the server categories. For
        // example, 4 newest courses and 3 categories give 4 tabs, and tab 0 shows those 4 courses.
        Observable.zip(
            newCourse,
            courseTab,
            BiFunction<List<CourseInfoDTO>, List<CategoryInfo<CourseInfoDTO>>, ArrayList<CategoryInfo<CourseInfoDTO>>> { newCourses, categories ->
                val cateNew = CategoryInfo<CourseInfoDTO>("-1", "最新课程")
                // Copied into a new list so the tab keeps its own list, separate from the emitted
                // one.
                cateNew.categoryData = ArrayList<CourseInfoDTO>().apply {
                    addAll(newCourses)
                }
                arrayListOf(cateNew).apply {
                    addAll(categories)
                }
            })
            .subscribe(object : Observer<ArrayList<CategoryInfo<CourseInfoDTO>>> {
                // The Disposable is not kept, so this pipeline cannot be cancelled from here; only
                // the tagged OkGo requests inside it are tagged with the fragment.
                override fun onSubscribe(d: Disposable) {

                }

                // t is captured by the tab lambda, so tab index it maps straight to t[it] until
                // the next refresh builds new tabs.
                override fun onNext(t: ArrayList<CategoryInfo<CourseInfoDTO>>) {

                    // The lambda runs with the selected tab index, records it and swaps the course
                    // grid to that category's courses.
                    appendTabs(requireContext(), courseTabLayout, t) {
                        courseTabIndex = it
                        courseRecyclerView.getQuickAdapter<CourseInfoDTO>()
                            ?.setNewData(t[it].categoryData)
                    }
                }

                // This path and the banner success path both call finishRefresh. A failed banner
                // request does not, so only this path always ends the refresh.
                override fun onComplete() {
                    smartRefreshLayout.finishRefresh()
                }

                override fun onError(e: Throwable) {
                }

            })

        // The false argument is passed to SimpleHttpCallback's constructor; its meaning is defined
        // there.
        OkGo.get<LzyResponse<List<BannerInfo>>>(Constants.banners + 1)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<BannerInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<BannerInfo>>) {
                    // Cleared and refilled in place, so an empty or missing response leaves the
                    // banner and the live tabs with no items.
                    banners.clear()
                    if (response.data?.isNotEmpty() == true) {
                        banners.addAll(response.data!!)
                    }
                    // Needed because banners is changed in place; without it the carousel keeps
                    // showing the old pages.
                    bannerView.refreshData(banners)
                    smartRefreshLayout.finishRefresh()
                }
            })

        // The same call backs the change-company button, so that button just reloads the company
        // list.
        refreshCompany()

        // Tab 0 is a "newest" tab added in front of the configured directions, so tab i maps to
        // Constants.positionDirections[i - 1].
        arrayListOf("最新岗位").apply {
            addAll(Constants.positionDirections)
        }.let {
            // Tab 0 sends demands = null, with no filter. Tab i > 0 filters by its own title, e.g.
            // i = 2 sends [positionDirections[1]]. At most 3 jobs are requested.
            appendTabs(requireContext(), jobTabLayout, it) { i ->

                OkGo.post<LzyResponse<PageInfo<PositionInfoDTO>>>(Constants.positionList)
                    .upJsonParam(
                        mapOf(
                            "demands" to if (i == 0) null else listOf(it[i]),
                            "pageNo" to 1,
                            "pageSize" to 3
                        )
                    )
                    .tag(this)
                    .execute(
                        object :
                            SimpleHttpCallback<LzyResponse<PageInfo<PositionInfoDTO>>>(
                                activity = if (jobIndex == -1) null else activity as? BaseActivity
                            ) {
                            override fun onCallSuccess(response: LzyResponse<PageInfo<PositionInfoDTO>>) {
                                jobRecyclerView.getQuickAdapter<PositionInfoDTO>()
                                    ?.setNewData(response.data?.list)
                            }

                        }
                    )

                // Set only after the request is built, so the activity check above still sees -1
                // on the first load after a reset and the real previous index on taps.
                jobIndex = i
            }
        }

        // sortType is the tab index plus one: "最新简历" (newest) sends 1 and "最近活跃" (recently active)
        // sends 2, each asking for at most 3 resumes.
        appendTabs(requireContext(), resumeTabLayout, listOf("最新简历", "最近活跃")) {

            OkGo.post<LzyResponse<PageInfo<PersonDetailInfo>>>(Constants.resumeList)
                .upJsonParam(
                    mapOf(
                        "sortType" to it + 1,
                        "pageNo" to 1,
                        "pageSize" to 3
                    )
                )
                .tag(this)
                .execute(
                    object :
                        SimpleHttpCallback<LzyResponse<PageInfo<PersonDetailInfo>>>(
                            activity = if (resumeIndex == -1) null else activity as? BaseActivity
                        ) {
                        override fun onCallSuccess(response: LzyResponse<PageInfo<PersonDetailInfo>>) {
                            resumeRecyclerView.getQuickAdapter<PersonDetailInfo>()
                                ?.setNewData(response.data?.list)
                        }
                    }
                )

            // As with jobIndex, this is set after the callback is built, so only loads after the
            // first pass the hosting BaseActivity.
            resumeIndex = it
        }
    }

    /**
     * Replaces the company list with whatever the server returns; a null data value is passed on
     * unchanged to setNewData.
     */
    private fun refreshCompany() {
        OkGo.get<LzyResponse<List<CompanyInfoDTO>>>(Constants.companys)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<CompanyInfoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<CompanyInfoDTO>>) {
                    companyRecyclerView.getQuickAdapter<CompanyInfoDTO>()
                        ?.setNewData(response.data)
                }
            })
    }

    /**
     * Checks both coarse and fine location. When either is missing, first = true returns silently,
     * and first = false asks the user and starts locating only if they grant it.
     */
    private fun startLocation(first: Boolean) {
        if (!AndPermission.hasPermissions(
                this,
                Permission.ACCESS_COARSE_LOCATION,
                Permission.ACCESS_FINE_LOCATION
            )
        ) {
            // A denied request does nothing further; the location text keeps its current value.
            if (!first) {
                AndPermission.with(this)
                    .runtime()
                    .permission(
                        Permission.ACCESS_COARSE_LOCATION,
                        Permission.ACCESS_FINE_LOCATION
                    )
                    .onGranted {
                        startRealLocation()
                    }
                    .start()
            }
            // Stops here so that locating never starts without both permissions.
            return
        }
        startRealLocation()
    }

    /**
     * Each callback stores the fix in the shared location manager, where the click handler reads
     * it, and shows its city in the top bar.
     */
    private fun startRealLocation() {
        TheLocationManager.getInstance().start {
            TheLocationManager.getInstance().currentLocation = it
            locationText.text = it.city
        }
    }

    /**
     * Dispatches by view id; clicks from any other view do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.locationText -> {
                // The dialog shows only when permission is missing, no location has been stored
                // yet, and the dialog has not been shown before; in every other case the code goes
                // straight to the city picker below.
                if (!AndPermission.hasPermissions(
                        this,
                        Permission.ACCESS_COARSE_LOCATION,
                        Permission.ACCESS_FINE_LOCATION
                    ) && TheLocationManager.getInstance().currentLocation == null && !isQueryLocation
                ) {
                    // Set before showing the dialog, so tapping location again while it is open,
                    // or later, skips it.
                    isQueryLocation = true

                    ConfirmDialog.Builder(requireContext())
                        .title("还不知道您在哪里")
                        .content("开启定位权限后，${getString(R.string.app_name)}将为你精准服务")
                        .cancleText("手动选择成功")
                        .cancleClick {
                            // A picked entry with no city name, such as a whole province, shows
                            // the province name instead.
                            chooseCity(requireActivity()) {
                                locationText.text = if (it.cityName.isNullOrEmpty()) {
                                    it.provinceName
                                } else {
                                    it.cityName
                                }
                            }
                        }
                        .okText("快速开启定位")
                        .okClick {
                            startLocation(false)
                        }
                        .build()
                        .show()
                    // Skips the direct city picker below; the dialog's two buttons take over from
                    // here.
                    return
                }

                chooseCity(requireActivity()) {
                    locationText.text = if (it.cityName.isNullOrEmpty()) {
                        it.provinceName
                    } else {
                        it.cityName
                    }
                }
            }
            R.id.moreCourseBtn -> {
                MainActivity.showMainPage(requireContext(), 1)
            }
            R.id.moreJobBtn -> {
                MainActivity.showMainPage(requireContext(), 2)
            }
            R.id.moreLiveBtn -> {
                LiveListActivity.start(requireContext())
            }
            // Reloads only the company list; the rest of the page stays as it is.
            R.id.changeCompanyBtn -> refreshCompany()
        }
    }

    /**
     * Pull-to-refresh reloads the whole page through the same path used at startup.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        fetchPageInfo()
    }

    /**
     * Rebuilds the live tab row as plain TextViews. Only one tab at a time is selected and bold,
     * and liveTabIndex tracks which child that is.
     */
    private fun loadLiveData() {
        // All four keys point at the same banners list, so every tab shares the same items.
        liveTab["技术方向"] = banners
        liveTab["现场技术直播"] = banners
        liveTab["大赛现场直播"] = banners
        liveTab["峰会论坛直播"] = banners

        // Cleared first so that calling this again never adds duplicate tabs.
        liveTabLayout.removeAllViews()
        // Starts at 0 so that the performClick at the end selects child 0; its handler deselects
        // child 0 and then selects it again.
        liveTabIndex = 0

        // index matches the child position in liveTabLayout, because the children are added in the
        // same order the entries are iterated.
        for ((index, entry) in liveTab.entries.withIndex()) {
            liveTabLayout.addView(this.context?.let { TextView(it) }?.apply {
                // A new TextView has no layout params, so height falls back to 0 here and only the
                // width, WRAP_CONTENT, carries forward.
                setLayoutParams(
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        layoutParams?.height ?: 0
                    )
                )
                // Keeps the WRAP_CONTENT width from the step above and sets the height to
                // MATCH_PARENT.
                setLayoutParams(
                    ViewGroup.MarginLayoutParams(
                        layoutParams?.width ?: 0,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                // The current params are MarginLayoutParams, not LinearLayout params, so weight
                // falls back to 0. The result is WRAP_CONTENT by MATCH_PARENT, centred
                // horizontally.
                setLayoutParams(LinearLayout.LayoutParams(layoutParams.width, layoutParams.height).apply {
                    weight = (layoutParams as? LinearLayout.LayoutParams)?.weight ?: 0f
                    gravity = Gravity.CENTER_HORIZONTAL
                })
                setGravity(Gravity.CENTER_VERTICAL)
                setPadding(
                    6.dp,
                    paddingTop,
                    6.dp,
                    paddingBottom
                )
                setBackgroundResource(R.drawable.selector_main_tb_bg)
                setTextSize(12f)
                setTextColor(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.main_tab_text_color
                    )
                )
                text = entry.key
                setSingleLine(true)
                // Selection state drives the background and text color selectors set above, and
                // the bold typeface marks the active tab.
                onClick {
                    // Clears the previously selected tab first, so there is never more than one
                    // selected tab.
                    if (liveTabIndex != -1) {
                        (liveTabLayout.getChildAt(liveTabIndex) as TextView).apply {
                            isSelected = false
                            typeface = Typeface.DEFAULT
                        }
                    }

                    typeface = Typeface.DEFAULT_BOLD
                    isSelected = true
                    liveTabIndex = index
                }
            })
        }

        // Selects the first tab at the end of the build, so the row never starts with nothing
        // selected.
        liveTabLayout.getChildAt(liveTabIndex).performClick()
    }

}
