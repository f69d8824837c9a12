/*
 * Covers the video and image-text course detail screens from two sides. A seeker sees a course
 * without owner controls, then the same course is reopened as its teacher, who gets modify and
 * delete buttons. course() builds the teacher and course through the API, open() launches a detail
 * screen with the course id and waits for the title, and deleteFrom() deletes through the confirm
 * dialog. The session lives in UserManager, so each switch of user must come before the screen is
 * reopened.
 */
package com.gartelor.android.course

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.gartelor.android.AppTest
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.course.ImageTextCourseDetailActivity
import com.gartelor.android.activity.course.TeacherHomePageActivity
import com.gartelor.android.activity.course.VideoCourseDetailActivity
import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.activity.user.CreateTeacherCourseActivity
import com.gartelor.android.entity.CourseChangeEvent
import com.gartelor.android.entity.UserInfo
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import xyz.doikki.videocontroller.component.PrepareView

class TeacherCourseTest : AppTest() {

    @Test
    fun videoCourseRecordsProgressAndItsOwnerEditsOrDeletesIt() {
        // Every media source reports a 60 000 ms duration with no preparation delay, so the shadow
        // player has media info to prepare with.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val (teacher, id) = course(1)
        val me = loginAs("personnel")
        var screen = open(VideoCourseDetailActivity::class.java, id)
        assertFalse(screen.findViewById<View>(R.id.deleteCourseBtn).isShown)
        // Exactly one PrepareView is expected, and clicking it must lead to the study record
        // awaited below.
        views(screen.window.decorView, PrepareView::class.java).single().performClick()
        // Study records are matched on the course's classId, not its courseId, so the classId is
        // read from the server row.
        val classId = server.db.find("courses", "courseId", id)!!["classId"].asString
        waitFor("study record") { server.db.table("studyRecords").any { it["userId"].asString == me.userId && it["classId"].asString == classId } }
        screen.findViewById<View>(R.id.fromLayout).performClick()
        val home = shadowOf(screen).nextStartedActivity
        assertEquals(TeacherHomePageActivity::class.java.name to teacher.userId, home.component!!.className to home.getStringExtra("id"))

        // Making the course's teacher the logged-in user is what should show the owner buttons on
        // the reopened screen.
        UserManager.loginSuccess(teacher)
        screen = open(VideoCourseDetailActivity::class.java, id)
        waitFor("owner buttons") { screen.findViewById<View>(R.id.modifyCourseBtn).isShown && screen.findViewById<View>(R.id.deleteCourseBtn).isShown }
        screen.findViewById<View>(R.id.modifyCourseBtn).performClick()
        val edit = shadowOf(screen).nextStartedActivity
        // A video course is edited with type 0, while the image-text test expects type 1.
        assertEquals(Triple(CreateTeacherCourseActivity::class.java.name, 0, id),
            Triple(edit.component!!.className, edit.getIntExtra("type", -1), edit.getStringExtra("id")))
        deleteFrom(screen)
        assertNull(server.db.find("courses", "courseId", id))
    }

    @Test
    fun imageTextCourseShowsItsHtmlAndItsOwnerEditsOrDeletesIt() {
        val (teacher, id) = course(2)
        loginAs("personnel")
        var screen = open(ImageTextCourseDetailActivity::class.java, id)
        assertTrue(screen.findViewById<TextView>(R.id.areTextView).text.contains("接线前先断电"))
        assertEquals("王老师", screen.findViewById<TextView>(R.id.userNameText).text.toString())
        assertFalse(screen.findViewById<View>(R.id.courseHandleLayout).isShown)

        UserManager.loginSuccess(teacher)
        screen = open(ImageTextCourseDetailActivity::class.java, id)
        waitFor("owner buttons") { screen.findViewById<View>(R.id.courseHandleLayout).isShown }
        screen.findViewById<View>(R.id.modifyCourseBtn).performClick()
        val edit = shadowOf(screen).nextStartedActivity
        assertEquals(1 to id, edit.getIntExtra("type", -1) to edit.getStringExtra("id"))
        // The edit goes straight to the server, and posting CourseChangeEvent is what makes the
        // open screen reload and show the new title.
        api("PUT", "api/teacher/course/edit", mapOf("courseId" to id, "courseTitle" to "安全接线图文", "courseType" to 2), teacher.userToken)
        EventBus.getDefault().post(CourseChangeEvent())
        waitFor("edited title") { screen.findViewById<TextView>(R.id.courseTitleText).text.toString() == "安全接线图文" }
        deleteFrom(screen)
        assertNull(server.db.find("courses", "courseId", id))
    }

    @Test
    fun introActionsShowTheServerErrorAndAnExpiredLoginLogsOut() {
        val (teacher, id) = course(1)
        val me = loginAs("personnel")
        val screen = open(VideoCourseDetailActivity::class.java, id)
        // Deleting the course under the open screen makes the next collect request fail with the
        // server's message.
        api("DELETE", "api/teacher/course/delete/$id", token = teacher.userToken)
        screen.findViewById<View>(R.id.collectBtn).performClick()
        waitFor("error toast") { lastToast() == "收藏对象不存在" }
        // The counter must stay at 0 after a failed collect.
        assertEquals("0", screen.findViewById<TextView>(R.id.collectBtn).text.toString())

        // A new password login for the same phone is expected to invalidate the token the app
        // holds, so the like request reports an expired login.
        api("POST", "api/login", mapOf("loginType" to "password", "phone" to me.loginPhone, "password" to "pass1234"))
        screen.findViewById<View>(R.id.likeBtn).performClick()
        waitFor("login expired") { lastToast() == "登录失效，请重新登录" }
        assertFalse(UserManager.isLogin())
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** A teacher named 王老师 and one course of [type] (1 video, 2 image-text) made through the API. */
    private fun course(type: Int): Pair<UserInfo, String> {
        // Each call registers a new teacher, so no two courses share an owner.
        val t = register("teacher")
        api("PUT", "api/teacher/modify", mapOf("name" to "王老师"), t.userToken)
        api("POST", "api/teacher/course/create", mapOf("courseTitle" to "开关接线", "courseType" to type, "courseSubTitle" to "入门",
            "videoUrl" to server.baseUrl + "files/switch.mp4", "classContent" to "<p>接线前先断电</p><img src=\"${server.baseUrl}files/banner.png\"/>"), t.userToken)
        // last() relies on the create call appending the new course at the end of the table.
        return t to server.db.table("courses").last()["courseId"].asString
    }

    /** Opens the course as startCourseDetail does and waits for its title. */
    private fun <A : Activity> open(cls: Class<A>, id: String): A {
        val screen = launch(cls, Intent(app, cls).putExtra("id", id))
        // course() gives every course this title, so the same wait fits both detail screens.
        waitFor("course shown") { textOf(screen.window.decorView).contains("开关接线") }
        return screen
    }

    private fun deleteFrom(screen: Activity) {
        screen.findViewById<View>(R.id.deleteCourseBtn).performClick()
        // The dialog's confirm button is found by its text, and first() throws if the dialog never
        // appeared.
        views(screen.window.decorView, TextView::class.java).first { it.text == "确定删除" }.performClick()
        waitFor("deleted") { screen.isFinishing }
        assertEquals("删除课程成功", lastToast())
    }
}
