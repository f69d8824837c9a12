/*
 * Walks the home tab of the main screen as a signed-in seeker. It waits for the course, company,
 * job and resume sections to load from the server's existing rows, then switches their tabs and
 * checks the activity that each link, banner, menu entry and button starts. startedIntent and
 * started take the next recorded start request, so each check must follow its own click in the
 * same order. MainActivity is built with a controller, so a menu entry that restarts it can be fed
 * back through newIntent.
 */
package com.gartelor.android.main

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.gartelor.android.R
import com.gartelor.android.activity.course.PlatformCourseDetailActivity
import com.gartelor.android.activity.main.BrowserActivity
import com.gartelor.android.activity.main.CjrhActivity
import com.gartelor.android.activity.main.CompanyDetailActivity
import com.gartelor.android.activity.main.ExamCenterActivity
import com.gartelor.android.activity.main.LiveListActivity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.activity.main.NewsListActivity
import com.gartelor.android.activity.main.SearchActivity
import com.gartelor.android.activity.main.ZjghActivity
import com.gartelor.android.entity.CompanyInfoDTO
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.fragment.main.MainHomeFragment
import com.google.android.flexbox.FlexboxLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeTabTest : MainAppTest() {

    @Test
    fun homeShowsItsSectionsAndOpensItsLinks() {
        signIn("personnel")
        // Giving the first banner a link makes a banner click open the browser with that URL,
        // which is checked further down.
        server.db.table("banners")[0].addProperty("links", server.baseUrl + "files/banner.png")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get().page(MainHomeFragment::class.java)
        val courses = home.list(R.id.courseRecyclerView)
        val companies = home.list(R.id.companyRecyclerView)
        val jobs = home.list(R.id.jobRecyclerView)
        val resumes = home.list(R.id.resumeRecyclerView)
        // These counts come from the server's existing rows: three companies, three jobs and two
        // resumes.
        waitFor("home sections") {
            courses.items<Any>().isNotEmpty() && companies.items<Any>().size == 3 && jobs.items<Any>().size == 3 &&
                resumes.items<Any>().size == 2
        }
        val courseTabs = home.findViewById<FlexboxLayout>(R.id.courseTabLayout)
        assertEquals("最新课程", (courseTabs.getChildAt(0) as TextView).text)
        assertEquals("李娜", resumes.items<PersonDetailInfo>().first().name)
        assertEquals("电工技术", (courseTabs.getChildAt(1) as TextView).text)
        // The check right after this click has no wait, so the course filter must apply at once.
        courseTabs.getChildAt(1).performClick()
        assertEquals(listOf("低压电工作业基础"), courses.items<CourseInfoDTO>().map { it.courseTitle })
        courses.row(0).performClick()
        assertEquals("101", startedIntent(PlatformCourseDetailActivity::class.java).getStringExtra("id"))

        clickText(home.findViewById<LinearLayout>(R.id.jobTabLayout), "营销方向")
        waitFor("marketing positions") { jobs.items<PositionInfoDTO>().map { it.positionName } == listOf("电商运营专员") }
        clickText(home.findViewById<LinearLayout>(R.id.resumeTabLayout), "最近活跃")
        waitFor("recently active first") { resumes.items<PersonDetailInfo>().first().name == "张伟" }

        // The ids from before the click are kept, so the wait can detect any different set of
        // companies.
        val firstSet = companies.items<CompanyInfoDTO>().map { it.id }
        home.click(R.id.changeCompanyBtn)
        waitFor("another set") { companies.items<CompanyInfoDTO>().map { it.id } != firstSet }

        // The banner rows are in the first RecyclerView inside the banner view.
        val banner = views(home.findViewById(R.id.bannerView), RecyclerView::class.java).first()
        waitFor("banners") { banner.adapter!!.itemCount == 2 }
        banner.row(0).performClick()
        assertEquals(server.baseUrl + "files/banner.png", startedIntent(BrowserActivity::class.java).getStringExtra("url"))

        companies.row(0).performClick()
        assertEquals(companies.items<CompanyInfoDTO>()[0].id, startedIntent(CompanyDetailActivity::class.java).getStringExtra("id"))
        home.click(R.id.searchText)
        assertEquals(SearchActivity.HOME, startedIntent(SearchActivity::class.java).getIntExtra("type", -1))
        home.click(R.id.bottomBtn2)
        startedIntent(NewsListActivity::class.java)
        home.click(R.id.moreLiveBtn)
        startedIntent(LiveListActivity::class.java)
        val menu = home.list(R.id.menuRecyclerView)
        menu.row(2).performClick()
        startedIntent(ExamCenterActivity::class.java)
        menu.row(1).performClick()
        // The second menu entry asks for MainActivity again, and delivering that intent to the
        // running instance must switch the pager to page 2.
        controller.newIntent(startedIntent(MainActivity::class.java))
        assertEquals(2, controller.get().findViewById<ViewPager>(R.id.viewPager).currentItem)

        (home.findViewById<View>(R.id.planImage).parent as View).performClick()
        assertTrue(textOf(started(ZjghActivity::class.java).window.decorView).contains("职业规划"))
        home.click(R.id.bottomBtn1)
        val cjrh = started(CjrhActivity::class.java)
        assertTrue(textOf(cjrh.window.decorView).containsAll(listOf("产业学院", "三教改革", "实习就业")))
        cjrh.click(R.id.contactUsBtn)
        // The contact button opens the dialer with ACTION_DIAL, recorded on the application
        // shadow.
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).nextStartedActivity.action)
    }
}
