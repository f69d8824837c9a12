/*
 * Exercises the seeker's own profile: a full edit opened from the Mine header, the resume's basic
 * info and wanted job, the order in which forms report missing fields, a refusal from the server,
 * and logged-out and expired sessions. Tests build screens with the SeekerTest helpers and check
 * the seeker's stored record through record(). video() seeds a combat video owned by the user,
 * which the profile can pick as its resume video; a test that clears its audit flag gets the
 * server's refusal. completeProfile() gives the record a full set of fields, so validation tests
 * can clear one field at a time.
 */
package com.gartelor.android.seeker

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.course.CompatVideoListActivity
import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.activity.main.OnlineResumeActivity
import com.gartelor.android.activity.main.SchoolListActivity
import com.gartelor.android.activity.main.VideoPlayerActivity
import com.gartelor.android.activity.user.EditResumeBasicInfoActivity
import com.gartelor.android.activity.user.SeekerMyInfoActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SeekerProfileTest : SeekerTest() {
    /**
     * Adds a combat video row for the current user and returns it, so callers can read its id or
     * change its audit flag.
     */
    private fun video(): JsonObject = JsonObject().apply {
        // Each call takes a fresh id from nextId(), so repeated calls add separate rows.
        addProperty("id", server.db.nextId()); addProperty("userId", user.userId); addProperty("auditFlag", 1)
        addProperty("path", server.baseUrl + "files/v.mp4"); addProperty("remark", "接线实操")
        server.db.table("combatVideos").add(this)
    }

    @Test
    fun editMyProfile() {
        seeker()
        val v = video()
        mine().findViewById<View>(R.id.userTopPanel).performClick()
        val a = next(main.get(), SeekerMyInfoActivity::class.java)
        waitFor("profile") { text(a, R.id.userPhoneText) == user.loginPhone }
        assertFalse(UserManager.approvalSuccess())
        // The right bar button first switches the screen into edit mode, and its text then becomes
        // the save label.
        click(a, R.id.tvBarRightBtn)
        assertEquals("保存", text(a, R.id.tvBarRightBtn))
        click(a, R.id.userAvatarBtn); albumAnswer("me.png")
        type(a, R.id.userNameText, "李娜")
        click(a, R.id.userGenderBtn); wheel(1)
        // Three wheels set the birthday; the saved value is compared with the text the screen
        // shows, not a computed date.
        click(a, R.id.userBirthDayBtn); wheel(30, 2, 9)
        type(a, R.id.userIdentityText, "440301199803100022")
        click(a, R.id.userEducationBtn); choose(4)
        click(a, R.id.userSchoolBtn)
        // forResult() opens the school list the button started for a result, clicks a school row,
        // and passes the list's result back to the profile.
        forResult(a, SchoolListActivity::class.java) { row(it.findViewById(R.id.recyclerview), "深圳职业技术学院").performClick() }
        type(a, R.id.userMajorText, "电气自动化")
        type(a, R.id.userMativeText, "湖南长沙")
        type(a, R.id.userEmailText, "lina@example.com")
        click(a, R.id.userAddressBtn); wheel(0, 0, 0)
        type(a, R.id.detailAddressText, "科技园1号")
        click(a, R.id.changeSkillVideoBtn)
        forResult(a, CompatVideoListActivity::class.java) {
            row(it.findViewById(R.id.recyclerView), "接线实操").performClick(); click(it, R.id.saveBtn)
        }
        click(a, R.id.addRelaIceBtn); albumAnswer("cert.png")
        assertEquals(1, rows(a.findViewById(R.id.certificatesRecyclerView)).size)
        click(a, R.id.skillVideoBtn)
        // The video button is checked only by the class of the activity it starts; the player
        // screen itself is never built.
        assertEquals(VideoPlayerActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(listOf("女", "本科", "深圳职业技术学院"), listOf(R.id.userGenderText, R.id.userEducationText, R.id.userSchoolText).map { text(a, it) })
        click(a, R.id.tvBarRightBtn)
        waitFor("saved") { a.isFinishing }
        assertEquals("保存成功", lastToast())
        val r = record()
        // The expected values pair with the picks above: gender position 1 saves "F", education
        // choice 4 saves "5", the school row saves id "1", and the first address positions save
        // the joined address name.
        assertEquals(listOf("李娜", "F", "1", "5", text(a, R.id.userBirthDayText), "北京市-北京市-东城区", v["id"].asString),
            listOf("name", "sex", "schoolId", "education", "birthday", "addressCodeName", "combatVideo").map { r[it].asString })
        assertTrue(r["avatar"].asString.startsWith(server.baseUrl + "files/"))
        // Pausing and resuming the main screen stands for the user coming back to it, after which
        // the Mine tab must show the new name.
        main.pause().resume()
        waitFor("name on return") { mineTab().findViewById<TextView>(R.id.userNameText).text == "李娜" }
        assertTrue(UserManager.approvalSuccess())
    }

    @Test
    fun resumeBasicInfoAndWantedJob() {
        seeker()
        record().addProperty("major", "机电一体化技术")
        val resume = menu("在线简历", OnlineResumeActivity::class.java)
        waitFor("resume") { text(resume, R.id.userPhoneText) == user.loginPhone }
        click(resume, R.id.positionNameText)
        val a = next(resume, EditResumeBasicInfoActivity::class.java)
        waitFor("loaded") { text(a, R.id.userPhoneText) == user.loginPhone }
        type(a, R.id.userNameText, "王强")
        type(a, R.id.expectPositionText, "电工")
        click(a, R.id.expactSalaryBtn); wheel(5, 3)
        click(a, R.id.seekStatusBtn); choose(0)
        type(a, R.id.userEmailText, "wq@example.com")
        click(a, R.id.genderBtn); wheel(0)
        click(a, R.id.birthDayBtn); wheel(25, 0, 0)
        click(a, R.id.workYearBtn); wheel(3)
        click(a, R.id.userMajorBtn); choose(3)
        click(a, R.id.userAddressBtn); wheel(0, 0, 0)
        type(a, R.id.detailAddressText, "南山区1号")
        type(a, R.id.userIntroText, "五年维修经验")
        click(a, R.id.saveBtn)
        waitFor("saved") { a.isFinishing }
        assertEquals("保存成功", lastToast())
        val r = record()
        assertEquals(listOf("王强", "4", "机电一体化技术", "3"), listOf("name", "education", "major", "workYear").map { r[it].asString })
        // wantJob is stored as a nested object: salary wheels 5 and 3 become minMoney 5 and
        // maxMoney 8, and status choice 0 is stored as "1".
        assertEquals("{\"wantJob\":\"电工\",\"minMoney\":5,\"status\":\"1\",\"maxMoney\":8}", r["wantJob"].toString())
        back(resume)
        // The resume header joins the name and the wanted job with a middle dot.
        waitFor("resume shows it") { text(resume, R.id.positionNameText) == "王强·电工" }
        assertEquals(listOf("5-8K", "离职-随时到岗", "大专", "3年"), listOf(R.id.salaryText, R.id.seekerStatusText, R.id.eduTagText, R.id.workYearTagText).map { text(resume, it) })
    }

    /**
     * Opens the profile from the Mine header, waits until the phone is shown, and switches it into
     * edit mode before returning it.
     */
    private fun myInfo(): SeekerMyInfoActivity {
        mine().findViewById<View>(R.id.userTopPanel).performClick()
        val a = next(main.get(), SeekerMyInfoActivity::class.java)
        waitFor("profile") { text(a, R.id.userPhoneText).isNotEmpty() }
        click(a, R.id.tvBarRightBtn)
        return a
    }

    private fun saveSays(a: Activity, button: Int, message: String) {
        click(a, button)
        waitFor { true }
        assertEquals(message, lastToast())
    }

    @Test
    fun profileFormsAskForMissingFieldsInOrder() {
        seeker()
        var a: Activity = myInfo()
        // With an empty profile, the name is reported first, then the gender once a name is typed.
        saveSays(a, R.id.tvBarRightBtn, "请输入姓名")
        type(a, R.id.userNameText, "李娜")
        saveSays(a, R.id.tvBarRightBtn, "请选择性别")
        completeProfile()
        record().remove("wantJob")
        a = myInfo()
        waitFor("complete profile") { text(a, R.id.userNameText) == "张伟" }
        for ((field, message) in listOf(R.id.userNameText to "请输入姓名", R.id.userIdentityText to "请输入身份证号码", R.id.userMajorText to "请输入专业名称",
                R.id.userMativeText to "请输入籍贯", R.id.userEmailText to "请输入邮箱", R.id.detailAddressText to "请输入详细地址")) {
            // Each field is cleared, saved to get its toast, and then restored, so only one field
            // is ever missing at a time.
            val kept = text(a, field)
            type(a, field, "")
            saveSays(a, R.id.tvBarRightBtn, message)
            type(a, field, kept)
        }
        a = menu("在线简历", OnlineResumeActivity::class.java).let { click(it, R.id.positionNameText); next(it, EditResumeBasicInfoActivity::class.java) }
        waitFor("basic info") { text(a, R.id.userNameText) == "张伟" }
        saveSays(a, R.id.saveBtn, "请输入期望职位")
        type(a, R.id.expectPositionText, "电工")
        saveSays(a, R.id.saveBtn, "请选择求职状态")
        // None of the failed basic-info saves may have written a wantJob to the record.
        assertFalse(record().has("wantJob"))
    }

    @Test
    fun profileSaveShowsTheServersRefusal() {
        seeker()
        completeProfile()
        // The seeded video has its audit flag cleared, so choosing it as the resume video must be
        // refused by the server.
        video().addProperty("auditFlag", 0)
        val a = myInfo()
        waitFor("complete profile") { text(a, R.id.userNameText) == "张伟" }
        click(a, R.id.changeSkillVideoBtn)
        forResult(a, CompatVideoListActivity::class.java) { row(it.findViewById(R.id.recyclerView), "接线实操").performClick(); click(it, R.id.saveBtn) }
        click(a, R.id.tvBarRightBtn)
        waitFor("refusal") { lastToast() == "实战视频审核通过后才能设为简历视频" }
        assertFalse(a.isFinishing)
        // After the refusal the screen stays open and the record gets no combatVideo.
        assertFalse(record().has("combatVideo"))

        // A profile answer without data leaves the screen open, with nothing filled in.
        server.route("GET", "api/seeker/my") { null }
        val empty = launch(SeekerMyInfoActivity::class.java)
        settle()
        assertEquals("", text(empty, R.id.userNameText))
    }

    @Test
    fun loggedOutMineOpensLoginAndExpiredSessionLogsOut() {
        agree()
        val tab = mine()
        // A guest's Mine tab shows the login prompt, and both the header and a menu row lead to
        // the login screen.
        assertEquals("点击登录", (tab.findViewById<TextView>(R.id.userNameText)).text)
        tab.findViewById<View>(R.id.userTopPanel).performClick()
        next(main.get(), LoginActivity::class.java)
        row(tab.findViewById(R.id.menuRecyclerView), "投递记录").performClick()
        next(main.get(), LoginActivity::class.java)
        seeker()
        // A second password login for the same phone through the API, after which the test expects
        // the app's session to be rejected the next time Mine loads.
        api("POST", "api/login", mapOf("loginType" to "password", "phone" to user.loginPhone, "password" to "pass1234"))
        mine()
        waitFor("logged out") { !UserManager.isLogin() }
        assertEquals("登录失效，请重新登录", lastToast())
        next(main.get(), LoginActivity::class.java)
    }
}
