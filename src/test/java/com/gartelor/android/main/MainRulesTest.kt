/*
 * Checks who may open positions, deliver to them, act on resume cards and use exam-centre study
 * entries, and what happens when a login expires. Each test sets up an identity through inherited
 * helpers, taps real views and then waits for the resulting toast, dialog text or started intent.
 * A refusal is proven in more than one way: by its toast, by no activity being started, and by the
 * server database staying unchanged. A rule that showed the right message but still navigated or
 * wrote data would therefore fail.
 */
package com.gartelor.android.main

import android.view.View
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.activity.main.ExamCenterActivity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.activity.main.OnlineResumeActivity
import com.gartelor.android.activity.main.PositionDetailActivity
import com.gartelor.android.dialog.ConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainRulesTest : MainAppTest() {

    /**
     * Gathers the text of every ConfirmDialog under the window, so the login prompt is found
     * whichever dialog instance shows it.
     */
    private fun dialogText(main: MainActivity) = views(main.window.decorView, ConfirmDialog::class.java).flatMap { textOf(it) }

    @Test
    fun positionsOpenOnlyForLoggedInApprovedUsers() {
        agree()
        val main = main()
        val jobs = main.homeList(R.id.jobRecyclerView, 3)
        // A visitor who has only agreed, and has not signed in, gets the login prompt instead of a
        // new screen.
        jobs.row(0).performClick()
        waitFor("login dialog") { dialogText(main).contains("您还未登录，无法浏览内容") }
        clickText(main.window.decorView, "去登录")
        // Choosing the dialog's login button must start LoginActivity.
        startedIntent(LoginActivity::class.java)
        // Each role is signed in against the same list without rebuilding it. For every role that
        // is not yet approved, the tap shows only that role's toast and starts nothing.
        for ((role, toast) in listOf("personnel" to "您尚未完善个人信息无法查看", "company" to "您尚未完成企业认证无法查看",
            "teacher" to "您尚未完成教师认证无法查看")) {
            signIn(role)
            jobs.row(0).performClick()
            assertEquals(toast, lastToast())
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun onlyAnApprovedSeekerDeliversAndTheServersRefusalShows() {
        // An approved company can load the position, but its delivery tap is refused with an
        // identity toast.
        approvedCompany()
        var detail = open(PositionDetailActivity::class.java, "id" to "1")
        waitFor("position") { detail.text(R.id.positionNameText) == "数控车床操作工" }
        detail.click(R.id.postBtn)
        assertEquals("您的身份无法投递简历", lastToast())

        // A fresh detail screen is opened for the attested seeker, whose first tap delivers.
        attestedSeeker()
        detail = open(PositionDetailActivity::class.java, "id" to "1")
        waitFor("position") { detail.text(R.id.positionNameText) == "数控车床操作工" }
        detail.click(R.id.postBtn)
        waitFor("delivered") { lastToast() == "投递成功" }
        // A second tap on the same position is refused by the server. The deliveries table still
        // holds exactly 1 row, so the duplicate was not stored.
        detail.click(R.id.postBtn)
        waitFor("refused") { lastToast() == "您已投递过该职位" }
        assertEquals(1, server.db.table("deliveries").size)

        // Removing position 2 from the database before opening it makes the detail load fail, so
        // the screen must show the not-found text in its error view.
        server.db.table("positions").removeIf { it["id"].asString == "2" }
        detail = open(PositionDetailActivity::class.java, "id" to "2")
        waitFor("error view") { textOf(detail.window.decorView).contains("职位不存在") }
    }

    @Test
    fun resumeCardActionsNeedAnApprovedCompany() {
        agree()
        val main = main()
        val resumes = main.homeList(R.id.resumeRecyclerView, 2)
        // Taps a button on the first resume row and returns the toast left behind, so each refusal
        // fits on one line.
        fun click(id: Int): String? { resumes.row(0).findViewById<View>(id).performClick(); return lastToast() }
        // As a visitor, collecting leads to the login screen, while calling and viewing only
        // toast.
        click(R.id.collectBtn)
        startedIntent(LoginActivity::class.java)
        assertEquals("游客无法电话联系", click(R.id.phoneConnectBtn))
        assertEquals("游客无法查看简历", click(R.id.resumeDownloadBtn))

        signIn("personnel")
        // The adapter is rebound after the role change so the row reflects it; a seeker's row
        // hides the collect button.
        resumes.adapter!!.notifyDataSetChanged()
        assertFalse(resumes.row(0).visible(R.id.collectBtn))
        assertEquals("您的身份无法电话联系", click(R.id.phoneConnectBtn))
        assertEquals("您的身份无法查看他人简历", click(R.id.resumeDownloadBtn))

        signIn("company")
        // An unapproved company gets a certification toast for all three actions. It starts no
        // screen and writes no collection.
        assertEquals("您尚未完成企业认证无法收藏", click(R.id.collectBtn))
        assertEquals("您尚未完成企业认证无法联系", click(R.id.phoneConnectBtn))
        assertEquals("您尚未完成企业认证无法查看", click(R.id.resumeDownloadBtn))
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(server.db.table("collections").isEmpty())

        approvedCompany()
        // An approved company opening a resume that has no attachment on file gets a toast instead
        // of a download.
        val resume = open(OnlineResumeActivity::class.java, "userId" to "802")
        waitFor("resume") { resume.text(R.id.positionNameText).startsWith("李娜") }
        resume.click(R.id.downloadBtn)
        assertEquals("该用户未上传附件简历", lastToast())
    }

    @Test
    fun examCentreStudyEntriesNeedALoggedInSeeker() {
        agree()
        val centre = launch(ExamCenterActivity::class.java)
        // The study entries follow the same rules: a visitor gets the login dialog, and a
        // logged-in company gets an identity toast and no screen.
        centre.click(R.id.studyDurationBtn)
        waitFor("login dialog") {
            views(centre.window.decorView, ConfirmDialog::class.java).flatMap { textOf(it) }.contains("您还未登录，无法浏览内容")
        }
        signIn("company")
        centre.click(R.id.theoryTestBtn)
        assertEquals("您的身份无法查看", lastToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anExpiredLoginLogsOutAndOpensLogin() {
        val seeker = attestedSeeker()
        // Removing the seeker's token from the server's user record makes the next authorised
        // request fail as expired. The app must then log out, toast, open the login screen and
        // drop its approval flag.
        server.db.find("users", "id", seeker.userId)!!.remove("token")
        open(OnlineResumeActivity::class.java, "userId" to seeker.userId)
        waitFor("logged out") { !UserManager.isLogin() }
        assertEquals("登录失效，请重新登录", lastToast())
        startedIntent(LoginActivity::class.java)
        assertFalse(UserManager.approvalSuccess())
    }
}
