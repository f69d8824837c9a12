/*
 * Drives the course-browsing screens end to end against the test server. Teachers and their
 * courses are made through the same API calls the app makes, then a personnel user logs in. The
 * course tab of MainActivity is clicked, pulled and scrolled while its adapters and the intents it
 * starts are checked. courseTab() must run before any step that reads main, because it launches
 * MainActivity and stores it there. pull() and row() stand in for fingers and layout passes: they
 * measure and lay out views by hand so list rows get bound and drag gestures reach the refresh
 * layouts.
 */
package com.gartelor.android.course

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gartelor.android.AppTest
import com.gartelor.android.R
import com.gartelor.android.activity.course.ImageTextCourseDetailActivity
import com.gartelor.android.activity.course.PlatformCourseDetailActivity
import com.gartelor.android.activity.course.SearchCourseActivity
import com.gartelor.android.activity.course.TeacherHomePageActivity
import com.gartelor.android.activity.course.VideoCourseDetailActivity
import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.activity.main.MoreCourseActivity
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.UserInfo
import com.gartelor.android.fragment.course.TeacherTabCourseFragment
import com.gartelor.android.fragment.course.TeacherTabLiveFragment
import com.gartelor.android.fragment.main.CourseListFragment
import com.gartelor.android.fragment.main.MainCourseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class CourseBrowseTest : AppTest() {

    @Test
    fun coursesTabListsNewestTeachersExperienceAndMoreByCategory() {
        // Type 2 opens the image-text detail, as openingACourseCardPicksItsDetailByKind shows; t
        // keeps the token used below to add a second course.
        val t = teacher("张老师", "电工入门图文" to 2)
        loginAs("personnel")
        val tab = courseTab()
        val courses = adapterOf<CourseInfoDTO>(tab.courseRecyclerView)
        // The list is newest first, so this teacher's only course sits at index 0, ahead of
        // courses the server already holds.
        assertEquals("电工入门图文", courses.data[0].courseTitle)
        assertEquals(listOf("张老师"), adapterOf<PersonDetailInfo>(tab.teacherRecyclerView).data.map { it.name })
        val experience = adapterOf<CourseInfoDTO>(tab.requireView().findViewById(R.id.experienceRecyclerView))
        // The experience grid comes from its own request after the tab appears, so it is polled
        // rather than read at once.
        waitFor("experience") { experience.data.isNotEmpty() }
        assertEquals(listOf("104"), experience.data.map { it.courseId })
        // Created after the tab loaded, so the list only shows it after the pull-to-refresh below;
        // the wait checks index 0 because this course is now the newest.
        api("POST", "api/teacher/course/create", mapOf("courseTitle" to "配电箱安装", "courseType" to 1), t.userToken)
        pull(tab.requireView().findViewById(R.id.smartRefreshLayout), 150f)
        waitFor("refreshed") { courses.data[0].courseTitle == "配电箱安装" }
        val categories = tab.requireView().findViewById<ViewGroup>(R.id.courseTabLayout)
        // Child 2 of the category strip; the assert after the click reads the list without any
        // wait.
        assertEquals("焊接技术", (categories.getChildAt(2) as TextView).text.toString())
        categories.getChildAt(2).performClick()
        assertEquals(listOf("102"), courses.data.map { it.courseId })

        tab.requireView().findViewById<View>(R.id.moreCourseBtn).performClick()
        // nextStartedActivity pops the intent the click started, and launch builds
        // MoreCourseActivity from it so its extras carry over.
        val more = launch(MoreCourseActivity::class.java, shadowOf(tab.requireActivity()).nextStartedActivity)
        val pager = more.findViewById<ViewPager>(R.id.viewPager)
        // The pager only has pages once the categories load, four of them here.
        waitFor("category pages") { pager.adapter?.count == 4 }
        val first = more.supportFragmentManager.fragments.filterIsInstance<CourseListFragment>()[0].requireView()
        val list = adapterOf<CourseInfoDTO>(first.findViewById(R.id.recyclerView))
        waitFor("first category") { list.data.isNotEmpty() }
        assertEquals(listOf("101"), list.data.map { it.courseId })
        // RadioGroup.check takes a view id, not a position, so this selects the button whose id is
        // 1.
        first.findViewById<RadioGroup>(R.id.tabRadioGroup).check(1)
        waitFor("sub-category 高压电工 is empty") { textOf(first).any { it.contains("暂无") } }

        // An experience page without data empties the grid.
        server.route("GET", "api/course/page") { null }
        // With the route above answering null there is nothing to poll for, so settle() drains the
        // pending work before the grid is checked.
        pull(tab.requireView().findViewById(R.id.smartRefreshLayout), 150f)
        settle()
        assertTrue(experience.data.isEmpty())
    }

    @Test
    fun searchingCoursesFiltersByTitleAndPages() {
        // Ten type 1 titles made last, so as the newest courses they fill the unfiltered first
        // page by themselves.
        teacher("赵老师", *(1..10).map { "焊工实操$it" to 1 }.toTypedArray())
        loginAs("personnel")
        courseTab().requireView().findViewById<View>(R.id.searchText).performClick()
        val search = launch(SearchCourseActivity::class.java, shadowOf(main).nextStartedActivity)
        val pager = search.findViewById<ViewPager>(R.id.viewPager)
        // The search screen has six tabs; only the first CourseListFragment's list is checked.
        waitFor("tabs") { pager.adapter?.count == 6 }
        val page = search.supportFragmentManager.fragments.filterIsInstance<CourseListFragment>()[0].requireView()
        val all = adapterOf<CourseInfoDTO>(page.findViewById(R.id.recyclerView))
        waitFor("all courses") { all.data.size == 10 }
        search.findViewById<EditText>(R.id.searchText).setText("焊")
        // Moves the main looper clock 400 ms, so delayed work posted by the text change runs
        // before polling starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // A size of 10 with every title matching means a full first page of matches.
        waitFor("search result") { all.data.size == 10 && all.data.all { it.courseTitle.contains("焊") } }
        // A negative dy drags upward after scrolling to the last row, which asks for the next
        // page; 11 rows means page two held one more match, the one checked at index 10.
        pull(page.findViewById(R.id.smartRefreshLayout), -150f)
        waitFor("second page") { all.data.size == 11 }
        assertEquals("焊条电弧焊入门", all.data[10].courseTitle)
    }

    @Test
    fun openingACourseCardPicksItsDetailByKind() {
        teacher("李老师", "安全用电图文" to 2, "电机维修视频" to 1)
        loginAs("personnel")
        val rv = courseTab().courseRecyclerView
        // Clicks rows 0 to 2 in turn, popping each started intent. Newest first, row 0 is the type
        // 1 course and row 1 the type 2 one, while row 2 is a course this test did not make and
        // opens the platform detail.
        val opened = (0..2).map { i ->
            row(rv, i).performClick()
            shadowOf(main).nextStartedActivity
        }
        assertEquals(listOf(VideoCourseDetailActivity::class.java.name, ImageTextCourseDetailActivity::class.java.name,
            PlatformCourseDetailActivity::class.java.name), opened.map { it.component!!.className })
        // Each intent carries the clicked card's courseId under the extra id.
        assertEquals(adapterOf<CourseInfoDTO>(rv).data.map { it.courseId }.take(3), opened.map { it.getStringExtra("id") })
    }

    @Test
    fun teacherHomePageShowsProfileCoursesAndLivesWithPaging() {
        // Eleven type 1 courses and one type 3 course; the type 3 one is what the live tab lists.
        val t = teacher("王老师", *(1..11).map { "课程$it" to 1 }.toTypedArray(), "直播课" to 3)
        loginAs("personnel")
        val tab = courseTab()
        row(tab.teacherRecyclerView, 0).performClick()
        val home = launch(TeacherHomePageActivity::class.java, shadowOf(main).nextStartedActivity)
        // The profile fills in from a request, so the name is polled; the school value comes from
        // teacher().
        waitFor("profile") { home.findViewById<TextView>(R.id.teacherNameText).text.toString() == "王老师" }
        assertEquals("电工学院", home.findViewById<TextView>(R.id.schoolNameText).text.toString())
        val courses = home.supportFragmentManager.fragments.filterIsInstance<TeacherTabCourseFragment>().single().list()
        val list = adapterOf<CourseInfoDTO>(courses)
        waitFor("first page") { list.data.size == 10 }
        // Row 9 is the last of the first page of 10. Laying it out binds it, and binding the end
        // of the list is what asks for the next page, bringing the total to 12.
        courses.scrollToPosition(9)
        row(courses, 9)
        waitFor("second page") { list.data.size == 12 }
        home.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(1).performClick()
        val lives = home.supportFragmentManager.fragments.filterIsInstance<TeacherTabLiveFragment>().single().list()
        waitFor("lives") { adapterOf<CourseInfoDTO>(lives).data.size == 1 }
        // The live course is stored with the creating teacher's userId as fromId.
        assertEquals(t.userId, server.db.find("courses", "courseTitle", "直播课")!!["fromId"].asString)

        // First pages without data leave both lists empty.
        server.route("GET", "api/course/page") { null }
        // Opened straight from an intent carrying the teacher id, just as a row click would open
        // it.
        val bare = launch(TeacherHomePageActivity::class.java, Intent(app, TeacherHomePageActivity::class.java).putExtra("id", t.userId))
        settle()
        // Tab 1 is the lives tab; clicking it creates TeacherTabLiveFragment, so both fragments
        // exist for the check below.
        bare.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(1).performClick()
        settle()
        val pages = listOf(TeacherTabCourseFragment::class.java, TeacherTabLiveFragment::class.java)
            .map { bare.supportFragmentManager.fragments.filterIsInstance(it).single().list() }
        assertEquals(listOf(0, 0), pages.map { adapterOf<CourseInfoDTO>(it).data.size })
    }

    @Test
    fun loggedOutUserIsAskedToLogInBeforeOpeningACourse() {
        // No loginAs here, so the user stays logged out.
        agree()
        val rv = courseTab().courseRecyclerView
        row(rv, 0).performClick()
        // textOf collects text under the decor view, where the prompt dialog's text is found.
        val dialogText = textOf(main.window.decorView)
        assertTrue(dialogText.contains("您还未登录，无法浏览内容"))
        // Finds the login button by its label and taps it.
        main.window.decorView.let { views(it, TextView::class.java).first { v -> v.text == "去登录" } }.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /**
     * Set by courseTab(); shadowOf(main) reads the intents started from the main screen, so every
     * test calls courseTab() first.
     */
    private lateinit var main: MainActivity

    /**
     * The first RecyclerView that views() finds under the fragment's view.
     */
    private fun androidx.fragment.app.Fragment.list() = views(requireView(), RecyclerView::class.java).first()

    /**
     * Tab child 1 is the course tab. Waiting for a non-empty course list also ensures the
     * fragment's view exists, so callers read it without further waits.
     */
    private fun courseTab(): MainCourseFragment {
        main = launch(MainActivity::class.java)
        main.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(1).performClick()
        val tab = main.supportFragmentManager.fragments.filterIsInstance<MainCourseFragment>().single()
        waitFor("course tab") { tab.view != null && adapterOf<CourseInfoDTO>(tab.courseRecyclerView).data.isNotEmpty() }
        return tab
    }

    /** A teacher with a profile and courses (title to courseType), created through the API as the teacher would. */
    private fun teacher(name: String, vararg courses: Pair<String, Int>): UserInfo {
        // Each call registers a fresh user, so several calls give distinct teachers; courses are
        // created in argument order, which makes the last one the newest.
        val t = register("teacher")
        // positionSchool is what the teacher home page shows as the school name.
        api("PUT", "api/teacher/modify", mapOf("name" to name, "positionSchool" to "电工学院", "introduction" to "二十年一线经验"), t.userToken)
        courses.forEach { (title, type) ->
            api("POST", "api/teacher/course/create", mapOf("courseTitle" to title, "courseType" to type, "courseSubTitle" to "简介",
                "videoUrl" to server.baseUrl + "files/v.mp4", "classContent" to "<p>正文</p>"), t.userToken)
        }
        return t
    }

    /** A finger drag of [dy] px on a pull layout: down refreshes, up (with its list scrolled to the end) loads more. */
    private fun pull(refresh: View, dy: Float) {
        // Measures and lays out the refresh layout at 320 by 470 px, so the touch coordinates
        // below fall inside it without a real screen.
        val size = { refresh.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY)); refresh.layout(0, 0, 320, 470) }
        size()
        // The scroll only takes effect once the list is laid out again, hence the second size().
        if (dy < 0) views(refresh, RecyclerView::class.java).first().let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        size()
        // All four events share one timestamp and start at y 235, mid-height. For dy 150 they go
        // 235, 310, 385 and lift at 385; for dy -150 they go 235, 160, 85 and lift at 85.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 2, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)
            .forEach { (action, d) -> refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, 235f + d, 0)) }
    }

    /**
     * Unchecked cast: a wrong T fails only when an element is used as T, not here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> adapterOf(rv: RecyclerView) = rv.adapter as BaseQuickAdapter<T, *>

    private fun row(rv: RecyclerView, pos: Int): View {
        // An exact 1080 by 6000 px pass binds every row that fits, so
        // findViewHolderForAdapterPosition returns a holder; a position outside that span gives
        // null and the !! throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 6000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }
}
