/*
 * Exercises the platform course detail screen for course 101 one tab at a time: intro at index 0,
 * study at 1, theory test at 2 and skill test at 3. Each page() call launches a fresh
 * PlatformCourseDetailActivity and keeps it in detail, which later steps use for started intents,
 * its window and chapterData. Actions go through real views and adapters, and results are checked
 * both on screen and in the server's tables. The study test swaps in a hand-moved Rx clock and
 * must reset it before moving on to the growth path screens.
 */
package com.gartelor.android.course

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.AppTest
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.course.PlatformCourseDetailActivity
import com.gartelor.android.activity.main.PositionDetailActivity
import com.gartelor.android.activity.user.GrowthPathActivity
import com.gartelor.android.activity.user.StudyCourseActivity
import com.gartelor.android.adapter.course.CourseStudyThirdAdapter
import com.gartelor.android.dialog.ExamFullDialog
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.TagInfo
import com.gartelor.android.fragment.course.CourseBriefInfoFragment
import com.gartelor.android.fragment.course.CourseSkillTestFragment
import com.gartelor.android.fragment.course.CourseStudyFragment
import com.gartelor.android.fragment.course.CourseTheoryTestFragment
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

class PlatformCourseTest : AppTest() {
    /**
     * Reassigned by every page() call, so it always refers to the most recently launched detail
     * activity.
     */
    private lateinit var detail: PlatformCourseDetailActivity

    @Test
    fun studyingAChapterVideoRecordsProgressShownInTheGrowthPath() {
        // Every prepared media reports a 60 000 ms duration and no preparation delay, so the
        // player gets ready without a real file.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // The study timer ticks on this clock, moved by hand.
        val ticks = TestScheduler()
        // Installed before page() so the study timer is created on this scheduler; nothing fires
        // until triggerActions or advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        val me = loginAs("personnel")
        val study = page(1, CourseStudyFragment::class.java)
        val chapters = views(study, RecyclerView::class.java).last()
        // Course 101's tree has two chapters; the chapter list is the last RecyclerView under the
        // tab.
        waitFor("chapters") { (chapters.adapter as BaseQuickAdapter<*, *>).data.size == 2 }
        // Taps the first shown lesson row, then the first shown play button, before the video list
        // is looked up.
        click(chapters, R.id.thirdItemLayout)
        click(chapters, R.id.playVideoBtn)
        layout(chapters)
        // The nested lesson list and its holder for position 0 are kept so they can be rebound
        // later.
        val thirds = views(chapters, RecyclerView::class.java).first { it.adapter is CourseStudyThirdAdapter }
        val lesson = thirds.findViewHolderForAdapterPosition(0) as BaseViewHolder
        // Only a shown videoRecyclerView counts, since hidden ones can exist in other rows;
        // tapping its first child starts that lesson's video.
        views(chapters, RecyclerView::class.java).first { it.id == R.id.videoRecyclerView && it.isShown }.getChildAt(0).performClick()
        // triggerActions runs whatever is already due on each poll; the record wanted is for class
        // 301 and this user.
        waitFor("study record") { ticks.triggerActions(); server.db.table("studyRecords").any { it["userId"].asString == me.userId && it["classId"].asString == "301" } }
        // Only the record at the start is a first record, not those every 30 s after it.
        val sent = mutableListOf<String>()
        // From here the route only records classId/firstFlag pairs and answers true.
        server.route("POST", "api/course/study-record") { sent.add(it.param("classId") + "/" + it.param("firstFlag")); true }
        // 60 s of clock at one record per 30 s gives two records, both with firstFlag 0.
        ticks.advanceTimeBy(60, TimeUnit.SECONDS)
        waitFor("records at 30 and 60 s") { sent.size == 2 }
        assertEquals(listOf("301/0", "301/0"), sent)
        // The lesson row bound again to the next lesson, 1.2, plays that lesson's video.
        views(chapters, View::class.java).filter { it.id == R.id.thirdItemLayout && it.isShown }[1].performClick()
        click(chapters, R.id.playVideoBtn)
        (thirds.adapter as CourseStudyThirdAdapter).onBindViewHolder(lesson, 1)
        // After the rebind to position 1, the kept holder's video list belongs to lesson 1.2,
        // class 303.
        lesson.getView<RecyclerView>(R.id.videoRecyclerView).apply { layout(this) }.getChildAt(0).performClick()
        // One more 30 s tick gives the third record, now for class 303.
        ticks.advanceTimeBy(30, TimeUnit.SECONDS)
        waitFor("record of 1.2") { sent.size == 3 }
        assertEquals("303/0", sent[2])
        // Restores the default schedulers before other screens start their timers.
        RxJavaPlugins.reset()

        val growth = launch(GrowthPathActivity::class.java)
        growth.findViewById<View>(R.id.studyingCourseBtn).performClick()
        val studying = launch(StudyCourseActivity::class.java, shadowOf(growth).nextStartedActivity)
        val list = views(studying.window.decorView, RecyclerView::class.java).first().adapter as BaseQuickAdapter<*, *>
        waitFor("studying list") { list.data.isNotEmpty() }
        val course = list.data[0] as CourseInfoDTO
        // The in-progress list shows course 101 at the percent the server reports after the
        // records above.
        assertEquals("101" to 20, course.courseId to course.studyPercent)
    }

    @Test
    fun introLikesCollectsSharesAndLinksCertificatesAndPositions() {
        val me = loginAs("personnel")
        // Every profile field set to 1 is enough for approvalSuccess() to turn true once the
        // approval info is refreshed.
        val fields = listOf("name", "sex", "birthday", "idCard", "education", "schoolId", "major", "nativePlace", "email", "addressCodeName", "address")
        api("PUT", "api/seeker/modify", fields.associateWith { "1" }, me.userToken)
        UserManager.refreshApprovalInfo()
        waitFor("profile complete") { UserManager.approvalSuccess() }
        val intro = page(0, CourseBriefInfoFragment::class.java)
        val like = intro.findViewById<TextView>(R.id.likeBtn)
        val collect = intro.findViewById<TextView>(R.id.collectBtn)
        waitFor("intro") { intro.findViewById<TextView>(R.id.courseTitleText).text.toString() == "低压电工作业基础" }
        // The home page link stays hidden on this platform course.
        assertEquals(View.GONE, intro.findViewById<View>(R.id.homePageText).visibility)
        like.performClick()
        // The like count goes from 36 to 37 and back to 36, and the second click removes the
        // courseLikes row.
        waitFor("liked") { like.text.toString() == "37" }
        assertEquals(1, server.db.table("courseLikes").count { it["userId"].asString == me.userId })
        like.performClick()
        waitFor("unliked") { like.text.toString() == "36" }
        assertTrue(server.db.table("courseLikes").isEmpty())
        collect.performClick()
        // Collect works the same way on a 0 to 1 count, and its collection row points at course
        // 101.
        waitFor("collected") { collect.text.toString() == "1" }
        assertEquals("101", server.db.table("collections").single()["relationId"].asString)
        collect.performClick()
        waitFor("uncollected") { collect.text.toString() == "0" }
        assertTrue(server.db.table("collections").isEmpty())

        intro.findViewById<View>(R.id.shareBtn).performClick()
        // Sharing starts a system chooser and also raises the course's shareCount on the server to
        // 9.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).nextStartedActivity.action)
        waitFor("share counted") { server.db.find("courses", "courseId", "101")!!["shareCount"].asInt == 9 }

        // Each list holds one tag for course 101 once loaded.
        val certificates = intro.findViewById<RecyclerView>(R.id.relevantCertificatesRecyclerView).adapter as BaseQuickAdapter<TagInfo, *>
        val positions = intro.findViewById<RecyclerView>(R.id.relevantPostsRecyclerView)
        waitFor("certificates and positions") { certificates.data.isNotEmpty() && (positions.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        assertEquals(listOf("低压电工作业证·去考证"), certificates.data.map { it.content })
        assertEquals(listOf("自动化设备维修电工"), (positions.adapter as BaseQuickAdapter<TagInfo, *>).data.map { it.content })
        layout(positions)
        // Tapping the position row opens PositionDetailActivity with that position's id, 2.
        positions.getChildAt(0).performClick()
        val opened = shadowOf(detail).nextStartedActivity
        assertEquals(PositionDetailActivity::class.java.name to "2", opened.component!!.className to opened.getStringExtra("id"))
    }

    @Test
    fun chapterTheoryTestScoresReviewsAndRetakes() {
        val me = loginAs("personnel")
        // theory() returns only once question 1 is on screen.
        val test = theory()
        // Option 1 on the two single-choice questions, then options 0 and 2 on the multi-choice
        // third.
        choose(test, 1)
        test.findViewById<View>(R.id.nextQuestionBtn).performClick()
        choose(test, 1)
        test.findViewById<View>(R.id.nextQuestionBtn).performClick()
        assertEquals("多选", text(test, R.id.questionTypeText))
        choose(test, 0, 2)
        test.findViewById<View>(R.id.submitBtn).performClick()
        waitFor("result card") { test.findViewById<View>(R.id.theoryFinishLayout).isShown }
        // These answers score 30, and an ExamFullDialog view is placed in the detail window after
        // submitting.
        assertEquals("30", text(test, R.id.scoreText))
        assertTrue(views(detail.window.decorView, ExamFullDialog::class.java).isNotEmpty())
        val done = server.db.table("exercises").single { it["userId"].asString == me.userId }
        // Submitting leaves this user's exercise row in state 2 with score 30; the next test shows
        // an unsubmitted attempt stays in state 1.
        assertEquals("2" to "30", done["state"].asString to done["score"].asString)

        val grid = test.findViewById<RecyclerView>(R.id.resultRecyclerView)
        layout(grid)
        // Tapping card cell 1 reviews question 2, shown as 2/3, with back-to-card offered instead
        // of submit.
        grid.getChildAt(1).performClick()
        assertEquals("电阻为10欧，两端电压为220伏时，电流为？" to "2/3", text(test, R.id.questionTitleText) to text(test, R.id.questionNumberIndexText))
        assertTrue(test.findViewById<View>(R.id.backCardBtn).isShown)
        assertFalse(test.findViewById<View>(R.id.submitBtn).isShown)
        test.findViewById<View>(R.id.backCardBtn).performClick()
        assertTrue(test.findViewById<View>(R.id.theoryFinishLayout).isShown)

        // A retake adds a new exercise row in state 1 after the submitted one and starts again at
        // question 1.
        test.findViewById<View>(R.id.reTestBtn).performClick()
        waitFor("new attempt") { test.findViewById<View>(R.id.theoryContentLayout).isShown }
        assertEquals("电流的国际单位是？" to "1/3", text(test, R.id.questionTitleText) to text(test, R.id.questionNumberIndexText))
        assertEquals(listOf("2", "1"), server.db.table("exercises").filter { it["userId"].asString == me.userId }.map { it["state"].asString })
    }

    @Test
    fun theoryTestNeedsAnAnswerBeforeMovingOnOrSubmitting() {
        val me = loginAs("personnel")
        val test = theory()
        // Posting the same chapter tree again must keep the current question on screen.
        detail.chapterData.postData(detail.chapterData.value)
        assertTrue(test.findViewById<View>(R.id.questionTitleText).isShown)
        // Next with nothing chosen only shows a toast and stays on 1/3.
        test.findViewById<View>(R.id.nextQuestionBtn).performClick()
        assertEquals("请选择选项" to "1/3", lastToast() to text(test, R.id.questionNumberIndexText))
        choose(test, 0)
        test.findViewById<View>(R.id.nextQuestionBtn).performClick()
        choose(test, 0)
        test.findViewById<View>(R.id.nextQuestionBtn).performClick()
        // The third question is left unanswered, so submitting shows a toast and the attempt stays
        // in state 1.
        test.findViewById<View>(R.id.submitBtn).performClick()
        assertEquals("还有习题未做额", lastToast())
        assertEquals("1", server.db.table("exercises").single { it["userId"].asString == me.userId }["state"].asString)
    }

    @Test
    fun seekerUploadsAChapterCombatVideoForReviewAndSeesTheResult() {
        // Another user's combat video for chapter 211, once approved, is what fills the good-skill
        // list below.
        val other = register("personnel")
        api("POST", "api/combat-video/add", mapOf("path" to server.baseUrl + "files/a.mp4", "cover" to server.baseUrl + "files/banner.png",
            "chapterId" to "211", "remark" to "a.mp4"), other.userToken)
        server.review("combat", server.db.table("combatVideos").single()["id"].asString, true, null)
        val me = loginAs("personnel")
        // A var because page(3) is called again later to reload the review status.
        var skill = page(3, CourseSkillTestFragment::class.java)
        waitFor("rule") { text(skill, R.id.ruleText).startsWith("拍摄一段不超过3分钟的视频") }
        assertEquals(1, (skill.findViewById<RecyclerView>(R.id.goodSkillRecyclerView).adapter as BaseQuickAdapter<*, *>).data.size)
        // The chapter tree posted again leaves the chosen chapter on screen.
        detail.chapterData.postData(detail.chapterData.value)
        assertTrue(skill.findViewById<View>(R.id.ruleText).isShown)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        skill.findViewById<View>(R.id.uploadVideoBtn).performClick()
        // The album can't run under Robolectric: answer the pick as it would, with a recorded file.
        val video = File(app.filesDir, "weld.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // sResult holds the callback the upload click set up; passing the 2048-byte file carries
        // on as if it had been picked.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = video.path }))
        waitFor("under review") { text(skill, R.id.qualificationStatusText) == "实战视频审核中，请耐心等待..." }
        val mine = server.db.table("combatVideos").single { it["userId"].asString == me.userId }
        // The upload is stored for chapter 211 with the file name as remark, an .mp4 path and a
        // cover under the server's files.
        assertEquals("211" to "weld.mp4", mine["chapterId"].asString to mine["remark"].asString)
        assertTrue(mine["path"].asString.endsWith(".mp4") && mine["cover"].asString.startsWith(server.baseUrl + "files/"))

        // The rejection only shows after the tab is reopened, so page(3) runs again.
        server.review("combat", mine["id"].asString, false, "画面不清晰")
        skill = page(3, CourseSkillTestFragment::class.java)
        waitFor("rejected") { text(skill, R.id.qualificationStatusText) == "审核未通过，理由：内容不符合" }
        // After a rejection the upload button offers to upload again.
        assertEquals("重新上传", text(skill, R.id.uploadVideoBtn))
    }

    @Test
    fun onlySeekersMayUploadCombatVideos() {
        // A teacher reaches the same tab, but the upload click stops at a toast and stores
        // nothing.
        loginAs("teacher")
        val skill = page(3, CourseSkillTestFragment::class.java)
        waitFor("rule") { text(skill, R.id.ruleText).isNotEmpty() }
        skill.findViewById<View>(R.id.uploadVideoBtn).performClick()
        assertEquals("您的身份无法上传实战视频", lastToast())
        assertTrue(server.db.table("combatVideos").isEmpty())
    }

    /**
     * Opens the theory tab and waits for question 1, where each test expects to start.
     */
    private fun theory(): View {
        val test = page(2, CourseTheoryTestFragment::class.java)
        waitFor("first question") { text(test, R.id.questionTitleText) == "电流的国际单位是？" }
        return test
    }

    private fun choose(test: View, vararg options: Int) {
        val rv = test.findViewById<RecyclerView>(R.id.questionItemRecyclerView)
        // The list is laid out before each click so getChildAt finds a bound child at that index.
        options.forEach { layout(rv); rv.getChildAt(it).performClick() }
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Opens course 101 as a platform course card does and shows the tab [index]. */
    private fun <F : Fragment> page(index: Int, cls: Class<F>): View {
        // Each call starts a new activity, so what is on screen is loaded again from the server.
        detail = launch(PlatformCourseDetailActivity::class.java,
            Intent(app, PlatformCourseDetailActivity::class.java).putExtra("id", "101"))
        // Setting the page makes the pager create that tab's fragment; singleOrNull waits until
        // exactly one exists and has a view.
        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = index
        waitFor("tab $index") { detail.supportFragmentManager.fragments.filterIsInstance(cls).singleOrNull()?.view != null }
        return detail.supportFragmentManager.fragments.filterIsInstance(cls).single().requireView()
    }

    private fun layout(v: View) {
        // Width is exact and height at most 6000 px, then the view takes just its measured height
        // so all its children are placed.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
    }

    /** Clicks the first shown view with [id] under the list, as a tap on it would. */
    private fun click(rv: RecyclerView, id: Int) {
        // Laid out first so rows are bound and isShown reflects them.
        layout(rv)
        views(rv, View::class.java).first { it.id == id && it.isShown }.performClick()
    }
}
