/*
 * Exercises the recruit tab, the search screen and the filter screen. Lists are read once they
 * have loaded, the typed search text narrows each tab's results, and saved filters flow through
 * UserManager back into the recruit search. The search screen hosts its pages in a ViewPager whose
 * SimpleFragmentPagerAdapter exposes its fragments. list() therefore selects a page and waits for
 * that fragment's view before reaching its RecyclerView. Filter choices are checked three ways:
 * the entries stored in UserManager, the results fetched again after saving or resetting, and the
 * checked state read back when the filter screen is reopened.
 */
package com.gartelor.android.main

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.FilterActivity
import com.gartelor.android.activity.main.SearchActivity
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.NewsInfo
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.entity.BannerInfo
import com.gartelor.android.fragment.main.MainRecruitFragment
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchFilterTest : MainAppTest() {

    /**
     * Opens the search screen in the given mode; HOME and RECRUIT are the modes used here.
     */
    private fun search(type: Int) = open(SearchActivity::class.java, "type" to type)

    /** Shows tab [page] of the search screen and returns its list once the page has been laid out. */
    private fun SearchActivity.list(page: Int): RecyclerView {
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = page
        // A fragment's view may not exist right after the page change, so the wait holds until its
        // list is present. After that, requireView does not throw for a missing view.
        val fragment = (pager.adapter as SimpleFragmentPagerAdapter).fragments[page]
        waitFor("page $page") { fragment.view?.findViewById<RecyclerView>(R.id.recyclerView) != null }
        return fragment.requireView().findViewById(R.id.recyclerView)
    }

    /**
     * Every CompoundButton found under the given group, which is how the filter's option buttons
     * are counted and clicked.
     */
    private fun Activity.options(id: Int) = views(findViewById(id), CompoundButton::class.java)

    @Test
    fun recruitTabShowsResumesPositionsAndBanners() {
        agree()
        val main = main()
        // Tab 2 is the recruit page.
        main.tab(2)
        val recruit = main.page(MainRecruitFragment::class.java)
        val seekers = recruit.list(R.id.seekerRecyclerView)
        val jobs = recruit.list(R.id.jobRecyclerView)
        val banner = recruit.findViewById<BannerViewPager<BannerInfo>>(R.id.bannerView)
        // The three lists load separately, so one wait covers 2 seekers, 3 jobs and 1 banner item.
        waitFor("recruit lists") { seekers.items<Any>().size == 2 && jobs.items<Any>().size == 3 && banner.adapter.itemCount == 1 }
        assertEquals(listOf("焊接技术员", "仓储主管", "电商运营专员"), jobs.items<PositionInfoDTO>().map { it.positionName })
        assertEquals("李娜", seekers.items<PersonDetailInfo>()[0].name)
        // Choosing the recently-active tab reorders the seekers, putting a different person first.
        clickText(recruit.findViewById(R.id.seekerTabLayout), "最近活跃")
        waitFor("recently active") { seekers.items<PersonDetailInfo>()[0].name == "张伟" }
        recruit.click(R.id.searchText)
        assertEquals(SearchActivity.RECRUIT, startedIntent(SearchActivity::class.java).getIntExtra("type", -1))
    }

    @Test
    fun homeSearchFindsCoursesPositionsTalentsAndNewsByTextPageByPage() {
        agree()
        // Twelve matching positions with distinct createdAt seconds are added so the results
        // exceed one page. The first page holds 10, and pulling up brings the total to 13: the 12
        // added plus the 1 existing match that is listed first.
        repeat(12) {
            server.db.table("positions").add(record("id" to "${700 + it}", "companyId" to "1", "positionName" to "电工学徒$it",
                "isShow" to true, "createdAt" to "2023-01-01 00:00:%02d".format(it)))
        }
        val search = search(SearchActivity.HOME)
        // The typed text applies to every page, which are then selected in turn, each with its
        // results waited on.
        type(search.findViewById(R.id.searchText), "电工")
        val courses = search.list(0)
        waitFor("courses") { courses.items<CourseInfoDTO>().map { it.courseTitle } == listOf("低压电工作业基础") }
        val positions = search.list(1)
        waitFor("first page of positions") { positions.items<Any>().size == 10 }
        assertEquals("自动化设备维修电工", positions.items<PositionInfoDTO>()[0].positionName)
        // The pull-up gesture is sent to the list's parent view, after which the next page is
        // appended.
        pullUp(positions.parent as View)
        waitFor("second page") { positions.items<Any>().size == 13 }
        assertTrue(positions.items<PositionInfoDTO>().all { it.positionName.contains("电工") })
        val talents = search.list(2)
        waitFor("talents") { talents.items<PersonDetailInfo>().map { it.name } == listOf("张伟") }
        // A second term is typed to give the news page its single match.
        type(search.findViewById(R.id.searchText), "招聘")
        val news = search.list(3)
        waitFor("news") { news.items<NewsInfo>().map { it.title } == listOf("春季校园招聘会本周六举行") }
    }

    @Test
    fun jobFilterIsSavedReadByTheRecruitSearchAndReset() {
        agree()
        val search = search(SearchActivity.RECRUIT)
        val positions = search.list(1)
        // Page 1 of the recruit search holds positions; unfiltered, it shows all 5.
        waitFor("all positions") { positions.items<Any>().size == 5 }
        val filterBtn = search.findViewById<View>(R.id.filterBtn)
        assertEquals(View.VISIBLE, filterBtn.visibility)
        filterBtn.performClick()
        val filter = started(FilterActivity::class.java)
        // The options arrive after loading, and the wait expects 6 welfare and 8 education
        // choices.
        waitFor("job filter options") { filter.options(R.id.welfareRadioGroup).size == 6 && filter.options(R.id.educationRadioGroup).size == 8 }
        filter.options(R.id.welfareRadioGroup).first { it.text == "带薪年假" }.performClick()
        filter.click(R.id.saveBtn)
        assertEquals("保存成功", lastToast())
        assertTrue(filter.isFinishing)
        // Saving stores the picked welfare option as the code list W03. The open search then
        // refetches with it, leaving a single position.
        assertEquals(listOf("W03"), UserManager.filterJob().first { it.key == FilterActivity.FILTER_WELFARE }.value2List)
        waitFor("filtered search") { positions.items<PositionInfoDTO>().map { it.positionName } == listOf("自动化设备维修电工") }

        filterBtn.performClick()
        val again = started(FilterActivity::class.java)
        // On reopening, the saved choice reads back as checked. Reset clears the checks and the
        // stored filter, and the search returns to 5.
        waitFor("saved choice read back") { again.options(R.id.welfareRadioGroup).any { it.isChecked && it.text == "带薪年假" } }
        again.click(R.id.resetBtn)
        assertFalse(again.options(R.id.welfareRadioGroup).any { it.isChecked })
        assertTrue(UserManager.filterJob().isEmpty())
        waitFor("unfiltered search") { positions.items<Any>().size == 5 }
    }

    @Test
    fun talentFilterLayoutLoadsItsOptionsSavesAndResets() {
        agree()
        // Back on the talent tab after the position tab, the recruit search still offers its filter.
        val search = search(SearchActivity.RECRUIT)
        // list() waits for each page's view, so both fragments exist before the filter button is
        // checked.
        search.list(1)
        search.list(0)
        val filterBtn = search.findViewById<View>(R.id.filterBtn)
        assertEquals(View.VISIBLE, filterBtn.visibility)
        filterBtn.performClick()
        val filter = started(FilterActivity::class.java)
        // The talent filter waits for its seek-status, skill and education groups to load; the
        // orientation group holds 3 options.
        waitFor("talent filter options") {
            filter.options(R.id.seekRadioGroup).size == 4 && filter.options(R.id.skillRadioGroup).size == 6 &&
                filter.options(R.id.educationRadioGroup).size == 8
        }
        assertEquals(3, filter.options(R.id.orientationRadioGroup).size)
        filter.options(R.id.seekRadioGroup).first { it.text == "离职-随时到岗" }.performClick()
        filter.options(R.id.skillRadioGroup).first { it.text == "焊工证" }.performClick()
        filter.click(R.id.saveBtn)
        assertEquals("保存成功", lastToast())
        val saved = UserManager.filterResume()
        // The seek status is stored as a single index value, 0 for the first option, while skills
        // are stored as a code list. The reopened screen must therefore show the first seek option
        // and the second skill option checked.
        assertEquals(0, saved.first { it.key == FilterActivity.FILTER_SEEK }.value)
        assertEquals(listOf("S02"), saved.first { it.key == FilterActivity.FILTER_SKILL }.value2List)

        // Here the filter screen is opened directly in RESUME mode instead of through the search.
        val again = open(FilterActivity::class.java, "type" to FilterActivity.RESUME)
        waitFor("saved choices read back") {
            again.options(R.id.seekRadioGroup)[0].isChecked && again.options(R.id.skillRadioGroup)[1].isChecked
        }
        again.click(R.id.resetBtn)
        assertTrue(UserManager.filterResume().isEmpty())
        assertFalse(again.options(R.id.skillRadioGroup).any { it.isChecked })
    }
}
