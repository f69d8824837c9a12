/*
 * Shows one teacher's profile: a collapsible header filled from a detail request, and a two-page
 * pager (courses, then live) driven by a row of plain child views acting as tabs. teacherId must
 * be set by setupArguments before initView, because both the fragments and the request URL read
 * it. Tab clicks and pager swipes go through the same click handler, which keeps the activated
 * child and the current page in step. Pulling to refresh only ends the refresh animation.
 */
package com.gartelor.android.activity.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.fragment.course.TeacherTabCourseFragment
import com.gartelor.android.fragment.course.TeacherTabLiveFragment
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.google.android.material.appbar.AppBarLayout
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlin.math.abs

class TeacherHomePageActivity : BaseActivity(), OnRefreshListener {

    private val layoutId = R.layout.activity_teacher_home_page

    private lateinit var toolbar: Toolbar
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var topBg: ImageView
    private lateinit var teacherImage: ImageView
    private lateinit var teacherNameText: TextView
    private lateinit var schoolNameText: TextView
    private lateinit var majorText: TextView
    private lateinit var teacherIntroText: TextView
    private lateinit var tabLayout: LinearLayout

    private lateinit var viewPager: ViewPager
    /**
     * Set from the "id" extra in setupArguments. The fragments built in initView receive whatever
     * value it holds when initView runs.
     */
    private var teacherId: String = ""
    /**
     * -1 means no tab has been activated yet; otherwise it holds the index of the activated child
     * of tabLayout.
     */
    private var tabPosition: Int = -1

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar = findViewById(R.id.toolbar)
        appBarLayout = findViewById(R.id.appBarLayout)
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        topBg = findViewById(R.id.topBg)
        teacherImage = findViewById(R.id.teacherImage)
        teacherNameText = findViewById(R.id.teacherNameText)
        schoolNameText = findViewById(R.id.schoolNameText)
        majorText = findViewById(R.id.majorText)
        teacherIntroText = findViewById(R.id.teacherIntroText)
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        smartRefreshLayout.setOnRefreshListener(this)
        // The order here fixes the page indexes, 0 for courses and 1 for live, and the tab click
        // handlers map child i to page i.
        val list = listOf<Fragment>(
            TeacherTabCourseFragment.newInstance(teacherId),
            TeacherTabLiveFragment.newInstance(teacherId)
        )
        viewPager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, list)
        // Fade in the toolbar background as the header collapses
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val alpha: Float = abs(verticalOffset * 1.0f) / appBarLayout.totalScrollRange
            toolbar.background.alpha = (alpha * 255).toInt()
        })
        val tabCount = tabLayout.childCount
        for (i in 0 until tabCount) {
            // Clears the activated flag on the previously selected child, marks this one, moves
            // the pager and records the index.
            tabLayout.getChildAt(i).setOnClickListener {
                if (tabPosition != -1) {
                    tabLayout.getChildAt(tabPosition).isActivated = false
                }
                it.isActivated = true
                // When this runs from onPageSelected, the pager is already on page i, so ViewPager
                // does not fire onPageSelected again and the loop ends.
                viewPager.setCurrentItem(i)
                tabPosition = i
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Swipes are routed through the tab's click handler so the highlighted child
                // follows the page.
                tabLayout.getChildAt(position).performClick()
            }
        })
        // Activates the first tab at start, which sets tabPosition to 0.
        tabLayout.getChildAt(0).performClick()
        fetchPageInfo()
    }

    private fun loadPageInfo(info: PersonDetailInfo) {
        Glide.with(teacherImage).load(info.avatar).into(teacherImage)
        teacherNameText.text = info.name
        schoolNameText.text = info.positionSchool
        majorText.text = info.professorMajor
        teacherIntroText.text = info.introduction
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<PersonDetailInfo>>(Constants.teacherDetail + teacherId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PersonDetailInfo>>(false) {
                override fun onCallSuccess(response: LzyResponse<PersonDetailInfo>) {
                    // A null data field leaves the header views as the layout defines them.
                    response.data?.let {
                        loadPageInfo(it)
                    }
                }

                override fun onCallError(error: String?) {
                    // Failure only reaches the base callback; no error view is shown on this
                    // screen.
                    super.onCallError(error)
                }
            })
    }

    override fun onStatusBarColor() {
        // Pads the toolbar by the status bar height before making the bar translucent, so the
        // header draws behind it while the toolbar content stays below it.
        UIStatusBarHelper.setStatusBarHeightWithPadding(toolbar)
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Ends the refresh at once without reloading anything.
        refreshLayout.finishRefresh()
    }

    override fun setupArguments(args: Bundle?) {
        // A missing bundle or extra leaves teacherId empty, so the request URL is then just
        // Constants.teacherDetail.
        teacherId = args?.getString("id") ?: ""
    }

    companion object {
        /**
         * The "id" extra put here is the one setupArguments reads.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, TeacherHomePageActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }

    }
}
