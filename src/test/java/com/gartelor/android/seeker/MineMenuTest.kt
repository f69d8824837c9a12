/*
 * Drives each entry of a seeker's mine menu against records seeded into the server: attachment
 * resumes, capability space, growth path, company training, collections and deliveries. Data is
 * prepared either through api calls with the seeker's token or by writing rows straight into
 * server.db tables. menu then opens the entry's screen, and rows are found and tapped by their
 * text. Navigation is checked through opened, which waits for the next started intent and consumes
 * it without creating the activity, so each tap's destination is asserted before the next tap.
 * employer builds the company side shared by the two company-training tests.
 */
package com.gartelor.android.seeker

import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.course.PlatformCourseDetailActivity
import com.gartelor.android.activity.main.CompanyDetailActivity
import com.gartelor.android.activity.main.PositionDetailActivity
import com.gartelor.android.activity.main.VideoPlayerActivity
import com.gartelor.android.activity.user.AttachmentResumeActivity
import com.gartelor.android.activity.user.DeliveryRecordActivity
import com.gartelor.android.activity.user.EmployeeCertificationActivity
import com.gartelor.android.activity.user.GrowthPathActivity
import com.gartelor.android.activity.user.MyCollectionActivity
import com.gartelor.android.activity.user.SeekerCapabilitySpaceActivity
import com.gartelor.android.activity.user.StudyCourseActivity
import com.gartelor.android.dialog.BottomListDialog
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.stub.server.ApiError
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MineMenuTest : SeekerTest() {
    /** The intent of the next screen started, checked to be [cls] (not created: only where the tap leads). */
    private fun opened(cls: Class<*>): Intent {
        // peekNextStartedActivity leaves the queue untouched while waiting. nextStartedActivity
        // then removes the intent, so the next call inspects the following start.
        waitFor("start of ${cls.simpleName}") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.also { assertEquals(cls.name, it.component?.className) }
    }

    private fun add(table: String, vararg fields: Pair<String, Any>) = JsonObject().apply {
        // Numbers stay numeric in the JSON, and every other value is stored as its string. The
        // object is appended to the named table and also returned.
        fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
        server.db.table(table).add(this)
    }

    @Test
    fun attachmentResumeOpensAndDeletes() {
        seeker()
        // fileSize is stored as a byte count in text; 20480 bytes is shown as 20KB on the row.
        add("resumeFiles", "userId" to user.userId, "fileName" to "李娜简历.png", "fileSize" to "20480", "filePath" to server.baseUrl + "files/company.png")
        val a = menu("附件简历", AttachmentResumeActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(textOf(row(rv, "李娜简历.png")).contains("20KB"))
        row(rv, "李娜简历.png").performClick()
        // Tapping the file hands it to another app with ACTION_VIEW through the app's file
        // provider. The content read back through the resolver must match the bundled image byte
        // for byte.
        waitFor("opened in another app") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val view = shadowOf(app).nextStartedActivity
        assertEquals("com.gartelor.android.album.fileprovider", view.data!!.authority)
        val bytes = javaClass.getResourceAsStream("/files/company.png")!!.readBytes()
        assertTrue(bytes.contentEquals(app.contentResolver.openInputStream(view.data!!)!!.readBytes()))
        // The row's setting icon opens a bottom list whose delete entry removes the file; the
        // empty-state text appears once the list reloads.
        row(rv, "李娜简历.png").findViewById<View>(R.id.settingIcon).performClick()
        waitFor("menu") { views(a.window.decorView, BottomListDialog::class.java).isNotEmpty() }
        row(views(a.window.decorView, BottomListDialog::class.java)[0].findViewById(R.id.recyclerView), "删除").performClick()
        waitFor("deleted") { textOf(a.window.decorView).contains("暂无数据") }
        assertEquals("删除成功", lastToast())
        assertTrue(server.db.table("resumeFiles").isEmpty())

        // A reload that fails ends on the error instead of the loading view.
        server.route("GET", "api/resume/file") { throw ApiError(500, "服务器错误") }
        // The overridden route now throws ApiError 500 for the list request triggered by the
        // pull-down, and its message must replace the list.
        pullDown(a.findViewById(R.id.smartRefreshLayout))
        waitFor("error shown") { textOf(a.window.decorView).contains("服务器错误") }
    }

    @Test
    fun capabilitySpaceMedalsAndSkillVideos() {
        seeker()
        // Three certificates are saved under three codes. The medal total counts all 3, and the
        // skill-certificate row shows 2 of them.
        for (code in listOf("K001", "K002", "Q001")) api("POST", "api/resume/certificates/save", mapOf("code" to code,
            "certificateList" to listOf(mapOf("filePath" to server.baseUrl + "files/company.png"))), user.userToken)
        // Two audited videos are seeded with ids from server.db.nextId, and their remarks serve as
        // row titles.
        for (title in listOf("接线实操", "平焊实操")) add("combatVideos", "id" to server.db.nextId(), "userId" to user.userId, "auditFlag" to 1,
            "path" to server.baseUrl + "files/v.mp4", "remark" to title, "createdAt" to "2024-05-0${title.length}")
        val a = menu("能力空间", SeekerCapabilitySpaceActivity::class.java)
        waitFor("medals") { text(a, R.id.totalMedalText) == "能力勋章总数：3枚" }
        assertTrue(textOf(row(a.findViewById(R.id.medalRecyclerView), "技能证书")).contains("2"))
        // The medal switch starts checked, and tapping it stores isShowMedal as false on the
        // seeker's record.
        val switch = a.findViewById<Switch>(R.id.medalSwitch)
        assertTrue(switch.isChecked)
        switch.performClick()
        waitFor("medals hidden") { record()["isShowMedal"]?.asBoolean == false }
        assertFalse(switch.isChecked)
        val videos = a.findViewById<RecyclerView>(R.id.skillRecyclerView)
        assertEquals("共上传2条视频", text(a, R.id.totalVideoText))
        row(videos, "接线实操").performClick()
        // Only checks that some extra carries the video's title, not which key holds it.
        val play = opened(VideoPlayerActivity::class.java).extras!!
        assertTrue(play.keySet().map { play.get(it) }.contains("接线实操"))
        // After handleVideoBtn, the first row is deleted twice. Each time, the digit in the label
        // must equal the rows left, 1 and then 0, and no video remains on the server.
        click(a, R.id.handleVideoBtn)
        for (left in listOf("共上传1条视频", "共上传0条视频")) {
            rows(videos)[0].findViewById<View>(R.id.courseDeleteBtn).performClick()
            waitFor(left) { text(a, R.id.totalVideoText) == left }
            assertEquals(left.filter { it.isDigit() }.toInt(), rows(videos).size)
        }
        assertTrue(server.db.table("combatVideos").isEmpty())
    }

    /** The class ids of a course in the stand-in's chapter tree. */
    private fun classIds(courseId: String) = server.db.table("chapters").filter { it["courseId"].asString == courseId }
        .flatMap { it.getAsJsonArray("thirds") }.flatMap { it.asJsonObject.getAsJsonArray("classList") }.map { it.asJsonObject["classId"].asString }

    /**
     * Posts one first-time study record per class id for the given course.
     */
    private fun study(courseId: String, classIds: List<String>) = classIds.forEach {
        api("POST", "api/course/study-record", mapOf("classId" to it, "courseId" to courseId, "userId" to user.userId, "firstFlag" to 1), user.userToken)
    }

    @Test
    fun growthPathListsCoursesAndQuestionBanks() {
        seeker()
        // Studying only the first class of 101 leaves it in progress, while studying every class
        // of 102 makes it studied. Submitting chapter 211's exercise with an empty answer list
        // puts course 101 under finished question banks.
        study("101", classIds("101").take(1))
        study("102", classIds("102"))
        val exam = api("GET", "api/course/exercises?chapterId=211", null, user.userToken)["data"].asJsonObject
        api("PUT", "api/course/exercises", mapOf("id" to exam["id"], "answerResult" to listOf<Any>()), user.userToken)
        val path = menu("成长路径", GrowthPathActivity::class.java)
        // Each button opens the same StudyCourseActivity with its own title and exactly one
        // matching course. Only the two course lists open a detail: 101 for in-progress and 102
        // for studied.
        for ((button, title, course) in listOf(Triple(R.id.studyingCourseBtn, "在学课程", "低压电工作业基础"),
                Triple(R.id.studiedCourseBtn, "已学课程", "焊条电弧焊入门"), Triple(R.id.finshedQuestionBtn, "已完成题库", "低压电工作业基础"))) {
            click(path, button)
            val list = next(path, StudyCourseActivity::class.java)
            assertEquals(title, text(list, R.id.tv_bar_title))
            val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
            row(rv, course)
            assertEquals(1, rows(rv).size)
            if (button != R.id.finshedQuestionBtn) {
                row(rv, course).performClick()
                assertEquals(if (title == "在学课程") "101" else "102", opened(PlatformCourseDetailActivity::class.java).getStringExtra("id"))
            }
        }
    }

    /** A company (its user's token) that has taken the seeker on as staff and enrolled them in course 101. */
    private fun employer(): String {
        // Registers a company, names it, adds the seeker as staff by phone and creates a course
        // group holding course 101. It then assigns the seeker through the courseCompanyId of the
        // group's first course, which is what links the seeker to that course.
        val co = register("company").userToken
        api("PUT", "api/company/modify", mapOf("name" to "深圳精工"), co)
        api("POST", "api/company/staffs/add", mapOf("name" to "李娜", "idCard" to "440301199803100022", "phone" to user.loginPhone), co)
        val group = api("POST", "api/company/course-groups/create", mapOf("groupTitle" to "新员工"), co)["data"].asString
        api("POST", "api/company/courses/choose", mapOf("groupId" to group, "courseId" to "101"), co)
        val link = api("GET", "api/company/courses?groupId=$group", null, co)["data"].asJsonObject.getAsJsonArray("list")[0].asJsonObject
        api("POST", "api/company/course-staffs/save", mapOf("courseCompanyId" to link["courseCompanyId"], "courseId" to "101", "userIdList" to listOf(user.userId)), co)
        return co
    }

    @Test
    fun companyMembershipShowsCoursesAndLeaves() {
        seeker()
        employer()
        val a = menu("企业内训", EmployeeCertificationActivity::class.java)
        // The training screen shows the company name, the staff name and the seeker's phone, and
        // it lists course 101 as openable.
        waitFor("company") { text(a, R.id.companyNameText) == "深圳精工" }
        assertEquals(listOf("李娜", user.loginPhone), listOf(text(a, R.id.employeerNameText), text(a, R.id.phoneText)))
        row(a.findViewById(R.id.courseRecyclerView), "低压电工作业基础").performClick()
        assertEquals("101", opened(PlatformCourseDetailActivity::class.java).getStringExtra("id"))
        // Leaving finishes the screen and empties the staffs table; reopening the entry then shows
        // the no-company text.
        click(a, R.id.exitGroupBtn)
        waitFor("left") { a.isFinishing }
        assertEquals("退出团队成功", lastToast())
        assertTrue(server.db.table("staffs").isEmpty())
        val again = menu("企业内训", EmployeeCertificationActivity::class.java)
        waitFor("no company") { textOf(again.window.decorView).contains("您还没有加入任何公司...") }
    }

    @Test
    fun leavingACompanyThatAlreadyRemovedMeShowsTheServersAnswer() {
        seeker()
        employer()
        val a = menu("企业内训", EmployeeCertificationActivity::class.java)
        waitFor("company") { text(a, R.id.companyNameText) == "深圳精工" }
        // Clearing staffs after the screen has loaded makes the server reject the exit. The screen
        // shows the server's answer and stays open.
        server.db.table("staffs").clear()
        click(a, R.id.exitGroupBtn)
        waitFor("answer") { lastToast() == "您不在该企业中" }
        assertFalse(a.isFinishing)
    }

    @Test
    fun collectionsOpenTheirDetails() {
        seeker()
        // Collections of types 1, 2 and 3 point at course 101, company 2 and position 1. Pager
        // pages 0, 1 and 2 list them in that order.
        for ((type, id) in listOf(1 to "101", 2 to "2", 3 to "1")) api("POST", "api/collection", mapOf("relationId" to id, "type" to type), user.userToken)
        val a = menu("我的收藏", MyCollectionActivity::class.java)
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        // The list is looked up from the fragment at the pager's current item, so it is called
        // again after each page change.
        fun list() = a.supportFragmentManager.fragments[pager.currentItem].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        row(list(), "低压电工作业基础").performClick()
        assertEquals("101", opened(PlatformCourseDetailActivity::class.java).getStringExtra("id"))
        pager.currentItem = 1
        row(list(), server.db.find("companies", "id", "2")["name"].asString).performClick()
        assertEquals("2", opened(CompanyDetailActivity::class.java).getStringExtra("id"))
        pager.currentItem = 2
        row(list(), "数控车床操作工").performClick()
        // Before the profile is complete, the position tap is refused. After completeProfile and a
        // pause and resume of the main screen, the wait confirms UserManager reports approval
        // before the tap is retried.
        assertEquals("您尚未完善个人信息无法查看", lastToast())
        completeProfile()
        main.pause().resume()
        waitFor("attested") { UserManager.approvalSuccess() }
        row(list(), "数控车床操作工").performClick()
        assertEquals("1", opened(PositionDetailActivity::class.java).getStringExtra("id"))
        // The row's lookDetailBtn opens the job's company, id 1.
        row(list(), "数控车床操作工").findViewById<View>(R.id.lookDetailBtn).performClick()
        assertEquals("1", opened(CompanyDetailActivity::class.java).getStringExtra("id"))

        // A row bound again to a job without its company shows no company.
        val shown = row(list(), "数控车床操作工")
        // A copy of the first job without companyInfo is appended and bound into the holder of the
        // row already shown. The row must then clear the company name instead of keeping the
        // previous one.
        val jobs = list().adapter as BaseQuickAdapter<PositionInfoDTO, BaseViewHolder>
        jobs.addData(Gson().fromJson(Gson().toJsonTree(jobs.data[0]).asJsonObject.apply { remove("companyInfo") }, PositionInfoDTO::class.java))
        jobs.onBindViewHolder(list().getChildViewHolder(shown) as BaseViewHolder, 1)
        assertEquals("", shown.findViewById<TextView>(R.id.companyNameText).text.toString())
    }

    @Test
    fun deliveriesOpenTheirPositions() {
        seeker()
        completeProfile()
        // Delivering position 1 through the API must return code 200, so the record list has
        // exactly one row to open.
        assertEquals(200, api("GET", "api/position/send/1", null, user.userToken)["code"].asInt)
        val a = menu("投递记录", DeliveryRecordActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        row(rv, "数控车床操作工").performClick()
        assertEquals(1, rows(rv).size)
        assertEquals("1", opened(PositionDetailActivity::class.java).getStringExtra("id"))
    }
}
