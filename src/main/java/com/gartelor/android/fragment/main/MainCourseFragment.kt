/*
 * Builds the course home screen: a search entry, a banner carousel, category tabs over a
 * two-column course grid, a two-column experience grid and a horizontal teacher strip. initView
 * binds views and adapters once, and every resume or pull-to-refresh calls fetchPageInfo to load
 * data. fetchPageInfo sends four requests tagged with this fragment. It zips the recommended
 * courses and the category home data into one tab list, fills the experience grid and the banners
 * on their own, and sets the teacher strip as a side effect of the category call.
 * SmartRefreshLayout's refresh is ended both after the zip completes and after the banners load.
 */
package com.gartelor.android.fragment.main

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.activity.course.SearchCourseActivity
import com.gartelor.android.activity.main.BrowserActivity
import com.gartelor.android.activity.main.MoreCourseActivity
import com.gartelor.android.adapter.main.CourseAdapter
import com.gartelor.android.adapter.main.CourseTeacherAdapter
import com.gartelor.android.adapter.main.HomeBannerAdapter
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.entity.BannerInfo
import com.gartelor.android.entity.CategoryInfo
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.CoursePageInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.view.bindAdapter
import com.gartelor.android.view.getQuickAdapter
import com.google.android.flexbox.FlexboxLayout
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhpan.bannerview.BannerViewPager

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MainCourseFragment : BaseLazyLoadFragment(), OnRefreshListener, View.OnClickListener {
    init {
        setInflateLazy(true)
    }

    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var searchText: TextView
    private lateinit var bannerView: BannerViewPager<BannerInfo>
    private lateinit var moreCourseBtn: TextView
    private lateinit var courseTabLayout: FlexboxLayout
    lateinit var courseRecyclerView: RecyclerView
    private lateinit var moreExperienceBtn: TextView
    private lateinit var experienceRecyclerView: RecyclerView
    lateinit var teacherRecyclerView: RecyclerView
    /**
     * Backing list for the banner, shared by the page-click listener and the banner callback, so a
     * click position indexes the same data the carousel shows.
     */
    private val banners: ArrayList<BannerInfo> = ArrayList()

    /**
     * Stays -1 until a tab callback fires, so -1 means no tab has been chosen since creation.
     */
    var courseTabIndex = -1

    override fun getLayoutId() = R.layout.fragment_main_course

    override fun initView(view: View) {
        // Pads the top panel by the status bar height.
        UIStatusBarHelper.setStatusBarPadding(view.findViewById(R.id.courseTopPanel))

        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        smartRefreshLayout.setOnRefreshListener(this)

        searchText = view.findViewById(R.id.searchText)

        bannerView = view.findViewById(R.id.bannerView)

        moreCourseBtn = view.findViewById(R.id.moreCourseBtn)
        moreCourseBtn.setOnClickListener(this)
        courseTabLayout = view.findViewById(R.id.courseTabLayout)
        courseRecyclerView = view.findViewById(R.id.courseRecyclerView)

        moreExperienceBtn = view.findViewById(R.id.moreExperienceBtn)
        moreExperienceBtn.setOnClickListener(this)
        experienceRecyclerView = view.findViewById(R.id.experienceRecyclerView)

        teacherRecyclerView = view.findViewById(R.id.teacherRecyclerView)

        searchText.setOnClickListener {
            SearchCourseActivity.start(requireContext())
        }

        bannerView.setAdapter(HomeBannerAdapter())
        // Links the banner to this fragment's lifecycle.
        bannerView.setLifecycleRegistry(lifecycle)
        // Created with the still-empty list; the banner callback in fetchPageInfo later fills the
        // list and calls refreshData.
        bannerView.create(banners)

        bannerView.setOnPageClickListener { _, position ->
            BrowserActivity.start(bannerView.context, banners[position].links)
        }

        // Course and experience grids both use two columns and the same adapter type, so both take
        // CourseInfoDTO lists.
        courseRecyclerView.layoutManager = GridLayoutManager(courseRecyclerView.context, 2)
        courseRecyclerView.bindAdapter(CourseAdapter())

        experienceRecyclerView.layoutManager = GridLayoutManager(experienceRecyclerView.context, 2)
        experienceRecyclerView.bindAdapter(CourseAdapter())

        teacherRecyclerView.layoutManager = LinearLayoutManager(
            teacherRecyclerView.context,
            RecyclerView.HORIZONTAL, false
        )
        teacherRecyclerView.bindAdapter(CourseTeacherAdapter())
    }

    /**
     * Refetches on every resume, not only the first, so returning to this screen reloads
     * everything.
     */
    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)
        fetchPageInfo()
    }

    /**
     * Only the two "more" buttons register this listener; any other id falls through with no
     * action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.moreCourseBtn -> MoreCourseActivity.start(
                requireContext(),
                MoreCourseActivity.EXCELLENT
            )
            R.id.moreExperienceBtn -> MoreCourseActivity.start(
                requireContext(),
                MoreCourseActivity.EXPERIENCE
            )
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        fetchPageInfo()
    }

    /**
     * 开始合并请求
     */
    override fun fetchPageInfo() {
        // Requests the first page of four courses with courseFromIn "1,3". Success and error both
        // emit exactly one list and then complete, so the zip below always gets a value. On error
        // the value is an empty list.
        val recommend =
            Observable.create<List<CourseInfoDTO>> { e ->
                OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.coursePage)
                    .params("pageNo", 1)
                    .params("pageSize", 4)
                    .params("courseFromIn", "1,3")
                    .tag(this@MainCourseFragment)
                    .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {
                            e.onNext(
                                if (response.data?.list.isNullOrEmpty()) ArrayList() else response.data.list
                            )
                            e.onComplete()
                        }

                        override fun onCallError(error: String?) {
                            super.onCallError(error)
                            e.onNext(ArrayList())
                            e.onComplete()
                        }
                    })
            }
        // Loads the category home data, whose categories become the tabs after the recommended
        // one.
        val categoryCourse = Observable.create<List<CategoryInfo<CourseInfoDTO>>> { e ->
            OkGo.get<LzyResponse<CoursePageInfoDTO>>(Constants.courseHome)
                .tag(this@MainCourseFragment)
                .execute(object : SimpleHttpCallback<LzyResponse<CoursePageInfoDTO>>() {
                    override fun onCallSuccess(response: LzyResponse<CoursePageInfoDTO>) {
                        // The teacher strip is filled here, before the zip runs, so it updates
                        // even though the zip only combines the course lists. The safe call skips
                        // this when no adapter is found.
                        teacherRecyclerView.getQuickAdapter<PersonDetailInfo>()
                            ?.setNewData(response.data?.teacherVoList)

                        e.onNext(
                            if (response.data?.courseListWithCategoryBo.isNullOrEmpty()) ArrayList() else response.data.courseListWithCategoryBo
                        )
                        e.onComplete()
                    }

                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        // Swallows the error as an empty category list so the tab row still gets
                        // the recommended tab.
                        e.onNext(ArrayList())
                        e.onComplete()
                    }
                })
        }
        // Each source emits once, so zip yields one combined list. For example, 4 recommended
        // courses and 3 categories give 4 tabs, with index 0 the synthetic "-1" category holding
        // those 4 courses.
        Observable.zip(
            recommend,
            categoryCourse
        ) { recommendCourses, categories ->
            val newestCategory = CategoryInfo<CourseInfoDTO>("-1", "最新课程")
            val categoryData = ArrayList<CourseInfoDTO>()
            // Copies the recommended courses into a new list owned by the synthetic category.
            categoryData.addAll(recommendCourses)
            newestCategory.categoryData = categoryData
            val tabs = arrayListOf(newestCategory)
            tabs.addAll(categories)
            tabs
        }.subscribe(object : Observer<ArrayList<CategoryInfo<CourseInfoDTO>>> {
            override fun onSubscribe(d: Disposable) {

            }

            // Ends the pull-to-refresh once the tab data is in. The banner callback also ends it,
            // whichever finishes first.
            override fun onComplete() {
                smartRefreshLayout.finishRefresh()
            }

            override fun onNext(t: ArrayList<CategoryInfo<CourseInfoDTO>>) {
                // The tab callback's index points into the combined list, so index 0 is the
                // synthetic recommended category. courseTabIndex keeps the last selected tab.
                CommonKt.appendTabs(requireContext(), courseTabLayout, t) {
                    courseTabIndex = it
                    // The lambda captures t, so a tab tap always reads the list from the fetch
                    // that built those tabs.
                    courseRecyclerView.getQuickAdapter<CourseInfoDTO>()
                        ?.setNewData(t[it].categoryData)
                }
            }

            override fun onError(e: Throwable) {
            }

        })

        // Loads six courses for firstCid 5 into the experience grid, separate from the zip, so its
        // result never delays the tabs.
        OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.coursePage)
            .params("firstCid", 5)
            .params("pageNo", 1)
            .params("pageSize", 6)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>() {
                override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {
                    experienceRecyclerView.getQuickAdapter<CourseInfoDTO>()
                        ?.setNewData(response.data?.list)
                }
            })

        // The endpoint is Constants.banners with "2" appended.
        OkGo.get<LzyResponse<List<BannerInfo>>>(Constants.banners + "2")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<BannerInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<BannerInfo>>) {
                    // Clears before adding, so a refresh replaces the banners rather than
                    // appending to them. An empty or null response leaves the carousel empty.
                    banners.clear()
                    if (!response.data.isNullOrEmpty()) banners.addAll(response.data)

                    // Must follow the list update so the carousel and the click listener's indexes
                    // stay aligned.
                    bannerView.refreshData(banners)
                    // 结束SmartRefresh
                    smartRefreshLayout.finishRefresh()
                }
            })
    }
}
