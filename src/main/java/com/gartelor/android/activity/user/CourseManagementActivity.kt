/*
 * Shows a course-management screen with two tabs, "视频" and "图文", each backed by a
 * CourseManagementFragment created with index 0 or 1 and paged in a ViewPager tied to the tab
 * strip through bindCommonTabLayout. The publish button opens CreateTeacherCourseActivity and
 * passes it the index of the page on screen.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import com.allen.library.SuperButton
import com.gartelor.android.R
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.SimpleCustomTabEntity
import com.gartelor.android.fragment.user.CourseManagementFragment
import com.gartelor.android.view.bindCommonTabLayout
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity

/**
 * <pre>
 *     desc   : 课程管理
 */
class CourseManagementActivity : BaseActivity() {

    private lateinit var tablayout: CommonTabLayout
    private lateinit var viewPager: androidx.viewpager.widget.ViewPager
    private lateinit var publishBtn:SuperButton

    override fun getLayoutId(): Int {
        return R.layout.activity_course_management
    }

    override fun initView(savedInstanceState: android.os.Bundle?) {
        setActivityTitle("课程管理")
        tablayout=findViewById(R.id.tablayout)
        viewPager=findViewById(R.id.viewPager)
        publishBtn=findViewById(R.id.publishBtn)

        // Tab order has to match the fragment list below, because tab position, page position and
        // fragment index are treated as the same number.
        val tabList= arrayListOf<CustomTabEntity>()
        tabList.add(SimpleCustomTabEntity("视频"))
        tabList.add(SimpleCustomTabEntity("图文"))
        tablayout.setTabData(tabList)

        val fragmentList= listOf(
            CourseManagementFragment.newInstance(0),
            CourseManagementFragment.newInstance(1)
        )

        val adapter= SimpleFragmentPagerAdapter(
            supportFragmentManager,
            fragmentList
        )
        viewPager.adapter=adapter
        viewPager.bindCommonTabLayout(tablayout)

        // currentItem is the page position, so it doubles as the course type: on the "图文" page it
        // passes 1, the same index given to that page's fragment.
        publishBtn.setOnClickListener {
            CreateTeacherCourseActivity.start(this,viewPager.currentItem)
        }
    }

    companion object{
        fun start(context: Context){
            context.startActivity(Intent(context,CourseManagementActivity::class.java))
        }
    }
}
