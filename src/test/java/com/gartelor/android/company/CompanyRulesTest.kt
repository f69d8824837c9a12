/*
 * Checks the rules the company screens enforce before anything reaches the server. These are the
 * required-field order on each form, the certification gate on publishing and course creation, the
 * menu entries each kind of user sees, how a server refusal is shown and what an expired token
 * does. The expect helper taps a save button once per step, compares the toast with the step's
 * message and only then fills that field, so a step list spells out the exact order in which a
 * form checks its fields. Tests end by asserting on the stub server's tables or on started
 * activities, so a form that sent data with a field missing would fail.
 */
package com.gartelor.android.company

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.activity.user.AddOrEditJobActivity
import com.gartelor.android.activity.user.AddOrEditStaffActivity
import com.gartelor.android.activity.user.CreateCompanyCourseActivity
import com.gartelor.android.activity.user.EditCompanyCertificationActivity
import com.gartelor.android.activity.user.EditCompanyInfoActivity
import com.gartelor.android.activity.user.PositionManagementActivity
import com.gartelor.android.activity.user.TrainingManagementActivity
import com.gartelor.android.fragment.user.CreateCourseForPlateFragment
import com.gartelor.android.fragment.user.CreateCourseForVideoFragment
import com.github.gzuliyujiang.wheelpicker.AddressPicker
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.yanzhenjie.album.AlbumFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CompanyRulesTest : CompanyTest() {
    /** Each tap on [save] must toast the step's message; then the step fills that field. */
    private fun expect(save: View, vararg steps: Pair<String, () -> Unit>) = steps.forEach { (message, fill) ->
        pause()
        // The pause before each tap (one second by default) passes enough looper time that a
        // button ignoring quick repeat taps still reacts.
        save.performClick()
        assertEquals(message, lastToast())
        // Every form's final step has an empty fill, so no form is ever completed and none should
        // submit.
        fill()
    }

    /**
     * Takes the address picker's rows as they open; these checks do not depend on which address is
     * chosen.
     */
    private fun pickAddress() = (ShadowDialog.getLatestDialog() as AddressPicker).okView.performClick()

    @Test
    fun formsAskForTheFirstMissingFieldAndSendNothing() {
        company()
        val cert = launch(EditCompanyCertificationActivity::class.java)
        // On the certification screen the first tap only enters editing, so the field checks start
        // with the next tap.
        click(cert, R.id.tvBarRightBtn)
        expect(cert.findViewById(R.id.tvBarRightBtn), "请上传营业执照" to { image(cert, R.id.businessLicenseCover) },
            "请上传身份证正面照片" to { image(cert, R.id.ideCardLeftCover) }, "请上传身份证反面照片" to {})
        val info = launch(EditCompanyInfoActivity::class.java)
        // The steps start only after the editor shows the loaded login phone.
        waitFor("loaded") { text(info, R.id.phoneNumberText) == user.loginPhone }
        expect(info.findViewById(R.id.tvBarRightBtn), "请输入企业名称" to { type(info, R.id.companyNameText, "星河") },
            "请输入信用代码" to { type(info, R.id.creditCodeText, "9144") }, "请输入法人姓名" to { type(info, R.id.legalNameText, "王海") },
            "请选择企业注册地" to { click(info, R.id.companyAddressBtn); pickAddress() }, "请输入详细地址" to { type(info, R.id.detailAddressText, "8号") },
            "请输入公司介绍" to { type(info, R.id.companyIntroText, "介绍") }, "请上传公司相册" to {})
        // The job form is launched directly rather than through the menu, so the approval gate
        // tested below does not stop it. It checks fourteen fields in the listed order, and each
        // picker step opens its dialog with a click and confirms a row.
        val job = launch(AddOrEditJobActivity::class.java)
        expect(job.findViewById(R.id.tvBarRightBtn), "请输入职位名称" to { type(job, R.id.positionNameText, "电工") },
            "请选择岗位方向" to { click(job, R.id.positionTypeBtn); (ShadowDialog.getLatestDialog() as OptionPicker).okView.performClick() },
            "请选择经验要求" to { click(job, R.id.requirementBtn); pickRange(1, 1) }, "请选择最高学历" to { click(job, R.id.highMajorBtn); pickListItem(0) },
            "请选择薪资范围" to { click(job, R.id.salaryBtn); pickRange(5, 1) }, "请输入招聘人数" to { type(job, R.id.hireNumberText, "2") },
            "请选择企业注册地" to { click(job, R.id.companyAddressBtn); pickAddress() }, "请选择技能标签" to { pickTags(job, R.id.certificateRequirementsBtn, 0) },
            "请选择福利待遇" to { pickTags(job, R.id.fringeBenefitsBtn, 0) }, "请输入详细地址" to { type(job, R.id.workAddressText, "8号") },
            "请输入职位描述" to { type(job, R.id.jobDescriptionText, "维修") }, "请上传发布人头像" to { image(job, R.id.userAvatarBtn) },
            "请输入发布人岗位" to { type(job, R.id.publishPositionText, "人事") }, "请输入发布人姓名" to {})
        val staff = launch(AddOrEditStaffActivity::class.java)
        // On the staff form the save button is inviteBtn, and the checks run name, phone, then ID
        // number.
        expect(staff.findViewById(R.id.inviteBtn), "请输入姓名" to { type(staff, R.id.nameText, "赵敏") },
            "请输入手机号" to { type(staff, R.id.phoneText, "13900000000") }, "请输入身份证号" to {})
        // A course group is created first so that chooseGroup has a row at index 0 to pick.
        api("POST", "api/company/course-groups/create", mapOf("groupTitle" to "入职培训"), user.userToken)
        val course = launch(CreateCompanyCourseActivity::class.java)
        val video = course.supportFragmentManager.fragments.filterIsInstance<CreateCourseForVideoFragment>()[0].requireView()
        // The video tab checks title, group, video and introduction in that order. Its last fill
        // switches to the platform tab instead of typing an introduction.
        expect(course.findViewById(R.id.okBtn), "请输入课程标题" to { type(course, R.id.courseNameEt, "安全课") },
            "请选择分组" to { chooseGroup(course, video.findViewById(R.id.chooseGroupBtn), 0) },
            "请上传视频" to { albumPick(rows(video.findViewById(R.id.videoRecyclerView))[0].findViewById(R.id.addImageBtn), imageFile("v.mp4") to AlbumFile.TYPE_VIDEO) },
            "填写课程介绍" to { click(course, R.id.plateCourseTab) })
        // The platform fragment's view is looked up after the tab switch has made it current.
        val plate = course.supportFragmentManager.fragments.filterIsInstance<CreateCourseForPlateFragment>()[0].requireView()
        // The title typed on the video tab still counts here, so the platform tab first asks for a
        // group, then for a course.
        expect(course.findViewById(R.id.okBtn), "请选择分组" to { chooseGroup(course, plate.findViewById(R.id.chooseGroupBtn), 0) }, "请选择课程" to {})
        // No form has closed; in the other tests these screens close after a successful save.
        assertFalse(listOf(cert, info, job, staff, course).any { it.isFinishing })
        // Nothing reached the server: there is no approval row and no position, staff or
        // company-course row for this company.
        assertNull(server.db.find("approvals", "userId", user.userId))
        assertTrue(listOf("positions", "staffs", "companyCourses").all { t -> server.db.table(t).none { it["companyId"]?.asString == user.companyId } })
    }

    @Test
    fun publishingAndNewCoursesWaitForAnApprovedCompany() {
        company()
        // Both management screens open for an unapproved company; only the actions inside them are
        // refused with a toast.
        val pm = menu("职位管理", PositionManagementActivity::class.java)
        val t = menu("培训管理", TrainingManagementActivity::class.java)
        click(pm, R.id.tvBarRightBtn)
        assertEquals("您尚未完成企业认证无法发布职位", lastToast())
        click(t, R.id.createCourseBtn)
        assertEquals("您尚未完成企业认证无法创建课程", lastToast())
        // Checked on the application's shadow, so neither activity started any screen.
        assertNull(shadowOf(app).nextStartedActivity)
        // approve() submits and approves the certificates and waits until the app reports
        // approval; after that, the same taps start the form screens.
        approve()
        click(pm, R.id.tvBarRightBtn)
        next(pm, AddOrEditJobActivity::class.java)
        click(t, R.id.createCourseBtn)
        next(t, CreateCompanyCourseActivity::class.java)
    }

    private fun menuLabels(): List<String> {
        val rv: RecyclerView = mineMenu(mine())
        waitFor("menu") { rows(rv).isNotEmpty() }
        // Collects every text of every menu row into one flat list.
        return rows(rv).flatMap { textOf(it) }
    }

    @Test
    fun onlyALoggedInCompanySeesTheCompanyMenu() {
        agree()
        // Without company() the menu belongs to a user who is not logged in, as the login screen
        // opening from its first row confirms.
        val main = mine()
        waitFor("menu") { rows(mineMenu(main)).isNotEmpty() }
        assertFalse(rows(mineMenu(main)).flatMap { textOf(it) }.contains("企业认证"))
        rows(mineMenu(main))[0].performClick()
        next(main, LoginActivity::class.java)
        loginAs("personnel")
        // A personnel account sees none of the three company entries.
        assertTrue(menuLabels().intersect(listOf("企业认证", "职位管理", "培训管理")).isEmpty())
        // Logs the personnel account out before company() logs in as a company.
        UserManager.justLogout()
        company()
        // A company sees exactly these four entries, in this order.
        assertEquals(listOf("企业认证", "职位管理", "培训管理", "设置"), menuLabels())
    }

    @Test
    fun serverRefusalIsShownAndTheFormStaysOpen() {
        company()
        val phone = register("personnel").loginPhone
        // A staff row with this phone is created through the API first. The form then reuses the
        // phone with a different name and ID number.
        api("POST", "api/company/staffs/add", mapOf("name" to "赵敏", "idCard" to "440301199001010022", "phone" to phone), user.userToken)
        val add = launch(AddOrEditStaffActivity::class.java)
        type(add, R.id.nameText, "赵敏二")
        type(add, R.id.phoneText, phone)
        // On the staff form, creditCodeText holds the ID number, as the stored idCard in the
        // training tests confirms.
        type(add, R.id.creditCodeText, "440301199001010033")
        click(add, R.id.inviteBtn)
        // The server refuses the repeated phone, and its message shows as the toast.
        waitFor("refused") { lastToast() == "该员工已存在" }
        assertFalse(add.isFinishing)
        // The refused form stays open, and the staffs table still holds only the row from the API.
        assertEquals(1, server.db.table("staffs").size)
    }

    @Test
    fun expiredLoginLogsOutAndOpensLogin() {
        company()
        api("POST", "api/company/course-groups/create", mapOf("groupTitle" to "入职培训"), user.userToken)
        val t = menu("培训管理", TrainingManagementActivity::class.java)
        val groups = t.findViewById<RecyclerView>(R.id.courseRecyclerView)
        waitFor("groups") { rows(groups).any { textOf(it).contains("入职培训") } }
        // The token the app holds is logged out on the server side only, so the app's next request
        // with it meets an expired login.
        api("GET", "api/logout", token = user.userToken)
        // Tapping a group title loads that group's courses, which sends a request with the old
        // token.
        rows(groups)[0].findViewById<View>(R.id.titleLayout).performClick()
        waitFor("logged out") { !UserManager.isLogin() }
        assertEquals("登录失效，请重新登录", lastToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Besides logging out, showing the toast and starting login, the app closes the training
        // screen.
        assertTrue(t.isFinishing)
    }
}
