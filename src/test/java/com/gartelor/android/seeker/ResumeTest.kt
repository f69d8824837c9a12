/*
 * Drives the seeker's online resume end to end: education and work entries, the checks on their
 * forms, skill tags and certificates, checking both what the screens show and what the server's
 * tables hold. Each test starts with resume(), which logs a seeker in and opens the resume from
 * the "Mine" menu. It keeps that screen in the resume field, so saved() can return to it after a
 * child form closes. experience() is the shared add, edit and delete walk, and each experience
 * test hands it lambdas to fill, edit and check its own form. says() presses save and compares the
 * toast that follows, and certificate() seeds held certificates through the API before a screen
 * reads them.
 */
package com.gartelor.android.seeker

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.R
import com.gartelor.android.activity.main.OnlineResumeActivity
import com.gartelor.android.activity.user.AddEducationExperienceActivity
import com.gartelor.android.activity.user.AddResumeCertificationActivity
import com.gartelor.android.activity.user.AddWorkExperienceActivity
import com.gartelor.android.activity.user.EditResumeCertificationActivity
import com.gartelor.android.activity.user.EditResumeSkillTagActivity
import com.gartelor.android.activity.user.SeekerCapabilitySpaceActivity
import com.gartelor.android.stub.server.ApiError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ResumeTest : SeekerTest() {
    /**
     * Set only by resume(); saved() and experience() read it, so every test must call resume()
     * before using them.
     */
    private lateinit var resume: OnlineResumeActivity

    private fun resume(): OnlineResumeActivity {
        seeker()
        // menu() builds the started screen through next(), which records its controller;
        // back(resume) depends on that record.
        resume = menu("在线简历", OnlineResumeActivity::class.java)
        // The resume counts as loaded once it shows the logged-in user's phone; reading rows
        // earlier could find an empty list.
        waitFor("resume") { text(resume, R.id.userPhoneText) == user.loginPhone }
        return resume
    }

    /**
     * Presses [button] on the child form [a], waits for the form to finish, checks the toast, then
     * pauses and resumes the resume screen as a user returning to it.
     */
    private fun saved(a: Activity, button: Int, toast: String) {
        click(a, button)
        // The label names the expected toast, but the wait is on the form finishing; the toast
        // itself is compared on the next line.
        waitFor(toast) { a.isFinishing }
        assertEquals(toast, lastToast())
        back(resume)
    }

    /** Adds, edits and deletes one entry of a resume list the way the user does. */
    private fun <T : Activity> experience(list: Int, add: Int, cls: Class<T>, table: String, fill: (T) -> Unit, nameField: Int, name: String, edit: (T) -> Unit, edited: () -> Unit) {
        // The same list view is used for the whole walk, because the resume screen object stays
        // alive across every child form.
        val rv = resume.findViewById<RecyclerView>(list)
        click(resume, add)
        var a = next(resume, cls)
        fill(a)
        saved(a, R.id.saveBtn, "设置成功")
        // Waits for a row showing [name] to appear after the save, and clicking it opens the same
        // form class again, this time for editing.
        row(rv, name).performClick()
        a = next(resume, cls)
        assertEquals(name, text(a, nameField))
        // The bar title's edit prefix is what tells the edit form apart from the add form.
        assertTrue(text(a, R.id.tv_bar_title).startsWith("编辑"))
        edit(a)
        saved(a, R.id.saveBtn, "设置成功")
        // Runs the test's own checks on the stored entry and the resume row before the count
        // below.
        edited()
        // Exactly one stored entry for this user shows that the edit changed the entry in place
        // and did not add a second one.
        assertEquals(1, server.db.table(table).count { it["userId"].asString == user.userId })
        row(rv, name).performClick()
        a = next(resume, cls)
        saved(a, R.id.deleteBtn, "删除成功")
        // The delete is checked twice: the row leaves the resume list here, and the user's entry
        // leaves the table on the next line.
        waitFor("row gone") { rows(rv).none { textOf(it).contains(name) } }
        assertTrue(server.db.table(table).none { it["userId"].asString == user.userId })
    }

    @Test
    fun educationExperienceAddEditDelete() {
        resume()
        experience(R.id.educationExperienceRecyclerView, R.id.addEducationExperienceBtn, AddEducationExperienceActivity::class.java, "educations", {
            type(it, R.id.schoolNameText, "深圳职业技术学院")
            type(it, R.id.userMajorText, "电气自动化")
            // Each time field opens a two-wheel picker; wheel() pairs the positions with the
            // visible wheels in order and presses ok.
            click(it, R.id.schoolTimeStartText); wheel(4, 8)
            click(it, R.id.schoolTimeEndText); wheel(2, 5)
        }, R.id.schoolNameText, "深圳职业技术学院", {
            type(it, R.id.userMajorText, "机电一体化")
            click(it, R.id.schoolTimeEndText); wheel(0, 0)
        }) {
            val e = server.db.find("educations", "userId", user.userId)
            assertEquals(listOf("机电一体化", "至今"), listOf(e["majorCourses"].asString, e["endTime"].asString))
            // row() waits, so this also proves the resume list was refreshed with the edited major
            // after returning.
            row(resume.findViewById(R.id.educationExperienceRecyclerView), "所属专业：机电一体化")
        }
    }

    @Test
    fun workExperienceAddEditDelete() {
        resume()
        experience(R.id.workExperienceRecyclerView, R.id.addWorkExperienceBtn, AddWorkExperienceActivity::class.java, "experiences", {
            type(it, R.id.companyNameText, "东莞宏达精密机械有限公司")
            click(it, R.id.workTimeStartText); wheel(3, 6)
            click(it, R.id.workTimeEndText); wheel(0, 0)
            type(it, R.id.jobNameText, "维修电工")
        }, R.id.companyNameText, "东莞宏达精密机械有限公司", {
            type(it, R.id.jobNameText, "设备主管")
        }) {
            // The edited job name is stored in the positionName field of the user's experience
            // entry.
            assertEquals("设备主管", server.db.find("experiences", "userId", user.userId)["positionName"].asString)
            row(resume.findViewById(R.id.workExperienceRecyclerView), "担任职位：设备主管")
        }
    }

    @Test
    fun experienceFormsCheckTheirFields() {
        resume()
        // The education form is saved at each step with a field still missing, and each toast
        // names the first field its check finds missing.
        click(resume, R.id.addEducationExperienceBtn)
        var a: Activity = next(resume, AddEducationExperienceActivity::class.java)
        says(a, "请输入学校名称")
        type(a, R.id.schoolNameText, "深圳职业技术学院")
        says(a, "请输入专业名称")
        type(a, R.id.userMajorText, "电气自动化")
        says(a, "请设置时间")
        click(a, R.id.schoolTimeStartText); wheel(2, 0)
        click(a, R.id.schoolTimeEndText); wheel(4, 0)
        says(a, "开始时间不能大于结束时间")
        // The work form is opened from the resume while the education form was never saved, so
        // nothing reaches the server from it.
        click(resume, R.id.addWorkExperienceBtn)
        a = next(resume, AddWorkExperienceActivity::class.java)
        says(a, "请输入公司名称")
        type(a, R.id.companyNameText, "宏达")
        says(a, "请设置在职时间")
        click(a, R.id.workTimeStartText); wheel(0, 0)
        click(a, R.id.workTimeEndText); wheel(3, 0)
        says(a, "开始时间不能大于结束时间")
        // Moving the end back to the first position clears the time error, so the next save
        // reports the missing job name.
        click(a, R.id.workTimeEndText); wheel(0, 0)
        says(a, "请输入岗位名称")
        // None of the failed saves in either form may leave an entry for this user in either
        // table.
        assertTrue(server.db.table("educations").none { it["userId"].asString == user.userId } && server.db.table("experiences").none { it["userId"].asString == user.userId })
    }

    private fun says(a: Activity, message: String) {
        // Shared save-and-check step: the toast is read only after the always-true waitFor
        // returns.
        click(a, R.id.saveBtn)
        waitFor { true }
        assertEquals(message, lastToast())
    }

    /** A certificate the seeker already holds (code from the certificate tree). */
    private fun certificate(code: String) = api("POST", "api/resume/certificates/save", mapOf("code" to code,
        "certificateList" to listOf(mapOf("filePath" to server.baseUrl + "files/company.png"))), user.userToken)

    /** The row of a tag group list (groups holding tag lists) that shows [name]. */
    private fun tag(rv: RecyclerView, name: String): View {
        // Tag groups nest one list per row, so this lays out each group's inner tag list and
        // flattens all of their rows.
        fun tags() = rows(rv).flatMap { rows(it.findViewById(R.id.tagRecyclerView)) }
        // The groups load after the screen opens, so a tag is looked up only once some row shows
        // [name].
        waitFor("tag $name") { tags().any { textOf(it).contains(name) } }
        return tags().first { textOf(it).contains(name) }
    }

    @Test
    fun skillTagsShowOnResumeAndCapabilitySpace() {
        resume()
        // Two held certificates are seeded, but only one is selected below, so the other must stay
        // unselected and be left off the resume.
        certificate("K001"); certificate("H001")
        click(resume, R.id.editSkillTagBtn)
        val a = next(resume, EditResumeSkillTagActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.skillTagRecyclerView)
        tag(rv, "低压电工作业证").performClick()
        // An activated check icon is how a tag row shows that it is selected.
        assertTrue(tag(rv, "低压电工作业证").findViewById<View>(R.id.itemCheckIcon).isActivated)
        assertFalse(tag(rv, "职业技能大赛获奖证书").findViewById<View>(R.id.itemCheckIcon).isActivated)
        saved(a, R.id.saveBtn, "保存成功")
        val held = server.db.find("certificates", "code", "K001")
        // shownTags is stored as a JSON array holding the held certificate's id string, not its
        // code.
        assertEquals("[\"${held["id"].asString}\"]", record()["shownTags"].toString())
        row(resume.findViewById(R.id.skillTagRecyclerView), "低压电工作业证")
        assertFalse(rows(resume.findViewById(R.id.skillTagRecyclerView)).any { textOf(it).contains("职业技能大赛获奖证书") })
        val space = menu("能力空间", SeekerCapabilitySpaceActivity::class.java)
        val lit = tag(space.findViewById(R.id.qualificationsTagRecyclerView), "低压电工作业证").findViewById<TextView>(R.id.tagText)
        val unlit = tag(space.findViewById(R.id.qualificationsTagRecyclerView), "焊工职业技能等级证书").findViewById<TextView>(R.id.tagText)
        // On the capability space the tag shown on the resume is drawn in the first color and the
        // other tag in the grey second one.
        assertEquals(listOf(Color.parseColor("#3875F6"), Color.parseColor("#999999")), listOf(lit.currentTextColor, unlit.currentTextColor))
    }

    @Test
    fun myCertificatesListDeleteAndAdd() {
        resume()
        certificate("E001")
        click(resume, R.id.editCertificateBtn)
        val list = next(resume, EditResumeCertificationActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.certificationRecyclerView)
        // Only the certificate seeded by this test is listed, so row 0 is that certificate.
        waitFor("listed") { rows(rv).size == 1 }
        rows(rv)[0].findViewById<View>(R.id.deleteBtn).performClick()
        waitFor("deleted") { lastToast() == "删除成功" }
        assertTrue(server.db.table("certificates").none { it["userId"].asString == user.userId })
        for ((kind, name) in listOf(1 to "教师资格证", 3 to "华为HCIA")) {
            assertEquals("添加证书", text(list, R.id.tvBarRightBtn))
            click(list, R.id.tvBarRightBtn)
            val a = next(list, AddResumeCertificationActivity::class.java)
            // Gives the certificate tree time to load before the type picker is opened.
            waitFor("tree") { true }
            click(a, R.id.typeBtn); wheel(kind)
            if (kind == 3) type(a, R.id.etNameEdit, name) else { click(a, R.id.nameBtn); wheel(0) }
            click(a, R.id.addImageBtn); albumAnswer("front.png")
            click(a, R.id.addOtherImageBtn); albumAnswer("audit.png")
            click(a, R.id.saveBtn)
            waitFor("saved") { a.isFinishing }
            assertEquals("设置成功", lastToast())
            back(list)
            val c = server.db.find("certificates", "fileName", name)
            // Both picked images, front and audit, must have been uploaded and stored as paths
            // under the server's files URL.
            assertEquals(2, c.getAsJsonArray("pathList").count { it.asString.startsWith(server.baseUrl + "files/") })
        }
        // After returning, the list shows both new certificates; the deleted one is gone.
        waitFor("both listed") { rows(rv).size == 2 }
    }

    @Test
    fun certificateFormChecksItsFields() {
        resume()
        click(resume, R.id.editCertificateBtn)
        val list = next(resume, EditResumeCertificationActivity::class.java)
        click(list, R.id.tvBarRightBtn)
        val a = next(list, AddResumeCertificationActivity::class.java)
        says(a, "请选择证书类型")
        click(a, R.id.nameBtn)
        // The name button refuses before any type is chosen, showing the same toast without a
        // save.
        assertEquals("请选择证书类型", lastToast())
        // Type 3 asks for a typed name and type 1 asks for a picked name, so the missing-name
        // toast depends on the chosen type.
        click(a, R.id.typeBtn); wheel(3)
        says(a, "请输入证书名称")
        click(a, R.id.typeBtn); wheel(1)
        says(a, "请选择证书名称")
        click(a, R.id.nameBtn); wheel(1)
        says(a, "请上传证书电子件")
        click(a, R.id.addImageBtn); albumAnswer("front.png")
        says(a, "请上传证书审核件")
        click(a, R.id.addOtherImageBtn); albumAnswer("audit.png")
        // A failed upload fails the save, which the screen shows, and it stays open.
        server.route("POST", "api/upload") { throw ApiError(500, "服务器错误") }
        click(a, R.id.saveBtn)
        // The upload error surfaces as the form's own failure toast, and no certificate entry is
        // written for the user.
        waitFor("upload failed") { lastToast() == "上传证书失败" }
        assertFalse(a.isFinishing)
        assertTrue(server.db.table("certificates").none { it["userId"].asString == user.userId })
    }
}
