/*
 * Exercises the content screens reached from the main app: the paged news list, the exam centre
 * with its certificate lists and detail, the live list's banners and tabs, and the grouped school
 * picker that returns a result to the profile form. Data comes from the server's existing tables,
 * extended with rows built by record() or copied from existing rows. Pull gestures trigger the
 * reloads that bring those rows in. Results between activities are passed by hand with
 * receiveResult.
 */
package com.gartelor.android.main

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.gartelor.android.R
import com.gartelor.android.activity.login.FillInfoFirstStepActivity
import com.gartelor.android.activity.main.BrowserActivity
import com.gartelor.android.activity.main.CertificationDetailActivity
import com.gartelor.android.activity.main.EnterpriseCertificationActivity
import com.gartelor.android.activity.main.ExamCenterActivity
import com.gartelor.android.activity.main.LiveListActivity
import com.gartelor.android.activity.main.NewsListActivity
import com.gartelor.android.activity.main.SchoolListActivity
import com.gartelor.android.activity.user.SeekerCapabilitySpaceActivity
import com.gartelor.android.activity.user.StudyCourseActivity
import com.gartelor.android.entity.BannerInfo
import com.gartelor.android.entity.CertificationInfoDTO
import com.gartelor.android.entity.NewsInfo
import com.gartelor.android.entity.PinYinSectionEntity
import com.gartelor.android.entity.SchoolInfo
import com.gartelor.android.entity.UserRole
import com.zaaach.citypicker.view.SideIndexBar
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class MainContentTest : MainAppTest() {

    @Test
    fun newsListPagesAndOpensAnItemInTheBrowser() {
        agree()
        // With the existing rows this makes twelve news items: the first page holds ten, and
        // pulling up loads the last two.
        repeat(9) {
            server.db.table("news").add(record("id" to "${90 + it}", "isDel" to 0, "title" to "资讯$it",
                "releaseAt" to "2023-01-0${it + 1} 08:00:00", "content" to "<p>正文$it</p>"))
        }
        val news = launch(NewsListActivity::class.java)
        val list = news.list(R.id.recyclerView)
        waitFor("first page") { list.items<Any>().size == 10 }
        // An existing item comes first, and the added 资讯0 ends up last at index 11, the row opened
        // below.
        assertEquals("数控技术专业实训基地建成投用", list.items<NewsInfo>()[0].title)
        pullUp(list.parent as View)
        waitFor("second page") { list.items<Any>().size == 12 }
        list.row(11).performClick()
        val browser = started(BrowserActivity::class.java)
        val web = views(browser.window.decorView, WebView::class.java).first()
        // News is shown by loading HTML with a base URL, so the check reads the data the WebView
        // shadow recorded.
        waitFor("news content") { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("<p>正文0</p>") == true }
        assertTrue(textOf(browser.window.decorView).contains("资讯0"))
    }

    @Test
    fun examCentreListsByTypeSearchesOpensADetailAndTheSeekerEntries() {
        signIn("personnel")
        // This link is expected back from the consulting button of the certificate detail opened
        // later.
        server.db.find("exams", "id", "2")!!.addProperty("links", server.baseUrl + "files/company.png")
        val centre = launch(ExamCenterActivity::class.java)
        waitFor("previews") { centre.list(R.id.companyCerRecyclerView).items<Any>().size == 2 &&
            centre.list(R.id.qualificationsCerRecyclerView).items<CertificationInfoDTO>().map { it.title } == listOf("中小学教师资格证") &&
            centre.list(R.id.skillCerRecyclerView).items<CertificationInfoDTO>().map { it.title } == listOf("低压电工作业证") }
        centre.click(R.id.moreCompanyCerBtn)
        val all = started(EnterpriseCertificationActivity::class.java)
        val list = all.list(R.id.recyclerView)
        waitFor("company certificates") { list.items<Any>().size == 2 }
        // A copy of exam 1 with a new id and title adds a third company certificate, which only
        // shows after the pull-down refresh.
        server.db.table("exams").add(server.db.find("exams", "id", "1")!!.deepCopy().apply { addProperty("id", "90"); addProperty("title", "新认证") })
        pullDown(list.parent as View)
        waitFor("refreshed") { list.items<Any>().size == 3 }
        // type() advances the looper 400 ms, so the search field's debounce fires.
        type(all.findViewById(R.id.searchText), "PLC")
        waitFor("searched") { list.items<CertificationInfoDTO>().map { it.title } == listOf("西门子PLC编程认证") }
        list.row(0).performClick()
        val detail = started(CertificationDetailActivity::class.java)
        waitFor("detail") { detail.text(R.id.certificateNameText) == "西门子PLC编程认证" }
        detail.click(R.id.consultingBtn)
        assertEquals(server.baseUrl + "files/company.png", startedIntent(BrowserActivity::class.java).getStringExtra("url"))

        centre.click(R.id.studyDurationBtn)
        // Types 1 and 2 tell the study-duration and theory-test entries apart, since both open
        // StudyCourseActivity.
        assertEquals(1, startedIntent(StudyCourseActivity::class.java).getIntExtra("type", 0))
        centre.click(R.id.theoryTestBtn)
        assertEquals(2, startedIntent(StudyCourseActivity::class.java).getIntExtra("type", 0))
        centre.click(R.id.skillTestBtn)
        startedIntent(SeekerCapabilitySpaceActivity::class.java)

        // An answer without data leaves the previews empty.
        server.route("GET", "api/exam") { null }
        val empty = launch(ExamCenterActivity::class.java)
        // With no data to wait for, the test runs pending work once and then reads the list.
        settle()
        assertEquals(0, empty.list(R.id.skillCerRecyclerView).items<Any>().size)
    }

    @Test
    fun liveListShowsItsBannersAndTabs() {
        agree()
        val live = launch(LiveListActivity::class.java)
        val banner = live.findViewById<BannerViewPager<BannerInfo>>(R.id.bannerView)
        waitFor("banners") { banner.adapter.itemCount == 1 }
        // The row is added before the pull-down, so the banner count going from one to two shows
        // that refreshing reloads banners.
        server.db.table("banners").add(record("id" to "93", "type" to 3, "appImg" to server.baseUrl + "files/banner.png", "links" to ""))
        pullDown(live.findViewById(R.id.smartRefreshLayout))
        waitFor("refreshed banners") { banner.adapter.itemCount == 2 }
        assertTrue(textOf(live.findViewById(R.id.tabLayout)).containsAll(listOf("全部", "销售方向", "销售方向1", "销售方向2")))
        // Four pages, one for each tab label checked above.
        assertEquals(4, live.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }

    @Test
    fun schoolPickedFromTheGroupedListReturnsToTheCallingScreen() {
        signIn("personnel")
        val caller = open(FillInfoFirstStepActivity::class.java, "type" to UserRole.Seeker.value)
        caller.click(R.id.userSchoolBtn)
        shadowOf(Looper.getMainLooper()).idle()
        val request = startedIntent(SchoolListActivity::class.java)
        val schools = launch(SchoolListActivity::class.java, request)
        val list = schools.list(R.id.recyclerview)
        // Sixteen items are eight letter headers plus eight schools.
        waitFor("schools") { list.items<Any>().size == 16 }
        val sections = list.items<PinYinSectionEntity<SchoolInfo>>()
        assertEquals(listOf("B", "G", "J", "N", "S", "T", "W", "Z"), sections.filter { it.isHeader }.map { it.header })
        // Each header is followed by its schools, so the item after the S header is the first S
        // school.
        assertEquals("深圳职业技术学院", sections[sections.indexOfFirst { it.header == "S" } + 1].t.name)

        val bar = schools.findViewById<SideIndexBar>(R.id.indexBar)
        // The bar needs a real size before touches map to letters: with 100 px per slot, y = 100 *
        // 19 + 50 = 1950 is the middle of slot 19, which must be T.
        bar.size(60, 2700)
        // A short list height means the T header has to be scrolled into view.
        list.size(1080, 400)
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30f, 100f * 19 + 50, 0))
        assertEquals("T", schools.text(R.id.cp_overlay))
        // Two seconds of looper time let the pending scroll and overlay work run before the range
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        list.size(1080, 400)
        val shown = (list.layoutManager as LinearLayoutManager).let { it.findFirstVisibleItemPosition()..it.findLastVisibleItemPosition() }
        // shown.first > 0 shows the list left the top, and the T header must be within the visible
        // range.
        assertTrue(shown.first > 0 && sections.indexOfFirst { it.header == "T" } in shown)

        schools.findViewById<EditText>(R.id.searchText).setText("深圳")
        schools.click(R.id.searchBtn)
        waitFor("filtered") { list.items<PinYinSectionEntity<SchoolInfo>>().mapNotNull { it.t?.name } == listOf("深圳职业技术学院") }
        // In the filtered list, row 0 is the S header and row 1 is the school under it.
        list.row(1).performClick()
        assertTrue(schools.isFinishing)
        // Replaying the picker's result into the caller is what fills the school field.
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, shadowOf(schools).resultIntent)
        assertEquals("深圳职业技术学院", caller.text(R.id.userSchoolText))
    }
}
