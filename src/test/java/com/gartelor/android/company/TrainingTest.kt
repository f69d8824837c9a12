/*
 * Exercises the company's training screens: course groups and their courses on the management
 * screen, creating video and platform courses, enrolling staff in a course and browsing staff
 * study records. Groups, course links, staff and enrolments are seeded through the API helpers at
 * the top. Each test then works the screens reached from the training menu and checks the server
 * tables afterwards. The management list is nested: groupRows narrows the outer list to group
 * rows, and courseRows searches one group's inner list for course rows, waiting until some show.
 * Course creation goes through newCourse, which approves the company first because course creation
 * waits for certification.
 */
package com.gartelor.android.company

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.R
import com.gartelor.android.activity.user.AddOrEditStaffActivity
import com.gartelor.android.activity.user.CreateCompanyCourseActivity
import com.gartelor.android.activity.user.EnterStaffActivity
import com.gartelor.android.activity.user.StaffListActivity
import com.gartelor.android.activity.user.StaffStudyRecordActivity
import com.gartelor.android.activity.user.TrainingManagementActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.dialog.CreateGroupDialog
import com.gartelor.android.entity.UserInfo
import com.gartelor.android.fragment.user.CreateCourseForPlateFragment
import com.gartelor.android.fragment.user.CreateCourseForVideoFragment
import com.yanzhenjie.album.AlbumFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TrainingTest : CompanyTest() {
    /**
     * Returns the data field of the create response; the group-deletion check compares it with the
     * stored groupId.
     */
    private fun group(title: String): String =
        api("POST", "api/company/course-groups/create", mapOf("groupTitle" to title), user.userToken)["data"].asString

    /**
     * Links an existing platform course id to a group. The link row gets its own courseCompanyId,
     * which the enrolment screens pass around.
     */
    private fun addCourse(groupId: String, courseId: String) =
        api("POST", "api/company/courses/choose", mapOf("groupId" to groupId, "courseId" to courseId), user.userToken)

    /** A registered seeker whom the company has added as staff. */
    private fun staff(name: String): UserInfo = register("personnel").also {
        // The ID number is a fixed prefix plus the user id, so each registered staff member gets a
        // different one.
        api("POST", "api/company/staffs/add", mapOf("name" to name, "idCard" to "44030119900101" + it.userId, "phone" to it.loginPhone), user.userToken)
    }

    private fun training() = menu("培训管理", TrainingManagementActivity::class.java)
    /** Group rows (not the list's empty view). */
    private fun groupRows(t: TrainingManagementActivity) = rows(t.findViewById(R.id.courseRecyclerView)).filter { it.findViewById<View>(R.id.titleLayout) != null }

    /** Taps the group's title and returns its course rows once they show. */
    private fun expand(t: TrainingManagementActivity, index: Int): List<View> {
        // Tapping the title expands the group so its inner course list fills.
        groupRows(t)[index].findViewById<View>(R.id.titleLayout).performClick()
        return courseRows(t, index)
    }

    private fun courseRows(t: TrainingManagementActivity, index: Int): List<View> {
        var inner = emptyList<View>()
        // Repeats the lookup on each try, keeping rows that hold recordBtn. It returns only once
        // at least one course row shows, so it cannot confirm that a group is empty.
        waitFor("courses") { inner = rows(groupRows(t)[index].findViewById(R.id.innerRecyclerView)).filter { it.findViewById<View>(R.id.recordBtn) != null }; inner.isNotEmpty() }
        return inner
    }

    /**
     * Presses OK on the first confirm dialog found in the activity's view tree.
     */
    private fun confirm(a: android.app.Activity) =
        views(a.window.decorView, ConfirmDialog::class.java)[0].findViewById<View>(R.id.okBtn).performClick()

    @Test
    fun groupsShowTheirCoursesEntriesAndEditModeDeletes() {
        company()
        // The first group gets courses 101 and 103, and the second group stays empty.
        val safety = group("安全培训").also { addCourse(it, "101"); addCourse(it, "103") }
        group("技能提升")
        val t = training()
        waitFor("groups") { groupRows(t).size == 2 }
        // Groups are listed in creation order, and each row's first text is the group title.
        assertEquals(listOf("安全培训", "技能提升"), groupRows(t).map { textOf(it)[0] })
        val courses = expand(t, 0)
        // Each course row's name is picked out by a substring, because the rows hold other texts
        // as well.
        assertEquals(listOf("低压电工作业基础", "企业安全生产管理实务"), courses.map { textOf(it).first { s -> s.contains("基础") || s.contains("实务") } })
        val link = server.db.table("companyCourses").first { it["courseId"].asString == "101" }["courseCompanyId"].asString
        courses[0].findViewById<View>(R.id.recordBtn).performClick()
        // recordBtn opens EnterStaffActivity with the link id, the course id and type 0.
        next(t, EnterStaffActivity::class.java).intent.let { assertEquals(listOf(link, "101", 0), listOf(it.getStringExtra("courseCompanyId"), it.getStringExtra("id"), it.getIntExtra("type", -1))) }
        courses[0].findViewById<View>(R.id.btnTitleText).performClick()
        // Tapping the course title opens the same screen with type 1, which the enrolment test
        // uses as the enrolled list.
        assertEquals(1, next(t, EnterStaffActivity::class.java).intent.getIntExtra("type", -1))
        click(t, R.id.studyRecordBtn)
        next(t, StaffListActivity::class.java)

        click(t, R.id.tvBarRightBtn)
        // The right bar button turns into 完成 while edit mode is on.
        assertEquals("完成", text(t, R.id.tvBarRightBtn))
        // In edit mode, tapping a course row marks it. Row 1 is course 103, which the group's
        // course delete removes after confirmation.
        courseRows(t, 0)[1].performClick()
        groupRows(t)[0].findViewById<View>(R.id.courseDeleteBtn).performClick()
        confirm(t)
        waitFor("course deleted") { server.db.table("companyCourses").size == 1 }
        // The reloaded group holds only 低压电工作业基础, course 101.
        waitFor("reloaded") { courseRows(t, 0).size == 1 && textOf(courseRows(t, 0)[0]).contains("低压电工作业基础") }
        // Group 1 is 技能提升. Its delete button removes the group, leaving only safety in the
        // courseGroups table.
        groupRows(t)[1].findViewById<View>(R.id.sortDeleteBtn).performClick()
        confirm(t)
        waitFor("group deleted") { groupRows(t).size == 1 }
        assertEquals(listOf(safety), server.db.table("courseGroups").map { it["groupId"].asString })
    }

    private fun newCourse(): CreateCompanyCourseActivity {
        // Approval comes first, because an unapproved company is refused course creation.
        approve()
        val t = training()
        click(t, R.id.createCourseBtn)
        return next(t, CreateCompanyCourseActivity::class.java)
    }

    @Test
    fun videoCourseGoesIntoAGroupCreatedOnTheSpot() {
        company()
        val a = newCourse()
        val f = a.supportFragmentManager.fragments.filterIsInstance<CreateCourseForVideoFragment>()[0].requireView()
        type(a, R.id.courseNameEt, "新员工入职安全课")
        // The group is created from the video tab's own dialog and saved to the server before it
        // can be chosen.
        f.findViewById<View>(R.id.addGroupBtn).performClick()
        val create = views(a.window.decorView, CreateGroupDialog::class.java)[0]
        create.findViewById<EditText>(R.id.etNameText).setText("入职培训")
        create.findViewById<View>(R.id.saveBtn).performClick()
        waitFor("group created") { server.db.table("courseGroups").size == 1 }
        chooseGroup(a, f.findViewById(R.id.chooseGroupBtn), 0)
        // The chosen group's title replaces the choose button's text.
        assertEquals("入职培训", (f.findViewById<android.widget.TextView>(R.id.chooseGroupBtn)).text.toString())
        // The first row of the video list holds the add button that opens the album.
        albumPick(rows(f.findViewById(R.id.videoRecyclerView))[0].findViewById(R.id.addImageBtn), imageFile("intro.mp4") to AlbumFile.TYPE_VIDEO)
        type(a, R.id.courseIntroText, "安全须知")
        click(a, R.id.okBtn)
        // Given 20 000 ms rather than the default wait, since this save uploads a video.
        waitFor("saved", 20_000) { a.isFinishing }
        assertEquals("保存成功", lastToast())
        val course = server.db.find("courses", "courseTitle", "新员工入职安全课")
        // A company-made course is stored with courseFrom 2 and fromId set to the company's id.
        assertEquals(listOf("2", "安全须知", user.companyId), listOf(course["courseFrom"].asString, course["descr"].asString, course["fromId"].asString))
        // Besides the .mp4 video URL, the course gets an imageUrl under the server's files/ URL.
        assertTrue(course["videoUrl"].asString.endsWith(".mp4") && course["imageUrl"].asString.startsWith(server.baseUrl + "files/"))
        val link = server.db.find("companyCourses", "courseId", course["courseId"].asString)
        // The new course is linked to the group created on the spot.
        assertEquals(server.db.table("courseGroups")[0]["groupId"].asString, link["groupId"].asString)
    }

    @Test
    fun platformCourseIsChosenBySearch() {
        company()
        // A group must exist so chooseGroup has a row at index 0.
        group("技能提升")
        val a = newCourse()
        click(a, R.id.plateCourseTab)
        val f = a.supportFragmentManager.fragments.filterIsInstance<CreateCourseForPlateFragment>()[0].requireView()
        val list = f.findViewById<RecyclerView>(R.id.courseRecyclerView)
        // search() sets the text and passes 300 ms, the delay the search box waits before
        // searching.
        search(f.findViewById(R.id.searchText), "焊")
        // The search narrows the platform list to the one course containing the typed character.
        waitFor("search") { rows(list).size == 1 && textOf(rows(list)[0]).contains("焊条电弧焊入门") }
        rows(list)[0].performClick()
        chooseGroup(a, f.findViewById(R.id.chooseGroupBtn), 0)
        click(a, R.id.okBtn)
        waitFor("saved") { a.isFinishing }
        assertEquals("保存成功", lastToast())
        // The chosen platform course is 102, and it is the only link stored.
        assertEquals(listOf("102"), server.db.table("companyCourses").map { it["courseId"].asString })
    }

    @Test
    fun staffAreEnrolledAndTheEnrolledListEdited() {
        company()
        // Two staff exist, and only 李雷 is selected for enrolment.
        val lei = staff("李雷"); staff("韩梅梅")
        addCourse(group("安全培训"), "101")
        val t = training()
        waitFor("groups") { groupRows(t).size == 1 }
        expand(t, 0)[0].findViewById<View>(R.id.recordBtn).performClick()
        val enter = next(t, EnterStaffActivity::class.java)
        val rv = enter.findViewById<RecyclerView>(R.id.recyclerview)
        waitFor("staff") { rows(rv).size == 2 }
        rows(rv).first { textOf(it).contains("李雷") }.performClick()
        click(enter, R.id.isaveBtn)
        waitFor("enrolled") { enter.isFinishing }
        // Saving enrols exactly the selected staff member for the course.
        assertEquals(listOf(lei.userId), server.db.table("enrolments").map { it["userId"].asString })

        courseRows(t, 0)[0].findViewById<View>(R.id.btnTitleText).performClick()
        val enrolled = next(t, EnterStaffActivity::class.java)
        val list = enrolled.findViewById<RecyclerView>(R.id.recyclerview)
        waitFor("enrolled list") { rows(list).size == 1 && textOf(rows(list)[0]).contains("李雷") }
        rows(list)[0].findViewById<View>(R.id.deleteBtn).performClick()
        // The delete takes the row out of the adapter at once; the server keeps the enrolment
        // until the save button is tapped.
        assertEquals(0, list.adapter!!.itemCount)
        click(enrolled, R.id.isaveBtn)
        waitFor("saved") { enrolled.isFinishing }
        // Saving the emptied list removes the enrolment on the server.
        assertTrue(server.db.table("enrolments").isEmpty())
    }

    private fun staffList(): StaffListActivity {
        val t = training()
        click(t, R.id.studyRecordBtn)
        return next(t, StaffListActivity::class.java)
    }

    @Test
    fun staffListIndexesByPinyinSearchesAndOpensStudyRecords() {
        company()
        // Three staff are added, and only 王芳 is enrolled in course 101 and has a study record for
        // it.
        staff("李雷"); staff("刘洋")
        val fang = staff("王芳")
        val link = addCourse(group("安全培训"), "101").let { server.db.table("companyCourses")[0]["courseCompanyId"].asString }
        api("POST", "api/company/course-staffs/save", mapOf("courseCompanyId" to link, "userIdList" to listOf(fang.userId)), user.userToken)
        // The study record is sent with 王芳's own token for course 101, class 301.
        api("POST", "api/course/study-record", mapOf("courseId" to "101", "classId" to "301"), fang.userToken)
        val list = staffList()
        assertEquals("员工学习记录", text(list, R.id.tv_bar_title))
        val rv = list.findViewById<RecyclerView>(R.id.recyclerview)
        waitFor("staff") { rows(rv).size == 5 }
        // Five rows: the letter headers L and W plus the three names. 李雷 and 刘洋 both fall under L,
        // and 王芳 under W.
        assertEquals(listOf("L", "李雷", "刘洋", "W", "王芳"), rows(rv).map { textOf(it).first() })
        search(list.findViewById(R.id.searchText), "王")
        // Searching 王 leaves two rows, the W header and 王芳, so the name is row 1.
        waitFor("search") { rows(rv).size == 2 }
        rows(rv)[1].performClick()
        val record = next(list, StaffStudyRecordActivity::class.java)
        // The study-record screen is titled with the staff member's name.
        assertEquals("王芳", text(record, R.id.tv_bar_title))
        val courses = record.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("records") { rows(courses).size == 1 }
        val row = textOf(rows(courses)[0])
        // Because of the recorded study, the course row shows a percentage other than 0%.
        assertTrue(row.contains("低压电工作业基础") && row.any { it.endsWith("%") && it != "0%" })
    }

    @Test
    fun addedStaffShowsInTheList() {
        company()
        val seeker = register("personnel")
        val list = staffList()
        click(list, R.id.tvBarRightBtn)
        val add = next(list, AddOrEditStaffActivity::class.java)
        type(add, R.id.nameText, "赵敏")
        type(add, R.id.phoneText, seeker.loginPhone)
        // creditCodeText is the ID number field, stored as idCard.
        type(add, R.id.creditCodeText, "440301199001010022")
        click(add, R.id.inviteBtn)
        waitFor("added") { add.isFinishing }
        assertEquals("新增员工成功", lastToast())
        val st = server.db.find("staffs", "phone", seeker.loginPhone)
        assertEquals(listOf("赵敏", "440301199001010022", user.companyId), listOf(st["name"].asString, st["idCard"].asString, st["companyId"].asString))
        val rv = list.findViewById<RecyclerView>(R.id.recyclerview)
        // The staff list left behind the form reloads and shows the new staff member.
        waitFor("list follows") { rows(rv).any { textOf(it).contains("赵敏") } }
    }
}
