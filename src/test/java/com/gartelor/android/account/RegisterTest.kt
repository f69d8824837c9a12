/*
 * Covers sign-up and the profile steps that follow it for the three roles: seeker (personnel),
 * teacher and company. The private register helper walks LoginActivity through
 * ChooseIdentityActivity and RegisterActivity to SetPwdActivity. The profile tests log a user in
 * and launch each step screen directly. They drive its pickers and list dialogs through
 * Robolectric's shadow dialogs and answer for the photo album by calling its result callback. They
 * then compare the server database rows with what was entered.
 */
package com.gartelor.android.account

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.login.FillInfoFirstStepActivity
import com.gartelor.android.activity.login.InfoForCompanyFirstStepActivity
import com.gartelor.android.activity.login.InfoForCompanyLastStepActivity
import com.gartelor.android.activity.login.InfoForSeekerLastStepActivity
import com.gartelor.android.activity.login.InfoForTeacherLastStepActivity
import com.gartelor.android.activity.login.ChooseIdentityActivity
import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.activity.login.RegisterActivity
import com.gartelor.android.activity.login.SetPwdActivity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.activity.main.SchoolListActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.UserRole
import com.gartelor.android.stub.server.ApiError
import com.github.gzuliyujiang.dialog.ModalDialog
import com.github.gzuliyujiang.wheelpicker.LinkagePicker
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.google.gson.JsonObject
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

class RegisterTest : AccountTest() {
    /**
     * Confirms the most recent dialog at its current selection; it must be a ModalDialog, or the
     * cast fails.
     */
    private fun okPicker() = (ShadowDialog.getLatestDialog() as ModalDialog).okView.performClick()

    /** Ticks row [index] of the list dialog that the screen opens once the server answers, then confirms. */
    private fun pickFromList(index: Int) {
        waitFor("list dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(dialog).clickOnItem(index)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
    }

    /** The album can't run here: answer the screen as AlbumActivity would, with one picked file. */
    private fun albumAnswers(from: Activity, name: String) {
        // The screen must have just started the album; the check also takes that start off the
        // queue, so later lookups see the next screen.
        assertEquals(AlbumActivity::class.java.name, shadowOf(from).nextStartedActivity?.component?.className)
        // The file's content is its own name, so fetching the uploaded URL later and getting the
        // name back shows this very file reached the server.
        val file = File(app.cacheDir, name).apply { writeText(name) }
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = file.path }))
    }

    private fun grantStorage() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Downloads [url] with a plain OkHttp client and returns the body text.
     */
    private fun fetch(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string()

    /** Opens the school list from [button], taps the first school and hands its result back. */
    private fun pickSchool(from: Activity, button: Int): String {
        click(from, button)
        // The screen opens the school list for a result; the wait ends once such a start is
        // recorded.
        waitFor("school list") { shadowOf(from).peekNextStartedActivityForResult() != null }
        val started = shadowOf(from).nextStartedActivityForResult
        // Drops the same start from the plain started-activity queue, so a later lookup of the
        // next started screen does not return the school list.
        shadowOf(from).nextStartedActivity
        // Runs the school list from the very intent the screen sent, so its result can be
        // delivered back against that intent.
        val list = launch(SchoolListActivity::class.java, started.intent)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerview)
        waitFor("schools") { (rv.adapter?.itemCount ?: 0) > 1 }
        // RecyclerView creates no row views until it is measured and laid out, so a fixed 1080 by
        // 1920 pass is forced before reading childCount.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        (0 until rv.childCount).map(rv::getChildAt).first { it.performClick(); list.isFinishing }
        // The loop above taps rows from the top and stops at the first one whose click finishes
        // the list; first() throws if none does. The list's result code and intent are then handed
        // to the opening screen.
        shadowOf(from).receiveResult(started.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        // Returns what the screen shows after the pick: userSchoolText for userSchoolBtn,
        // jobSchoolText for any other button.
        return text(from, if (button == R.id.userSchoolBtn) R.id.userSchoolText else R.id.jobSchoolText)
    }

    /**
     * Fills the first profile step that seekers and teachers share and returns the chosen school's
     * name. The gender, birthday and city pickers are confirmed as they open, the work-time wheel
     * is moved to position 3, and row 2 of the education list is ticked. The seeker test expects
     * these as sex M, workYear 3 and education 3.
     */
    private fun fillProfile(fill: Activity): String {
        click(fill, R.id.userAvatarBtn)
        albumAnswers(fill, "avatar.jpg")
        type(fill, R.id.userNameText to "王芳", R.id.userIdentityText to "440301199901010022", R.id.userMajorText to "数控技术",
            R.id.userMativeText to "广东潮州", R.id.userEmailText to "wf@example.com", R.id.userAddressText to "科技园1号")
        click(fill, R.id.userGenderBtn)
        okPicker()
        click(fill, R.id.userBirthDayBtn)
        okPicker()
        click(fill, R.id.userWorkTimeBtn)
        (ShadowDialog.getLatestDialog() as OptionPicker).wheelView.setCurrentPosition(3)
        okPicker()
        click(fill, R.id.cityAddressBtn)
        okPicker()
        click(fill, R.id.userEducationBtn)
        pickFromList(2)
        return pickSchool(fill, R.id.userSchoolBtn)
    }

    private fun profile(table: String, user: String): JsonObject = server.db.find(table, "userId", user)!!

    /**
     * Registers through the UI up to the password screen and returns it with matching passwords
     * typed but not yet confirmed. [roleButton] is the child index in the identity group: 0, 1 and
     * 2 are personnel, teacher and company in the tests below. A code is always requested, and a
     * non-null [code] is typed instead of the one that was sent.
     */
    private fun register(fromLogin: LoginActivity, roleButton: Int, phone: String, code: String?): SetPwdActivity {
        click(fromLogin, R.id.registerBtn)
        val choose = next(fromLogin, ChooseIdentityActivity::class.java)
        choose.findViewById<RadioGroup>(R.id.identityGroup).getChildAt(roleButton).performClick()
        waitFor("confirm dialog") { views(choose.window.decorView, ConfirmDialog::class.java).isNotEmpty() }
        // The confirm dialog's cancel button is the one that moves on, as RegisterActivity is
        // expected next.
        views(choose.window.decorView, ConfirmDialog::class.java).first().findViewById<View>(R.id.cancleBtn).performClick()
        val reg = next(choose, RegisterActivity::class.java)
        type(reg, R.id.etPhone to phone)
        val sent = sendCode(reg, phone)
        type(reg, R.id.etSmsCode to (code ?: sent))
        reg.findViewById<CheckBox>(R.id.agreementCheckBox).isChecked = true
        click(reg, R.id.nextBtn)
        val setPwd = next(reg, SetPwdActivity::class.java)
        type(setPwd, R.id.etPassword to "pw123456", R.id.etRePassword to "pw123456")
        return setPwd
    }

    @Test
    fun eachRoleRegistersAndGoesOnToItsProfile() {
        listOf(
            Triple(0, "personnel", FillInfoFirstStepActivity::class.java),
            Triple(1, "teacher", FillInfoFirstStepActivity::class.java),
            Triple(2, "company", InfoForCompanyFirstStepActivity::class.java)
        ).forEach { (button, role, profileStep) ->
            UserManager.justLogout()
            // Appends a random eight-digit number, which gives an 11-digit phone such as
            // 13712345678; justLogout above makes each role start signed out.
            val phone = "137" + (10_000_000..99_999_999).random()
            val setPwd = register(openLogin().second, button, phone, null)
            // In registration the password screen's button reads 下一步 and leads to the role's first
            // profile step.
            assertEquals("下一步", text(setPwd, R.id.okBtn))
            click(setPwd, R.id.okBtn)
            next(setPwd, profileStep)
            val user = server.db.find("users", "phone", phone)!!
            assertEquals(role, user["role"].asString)
            assertEquals("pw123456", user["password"].asString)
            // Registration also signs the user in: UserManager's id matches the new row.
            assertEquals(user["id"].asString, UserManager.userId())
        }
    }

    @Test
    fun registrationGatesAndAWrongCode() {
        val phone = "136" + (10_000_000..99_999_999).random()
        // Types a fixed code instead of the sent one; the test expects the server's wrong-code
        // answer.
        val setPwd = register(openLogin().second, 0, phone, "000000")
        type(setPwd, R.id.etRePassword to "pw654321")
        // The confirm button stays disabled while the two passwords differ.
        assertFalse("passwords differ", setPwd.findViewById<View>(R.id.okBtn).isEnabled)
        type(setPwd, R.id.etRePassword to "pw123456")
        click(setPwd, R.id.okBtn)
        waitFor("error answer") { lastToast() == "验证码错误" }
        // A rejected code leaves no user row, no login and no next screen.
        assertNull(server.db.find("users", "phone", phone))
        assertFalse(UserManager.isLogin())
        assertNull(shadowOf(setPwd).nextStartedActivity)
    }

    @Test
    fun firstProfileStepOfSeekerAndTeacher() {
        grantStorage()
        val seeker = loginAs("personnel")
        // Launches the first step directly with the seeker role in the type extra. The phone field
        // is prefilled with the logged-in user's phone, and the teaching-school button is hidden
        // for a seeker.
        val fill = launch(FillInfoFirstStepActivity::class.java,
            Intent(app, FillInfoFirstStepActivity::class.java).putExtra("type", UserRole.Seeker.value))
        assertEquals(seeker.loginPhone, text(fill, R.id.userPhoneText))
        assertEquals(View.GONE, fill.findViewById<View>(R.id.jobSchoolBtn).visibility)
        click(fill, R.id.nextBtn)
        // Pressing next with nothing filled reports the missing avatar first.
        assertEquals("请选择头像", lastToast())
        val school = fillProfile(fill)
        click(fill, R.id.nextBtn)
        next(fill, InfoForSeekerLastStepActivity::class.java)
        val p = profile("seekers", seeker.userId)
        // The schoolId is looked up by the name the screen showed, so the stored id must match
        // that school.
        assertEquals(listOf("王芳", "M", "3", server.db.find("schools", "name", school)!!["id"].asString, "3", "广东潮州"),
            listOf("name", "sex", "education", "schoolId", "workYear", "nativePlace").map { p[it].asString })
        assertEquals("avatar.jpg", fetch(p["avatar"].asString))

        UserManager.justLogout()
        val teacher = loginAs("teacher")
        val tFill = launch(FillInfoFirstStepActivity::class.java,
            Intent(app, FillInfoFirstStepActivity::class.java).putExtra("type", UserRole.Teacher.value))
        // The teacher fills the same shared fields, then is asked in turn for the teaching school
        // and the taught major before the second step opens.
        fillProfile(tFill)
        click(tFill, R.id.nextBtn)
        assertEquals("请选择任职院校", lastToast())
        val jobSchool = pickSchool(tFill, R.id.jobSchoolBtn)
        click(tFill, R.id.nextBtn)
        assertEquals("请输入教授专业名称", lastToast())
        type(tFill, R.id.teachMajorText to "机械制图")
        click(tFill, R.id.nextBtn)
        next(tFill, InfoForTeacherLastStepActivity::class.java)
        val t = profile("teachers", teacher.userId)
        assertEquals(listOf("王芳", jobSchool, "机械制图"), listOf("name", "positionSchool", "professorMajor").map { t[it].asString })
        assertEquals("avatar.jpg", fetch(t["avatar"].asString))
    }

    @Test
    fun seekerSecondStepSavesTheWantedJob() {
        val user = loginAs("personnel")
        val step = launch(InfoForSeekerLastStepActivity::class.java)
        // Moving the first wheel to 5 and the second to 3 gives the text 5K-8K and stores minMoney
        // 5 and maxMoney 8.
        click(step, R.id.userSalaryText)
        (ShadowDialog.getLatestDialog() as LinkagePicker).wheelLayout.run {
            firstWheelView.setCurrentPosition(5)
            secondWheelView.setCurrentPosition(3)
        }
        okPicker()
        assertEquals("5K-8K", text(step, R.id.userSalaryText))
        type(step, R.id.userPositionText to "数控操作工")
        click(step, R.id.userCityText)
        okPicker()
        click(step, R.id.userStateText)
        // Row 1 of the job-status list is stored as status 2.
        pickFromList(1)
        click(step, R.id.okBtn)
        next(step, MainActivity::class.java)
        val want = profile("seekers", user.userId)["wantJob"].asJsonObject
        assertEquals(listOf("数控操作工", "5", "8", "2"),
            listOf("wantJob", "minMoney", "maxMoney", "status").map { want[it].asString })
        // The city picker is confirmed as it opens, so the test only checks that a city code was
        // stored.
        assertFalse(want["cityCode"].isJsonNull)
    }

    @Test
    fun teacherSecondStepSavesTheIntroduction() {
        val user = loginAs("teacher")
        // Name and sex are set through the API first; saving the introduction must keep the name.
        api("PUT", "api/teacher/modify", mapOf("name" to "周老师", "sex" to "F"), user.userToken)
        val step = launch(InfoForTeacherLastStepActivity::class.java)
        type(step, R.id.editText to "二十年数控教学经验")
        // The counter shows typed length over limit: the nine-character text gives 9/300.
        assertEquals("9/300", text(step, R.id.numberText))
        click(step, R.id.okBtn)
        next(step, MainActivity::class.java)
        val t = profile("teachers", user.userId)
        assertEquals(listOf("二十年数控教学经验", "周老师"), listOf("introduction", "name").map { t[it].asString })
    }

    @Test
    fun companyDataAndDocumentsGoToApproval() {
        grantStorage()
        val user = loginAs("company")
        val first = launch(InfoForCompanyFirstStepActivity::class.java)
        type(first, R.id.companyNameText to "明日机械", R.id.companyCodeText to "91440300MA5F000009",
            R.id.companyMasterText to "赵强", R.id.detailAddressText to "福永街道1号")
        click(first, R.id.companyAddressBtn)
        okPicker()
        // Each document button opens the album, which is answered with a file named after the
        // document, so the approval items can be matched by content.
        listOf(R.id.cardFrontBtn to "front.jpg", R.id.cardBackBtn to "back.jpg", R.id.addCertificatesBtn to "licence.jpg")
            .forEach { (button, file) -> click(first, button); albumAnswers(first, file) }
        click(first, R.id.nextBtn)
        val last = next(first, InfoForCompanyLastStepActivity::class.java)
        type(last, R.id.editText to "数控机床制造")
        // Same counter on the company step, here with a limit of 3000: six characters give 6/3000.
        assertEquals("6/3000", text(last, R.id.numberText))
        click(last, R.id.okBtn)
        next(last, MainActivity::class.java)
        // Approval items keep the order the documents were picked in (front, back, licence), and
        // each has an uploaded file that can be fetched.
        val items = server.db.find("approvals", "userId", user.userId)!!["items"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("id_card_front" to "front.jpg", "id_card_back" to "back.jpg", "business_license" to "licence.jpg"),
            items.map { it["itemKey"].asString to fetch(it["path"].asString) })
        val c = profile("companies", user.userId)
        assertEquals(listOf("明日机械", "91440300MA5F000009", "赵强", "福永街道1号", "数控机床制造"),
            listOf("name", "creditCode", "legalPerson", "address", "introduction").map { c[it].asString })

        // A failed upload hides the loading dialog and keeps the step open for another try.
        server.route("POST", "api/upload") { throw ApiError(500, "服务器错误") }
        // A fresh last step is launched after the failing route is set, so its confirm runs into
        // the failing upload.
        val again = launch(InfoForCompanyLastStepActivity::class.java)
        click(again, R.id.okBtn)
        waitFor("upload failed") { lastToast() == "上传证件照失败" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing || again.isFinishing)
    }

    @Test
    fun profileStepsValidateTheirFields() {
        // Each screen reports its first missing field in a fixed order, checked by pressing
        // confirm again after each field is filled.
        loginAs("company")
        val company = launch(InfoForCompanyFirstStepActivity::class.java)
        click(company, R.id.nextBtn)
        assertEquals("请输入企业名称", lastToast())
        type(company, R.id.companyNameText to "明日机械")
        click(company, R.id.nextBtn)
        assertEquals("请输入信用代码", lastToast())

        val seeker = launch(InfoForSeekerLastStepActivity::class.java)
        click(seeker, R.id.okBtn)
        assertEquals("请选择期望月薪", lastToast())
        click(seeker, R.id.userSalaryText)
        okPicker()
        click(seeker, R.id.okBtn)
        assertEquals("请输入期望职位", lastToast())
        type(seeker, R.id.userPositionText to "电工")
        click(seeker, R.id.okBtn)
        assertEquals("请选择期望城市", lastToast())
        click(seeker, R.id.userCityText)
        okPicker()
        click(seeker, R.id.okBtn)
        assertEquals("请选择求职状态", lastToast())

        val teacher = launch(InfoForTeacherLastStepActivity::class.java)
        click(teacher, R.id.okBtn)
        assertEquals("请输入个人简介", lastToast())
        // Every failed validation keeps its screen open: none of the three started another
        // activity.
        assertTrue(listOf(company, seeker, teacher).none { shadowOf(it).nextStartedActivity != null })
    }
}
