/*
 * Tests the teacher's side of the Mine tab: profile editing with pickers and an avatar,
 * certification upload and review, course lists per tab, creating and editing video and image-text
 * courses, lives, feedback, the order in which forms report missing fields, role gating, and
 * server and login errors. Unlike the seeker tests, it uses its own private helpers: next() builds
 * whichever activity was started last, row() finds a list row by adapter position after a fixed
 * layout, and pick() answers the album screen. Before each test a teacher logs in and storage
 * access is granted. file() writes each file's own name as its bytes, so fetching a stored URL and
 * getting that name back shows which file the server kept.
 */
package com.gartelor.android.teacher

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.gartelor.android.AppTest
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.course.ImageTextCourseDetailActivity
import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.activity.main.SchoolListActivity
import com.gartelor.android.activity.user.CourseManagementActivity
import com.gartelor.android.activity.user.CreateLiveActivity
import com.gartelor.android.activity.user.CreateTeacherCourseActivity
import com.gartelor.android.activity.user.EditTeacherCertificationActivity
import com.gartelor.android.activity.user.FeedbackActivity
import com.gartelor.android.activity.user.MyLiveActivity
import com.gartelor.android.activity.user.MyPlayBackActivity
import com.gartelor.android.activity.user.SeekerMyInfoActivity
import com.gartelor.android.activity.user.SettingActivity
import com.gartelor.android.activity.user.TeacherMyInfoActivity
import com.gartelor.android.adapter.main.HomeMenuAdapter
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.PinYinSectionEntity
import com.gartelor.android.entity.SchoolInfo
import com.gartelor.android.entity.UserInfo
import com.gartelor.android.fragment.main.MainMineFragment
import com.gartelor.android.fragment.user.CourseManagementFragment
import com.gartelor.android.fragment.user.CreateTeacherCourseForImageFragment
import com.gartelor.android.fragment.user.CreateTeacherCourseForVideoFragment
import com.gartelor.android.rich.AREditor
import com.gartelor.android.stub.server.ApiError
import com.chad.library.adapter.base.BaseQuickAdapter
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
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

class TeacherMineTest : AppTest() {
    /**
     * The teacher logged in by teacher(); its id and token tie the API calls and table lookups to
     * this user.
     */
    private lateinit var me: UserInfo

    @Before
    fun teacher() {
        me = loginAs("teacher")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(from: Activity): T {
        shadowOf(Looper.getMainLooper()).idle()
        // Fails at once when no start was recorded, where a null intent would otherwise fail with
        // a less clear error.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        // The cast is unchecked, so a wrong T fails only where the caller uses the result, as a
        // ClassCastException.
        return launch(Class.forName(intent.component!!.className) as Class<T>, intent)
    }

    private fun mine(): MainActivity {
        // Launches a fresh main screen, opens its fourth tab, and waits until the menu adapter has
        // items.
        val main = launch(MainActivity::class.java)
        main.findViewById<LinearLayout>(R.id.tabLayout).getChildAt(3).performClick()
        waitFor("mine menu") { menu(main).itemCount > 0 }
        return main
    }

    private fun menuView(main: MainActivity): RecyclerView = main.supportFragmentManager.fragments
        .filterIsInstance<MainMineFragment>().single().requireView().findViewById(R.id.menuRecyclerView)

    private fun menu(main: MainActivity) = menuView(main).adapter as HomeMenuAdapter

    /**
     * The default argument launches a new main screen; a label missing from the menu gives index
     * -1, and row() then fails on a null holder.
     */
    private fun <T : Activity> fromMine(label: String, main: MainActivity = mine()): T {
        row(menuView(main), menu(main).data.indexOfFirst { it.text == label }).performClick()
        return next(main)
    }

    private fun row(rv: RecyclerView, pos: Int): View {
        // A fixed 1080 by 1920 layout makes view holders exist, so only positions that fit in that
        // height can be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * The add button sits in the last row of a media list, after any rows for media already
     * picked.
     */
    private fun addMedia(rv: RecyclerView) = row(rv, rv.adapter!!.itemCount - 1).findViewById<View>(R.id.addImageBtn).performClick()

    /** Answers the album screen that the last albumPick opened, as its "done" button would. */
    private fun pick(vararg files: File, type: Int = AlbumFile.TYPE_IMAGE) {
        // sResult is cleared before onAction runs, so each later pick needs a new open of the
        // album screen.
        val result = AlbumActivity.sResult ?: throw AssertionError("album not opened")
        AlbumActivity.sResult = null
        result.onAction(ArrayList(files.map { f -> AlbumFile().apply { path = f.path; mediaType = type } }))
    }

    private fun file(name: String) = File(app.cacheDir, name).apply { writeBytes(name.toByteArray()) }

    /**
     * Makes a blocking HTTP request and returns the body as a string, which the tests compare with
     * file names.
     */
    private fun fetch(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.string() }

    private fun choose(position: Int) {
        // Sets the single wheel of the latest option picker and presses ok, the same way wheel()
        // does for the seeker's pickers.
        val picker = ShadowDialog.getLatestDialog() as OptionPicker
        picker.wheelView.setCurrentPosition(position)
        picker.okView.performClick()
    }

    /**
     * Creates a course through the API with fixed fields; a [token] from another teacher makes a
     * course the current teacher does not own.
     */
    private fun course(type: Int, title: String, token: String = me.userToken) = api("POST", "api/teacher/course/create",
        mapOf("courseType" to type, "courseTitle" to title, "courseSubTitle" to "副标题", "imageUrl" to server.baseUrl + "files/company.png",
            "videoUrl" to server.baseUrl + "files/v.mp4", "classContent" to "<p>内容</p>"), token)

    private fun lastCourse(): JsonObject = server.db.table("courses").last()

    private fun <T : Fragment> form(activity: FragmentActivity, cls: Class<T>): View =
        activity.supportFragmentManager.fragments.single { cls.isInstance(it) }.requireView()

    private fun page(manage: CourseManagementActivity, position: Int): RecyclerView =
        manage.supportFragmentManager.fragments.filterIsInstance<CourseManagementFragment>()
            .single { it.requireArguments().getInt("position") == position }.requireView().findViewById(R.id.recyclerView)

    @Suppress("UNCHECKED_CAST")
    private fun titles(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<CourseInfoDTO, *>).data.map { it.courseTitle }

    private fun EditText.type(text: String) = apply { setText(text) }

    private fun click(root: Activity, id: Int) = root.findViewById<View>(id).performClick()

    /**
     * Seeds a complete teacher profile through the API, so screens open already filled in.
     */
    private fun profile() = api("PUT", "api/teacher/modify", mapOf("name" to "王老师", "sex" to "M", "birthday" to "1985-03-02",
        "idCard" to "440301198503020011", "education" to "5", "schoolId" to "1", "major" to "电气自动化", "nativePlace" to "湖南长沙",
        "email" to "w@example.com", "positionSchool" to "深圳职业技术学院", "professorMajor" to "PLC编程", "joinWorkTime" to "10",
        "addressCodeName" to "广东省-深圳市-南山区", "provinceCode" to "440000", "cityCode" to "440300", "areaCode" to "440305",
        "address" to "西丽湖路1号", "introduction" to "十年教龄"), me.userToken)

    private val certificationSlots = listOf(R.id.schoolProveImage, R.id.teacherQualificationImage,
        R.id.teacherWorkLicenseImage, R.id.ideCardLeftCover, R.id.ideCardRightCover)

    @Test
    fun editProfileWithPickersAndAvatar() {
        profile()
        val main = mine()
        click(main, R.id.userTopPanel)
        val info = next<TeacherMyInfoActivity>(main)
        val name = info.findViewById<EditText>(R.id.userNameText)
        waitFor("profile") { name.text.toString() == "王老师" }
        assertEquals("本科", info.findViewById<TextView>(R.id.userEducationText).text.toString())
        // The name field is not editable until the right bar button switches the screen into edit
        // mode.
        assertFalse(name.isFocusableInTouchMode)
        click(info, R.id.tvBarRightBtn)
        assertTrue(name.isFocusableInTouchMode)
        name.type("李老师")
        click(info, R.id.userGenderBtn)
        choose(1)
        click(info, R.id.teachTimeBtn)
        choose(8)
        click(info, R.id.userEducationBtn)
        waitFor("education list") { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).clickOnItem(3); it.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        click(info, R.id.jobSchoolBtn)
        val schools = next<SchoolListActivity>(info)
        val list = schools.findViewById<RecyclerView>(R.id.recyclerview)
        @Suppress("UNCHECKED_CAST") val rows = { (list.adapter as BaseQuickAdapter<PinYinSectionEntity<SchoolInfo>, *>).data }
        waitFor("schools") { rows().isNotEmpty() }
        // The school list holds pinyin section headers, so the first row that is not a header is
        // the first school.
        val school = rows().indexOfFirst { !it.isHeader }
        row(list, school).performClick()
        // The school list was built by next(), not forResult(), so its result is handed back to
        // the profile by hand.
        shadowOf(info).receiveResult(schools.intent, Activity.RESULT_OK, shadowOf(schools).resultIntent)
        assertEquals(listOf("大专", rows()[school].t.name), listOf(R.id.userEducationText, R.id.jobSchoolText).map { info.findViewById<TextView>(it).text.toString() })
        click(info, R.id.userAvatarBtn)
        pick(file("avatar.png"))
        click(info, R.id.tvBarRightBtn)
        waitFor("saved") { info.isFinishing }
        assertEquals("保存成功", lastToast())
        val t = server.db.find("teachers", "userId", me.userId)!!
        assertEquals(listOf("李老师", "F", "8", "4", rows()[school].t.name, rows()[school].t.id),
            listOf("name", "sex", "joinWorkTime", "education", "positionSchool", "positionSchoolId").map { t[it].asString })
        // The stored avatar URL must serve the bytes of the picked file.
        assertEquals("avatar.png", fetch(t["avatar"].asString))
    }

    @Test
    fun certificationSubmitsFiveDocumentsThenShowsReview() {
        val cert = fromMine<EditTeacherCertificationActivity>("个人认证")
        val keys = listOf("school_unit_certificate", "teacher_qualification_certificate", "teacher_work_card", "id_card_front", "id_card_back")
        // Each slot opens the album and gets its own file, named after the item key it must be
        // stored under.
        certificationSlots.zip(keys).forEach { (id, key) -> click(cert, id); pick(file("$key.jpg")) }
        click(cert, R.id.saveBtn)
        waitFor("submitted") { cert.isFinishing }
        assertEquals("保存成功", lastToast())
        val approval = server.db.find("approvals", "userId", me.userId)!!
        // A fresh submission is stored with status 0, which the reopened screen shows as under
        // review.
        assertEquals(0, approval["status"].asInt)
        assertEquals(keys.map { "$it.jpg" }, keys.map { k ->
            fetch(approval["items"].asJsonArray.map { it.asJsonObject }.single { it["itemKey"].asString == k }["path"].asString) })
        val reviewing = launch(EditTeacherCertificationActivity::class.java)
        waitFor("review state") { reviewing.findViewById<TextView>(R.id.ideCardStatusText).text.toString() == "证件审核中，请耐心等待..." }
        // A rejection with a reason is recorded; the next opening shows that reason and the button
        // to change the document.
        server.review("approval", me.userId, false, "照片模糊")
        val rejected = launch(EditTeacherCertificationActivity::class.java)
        waitFor("rejection") { rejected.findViewById<TextView>(R.id.schoolProveStatusText).text.toString() == "审核未通过，理由：照片模糊" }
        assertEquals(View.VISIBLE, rejected.findViewById<View>(R.id.changeSchoolProveBtn).visibility)

        // A failed upload fails the save: nothing is sent for review.
        server.route("POST", "api/upload") { throw ApiError(500, "服务器错误") }
        click(rejected, R.id.changeSchoolProveBtn)
        pick(file("new.jpg"))
        click(rejected, R.id.saveBtn)
        waitFor("save failed") { lastToast() == "保存失败" }
        // After the failed upload the approval keeps the status value 2 that the rejection gave
        // it; nothing new was sent for review.
        assertEquals(2, server.db.find("approvals", "userId", me.userId)!!["status"].asInt)
    }

    @Test
    fun courseManagementListsMyCoursesByTabAndFollowsDeletion() {
        course(1, "PLC入门")
        // Eleven video courses are created in all, one more than the first page shows, so the
        // twelfth row needs a second page.
        repeat(10) { course(1, "数控$it") }
        course(2, "电工安全须知")
        course(2, "接地规范")
        course(1, "别人的课", register("teacher").userToken)
        val manage = fromMine<CourseManagementActivity>("课程管理")
        // The first page shows the ten newest first; the first course and the other teacher's
        // course are absent from it.
        waitFor("video tab") { titles(page(manage, 0)) == (9 downTo 0).map { "数控$it" } }
        pullUp(page(manage, 0).parent as View)
        // Pulling up loads the next page, which adds only the oldest own course, for eleven titles
        // in total.
        waitFor("next page") { titles(page(manage, 0)).size == 11 && titles(page(manage, 0)).last() == "PLC入门" }
        manage.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitFor("image-text tab") { titles(page(manage, 1)) == listOf("接地规范", "电工安全须知") }
        row(page(manage, 1), 1).performClick()
        val detail = next<ImageTextCourseDetailActivity>(manage)
        waitFor("detail") { detail.findViewById<TextView>(R.id.courseTitleText).text.toString() == "电工安全须知" }
        click(detail, R.id.deleteCourseBtn)
        // The confirmation dialog is found as a view inside the detail screen's window, not as a
        // separate dialog.
        views(detail.window.decorView, ConfirmDialog::class.java).single().findViewById<View>(R.id.okBtn).performClick()
        waitFor("deleted") { detail.isFinishing }
        assertEquals("删除课程成功", lastToast())
        // The list on the management screen follows the deletion without being reopened.
        waitFor("list follows") { titles(page(manage, 1)) == listOf("接地规范") }
        assertNull(server.db.find("courses", "courseTitle", "电工安全须知"))
    }

    @Test
    fun createVideoCourseUploadsVideoAndCoverInTheirRoles() {
        val manage = fromMine<CourseManagementActivity>("课程管理")
        click(manage, R.id.publishBtn)
        val create = next<CreateTeacherCourseActivity>(manage)
        val form = form(create, CreateTeacherCourseForVideoFragment::class.java)
        form.findViewById<EditText>(R.id.courseNameEt).type("数控编程基础")
        form.findViewById<EditText>(R.id.courseSubNameEt).type("G代码入门")
        // The video list and the cover list each have their own add row and album pick, so the two
        // files are kept in separate roles.
        addMedia(form.findViewById(R.id.videoRecyclerView))
        pick(file("lesson.mp4"), type = AlbumFile.TYPE_VIDEO)
        addMedia(form.findViewById(R.id.videoCoverRecyclerView))
        pick(file("cover.png"))
        form.findViewById<View>(R.id.okBtn).performClick()
        waitFor("created") { create.isFinishing }
        assertEquals("创建课程成功", lastToast())
        val c = lastCourse()
        assertEquals(listOf("1", "数控编程基础", "G代码入门"), listOf("courseType", "courseTitle", "courseSubTitle").map { c[it].asString })
        // Fetching each stored URL returns that file's name, showing that the video and the cover
        // were not swapped.
        assertEquals(listOf("lesson.mp4", "cover.png"), listOf(fetch(c["videoUrl"].asString), fetch(c["imageUrl"].asString)))
        waitFor("list follows") { titles(page(manage, 0)) == listOf("数控编程基础") }
    }

    @Test
    fun imageTextCourseSavesHtmlWithUploadedPictureShowsItAndEdits() {
        val manage = fromMine<CourseManagementActivity>("课程管理")
        manage.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        click(manage, R.id.publishBtn)
        val create = next<CreateTeacherCourseActivity>(manage)
        assertEquals(1, create.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val form = form(create, CreateTeacherCourseForImageFragment::class.java)
        form.findViewById<EditText>(R.id.courseNameEt).type("配电箱接线")
        form.findViewById<EditText>(R.id.courseSubNameEt).type("图解步骤")
        addMedia(form.findViewById(R.id.videoCoverRecyclerView))
        pick(file("box.png"))
        val editor = form.findViewById<AREditor>(R.id.rich_edit).getARE()
        // The cursor is put after the five typed characters, so the picture is inserted after the
        // text.
        editor.type("接线步骤：").setSelection(5)
        views(form, TextView::class.java).single { it.text.toString() == "插入图片" }.performClick()
        pick(file("wiring.png"))
        // The picture counts as inserted once the editor's text holds an ImageSpan.
        waitFor("picture inserted") { editor.text!!.getSpans(0, editor.length(), ImageSpan::class.java).isNotEmpty() }
        form.findViewById<View>(R.id.okBtn).performClick()
        waitFor("created") { create.isFinishing }
        assertEquals("创建课程成功", lastToast())
        val c = lastCourse()
        // Takes the first img src from the saved HTML, which must be the uploaded picture's URL.
        val img = Regex("<img src=\"([^\"]+)\"").find(c["classContent"].asString)!!.groupValues[1]
        assertEquals(listOf("2", "wiring.png", "box.png"), listOf(c["courseType"].asString, fetch(img), fetch(c["imageUrl"].asString)))

        waitFor("list follows") { titles(page(manage, 1)) == listOf("配电箱接线") }
        row(page(manage, 1), 0).performClick()
        val detail = next<ImageTextCourseDetailActivity>(manage)
        val shown = detail.findViewById<TextView>(R.id.areTextView)
        waitFor("detail") { shown.text.startsWith("接线步骤：") }
        assertEquals(img, (shown.text as Spanned).getSpans(0, shown.length(), ImageSpan::class.java).single().source)
        // The edit and delete controls are shown because this teacher owns the course.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.courseHandleLayout).visibility)

        click(detail, R.id.modifyCourseBtn)
        val edit = next<CreateTeacherCourseActivity>(detail)
        val editForm = form(edit, CreateTeacherCourseForImageFragment::class.java)
        val title = editForm.findViewById<EditText>(R.id.courseNameEt)
        waitFor("loaded for edit") { title.text.toString() == "配电箱接线" }
        title.type("配电箱接线（修订）")
        editForm.findViewById<View>(R.id.okBtn).performClick()
        waitFor("edited") { edit.isFinishing }
        assertEquals("修改课程成功", lastToast())
        // c is the stored course object read before the edit; the edit is expected to change that
        // same stored object, so its new title shows here.
        assertEquals("配电箱接线（修订）", c["courseTitle"].asString)
        assertTrue(c["classContent"].asString.contains(img))
        // The detail screen that opened the edit follows the new title once the edit screen
        // finishes.
        waitFor("detail follows") { detail.findViewById<TextView>(R.id.courseTitleText).text.toString() == "配电箱接线（修订）" }
    }

    @Test
    fun myLivesListsMyLiveCoursesAndOpensCreateAndPlayback() {
        course(3, "直播：PLC调试")
        course(1, "录播课")
        course(3, "别人的直播", register("teacher").userToken)
        val lives = fromMine<MyLiveActivity>("我的直播")
        // Only this teacher's live course is listed; the recorded course and the other teacher's
        // live course are left out.
        waitFor("lives") { titles(lives.findViewById(R.id.recyclerView)) == listOf("直播：PLC调试") }
        click(lives, R.id.startLiveBtn)
        assertTrue(next<Activity>(lives) is CreateLiveActivity)
        click(lives, R.id.tvBarRightBtn)
        assertTrue(next<Activity>(lives) is MyPlayBackActivity)
    }

    @Test
    fun feedbackWithImagesAndContactReachesServer() {
        val setting = fromMine<SettingActivity>("设置")
        click(setting, R.id.opinionBackBtn)
        val fb = next<FeedbackActivity>(setting)
        fb.findViewById<EditText>(R.id.editText).type("课程视频加载慢")
        // The counter shows the typed length out of the 200-character limit: seven characters give
        // "7/200".
        assertEquals("7/200", fb.findViewById<TextView>(R.id.numberText).text.toString())
        addMedia(fb.findViewById(R.id.imageRecyclerView))
        pick(file("s1.png"), file("s2.png"))
        fb.findViewById<EditText>(R.id.connectEditText).type("13800001111")
        click(fb, R.id.okBtn)
        waitFor("sent") { fb.isFinishing }
        assertEquals("提交成功", lastToast())
        val f = server.db.table("feedbacks").single()
        assertEquals(listOf("课程视频加载慢", "13800001111", me.userId), listOf("content", "phone", "userId").map { f[it].asString })
        // Both picked images were uploaded, and their URLs are stored in picking order.
        assertEquals(listOf("s1.png", "s2.png"), f["imgPaths"].asJsonArray.map { fetch(it.asString) })

        // A failed image upload sends nothing and keeps the screen open.
        server.route("POST", "api/upload") { throw ApiError(500, "服务器错误") }
        click(setting, R.id.opinionBackBtn)
        val failed = next<FeedbackActivity>(setting)
        failed.findViewById<EditText>(R.id.editText).type("再提一条")
        addMedia(failed.findViewById(R.id.imageRecyclerView))
        pick(file("s3.png"))
        failed.findViewById<EditText>(R.id.connectEditText).type("13800001111")
        click(failed, R.id.okBtn)
        waitFor("upload failed") { lastToast() == "上传失败" }
        assertFalse(failed.isFinishing)
        // The failed upload adds no feedback row, so the table still holds only the first one.
        assertEquals(1, server.db.table("feedbacks").size)
    }

    @Test
    fun profileCertificationAndFeedbackToastTheFirstMissingField() {
        profile()
        val info = launch(TeacherMyInfoActivity::class.java)
        val intro = info.findViewById<EditText>(R.id.introText)
        waitFor("profile") { intro.text.isNotEmpty() }
        click(info, R.id.tvBarRightBtn)
        // The introduction is cleared first and reported; the name cleared after it is then
        // reported instead, so the name is checked before the introduction.
        intro.type("")
        click(info, R.id.tvBarRightBtn)
        assertEquals("请输入简介", lastToast())
        info.findViewById<EditText>(R.id.userNameText).type("")
        click(info, R.id.tvBarRightBtn)
        assertEquals("请输入姓名", lastToast())

        val cert = launch(EditTeacherCertificationActivity::class.java)
        click(cert, R.id.saveBtn)
        assertEquals("请上传学校/单位证明", lastToast())
        // All slots but the last get a file, so the only missing document is the last one.
        certificationSlots.dropLast(1).forEach { click(cert, it); pick(file("c.jpg")) }
        click(cert, R.id.saveBtn)
        assertEquals("请上传身份证反面照片", lastToast())

        val fb = launch(FeedbackActivity::class.java)
        click(fb, R.id.okBtn)
        assertEquals("请输入内容", lastToast())
        fb.findViewById<EditText>(R.id.editText).type("建议")
        click(fb, R.id.okBtn)
        assertEquals("请输入联系方式", lastToast())
        shadowOf(Looper.getMainLooper()).idle()
        // Failed checks leave every form open and the profile unchanged, with no feedback or
        // approval stored.
        assertFalse(info.isFinishing || cert.isFinishing || fb.isFinishing)
        assertEquals("王老师", server.db.find("teachers", "userId", me.userId)!!["name"].asString)
        assertTrue(server.db.table("feedbacks").isEmpty() && server.db.find("approvals", "userId", me.userId) == null)
    }

    @Test
    fun courseFormsToastTheFirstMissingField() {
        // The "type" extra 0 opens the create screen on the video form.
        val create = launch(CreateTeacherCourseActivity::class.java, Intent(app, CreateTeacherCourseActivity::class.java).putExtra("type", 0))
        val video = form(create, CreateTeacherCourseForVideoFragment::class.java)
        val ok = video.findViewById<View>(R.id.okBtn)
        ok.performClick()
        assertEquals("请输入课程标题", lastToast())
        video.findViewById<EditText>(R.id.courseNameEt).type("标题")
        ok.performClick()
        assertEquals("请输入课程副标题", lastToast())
        video.findViewById<EditText>(R.id.courseSubNameEt).type("副标题")
        ok.performClick()
        assertEquals("请上传视频", lastToast())
        addMedia(video.findViewById(R.id.videoRecyclerView))
        pick(file("v.mp4"), type = AlbumFile.TYPE_VIDEO)
        ok.performClick()
        assertEquals("请上传封面", lastToast())

        val image = form(create, CreateTeacherCourseForImageFragment::class.java)
        image.findViewById<EditText>(R.id.courseNameEt).type("标题")
        image.findViewById<EditText>(R.id.courseSubNameEt).type("副标题")
        image.findViewById<View>(R.id.okBtn).performClick()
        // The image-text form checks its cover before its content.
        assertEquals("请上传封面", lastToast())
        addMedia(image.findViewById(R.id.videoCoverRecyclerView))
        pick(file("c.png"))
        image.findViewById<View>(R.id.okBtn).performClick()
        assertEquals("请填写内容", lastToast())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(create.isFinishing)
        // The safe call allows course rows that have no fromId field.
        assertTrue(server.db.table("courses").none { it["fromId"]?.asString == me.userId })
    }

    @Test
    fun teacherMenuAndOwnCoursesAreGatedByRoleAndLogin() {
        val other = register("teacher")
        course(2, "别人的图文", other.userToken)
        val othersCourse = lastCourse()["courseId"].asString
        val detail = launch(ImageTextCourseDetailActivity::class.java, Intent(app, ImageTextCourseDetailActivity::class.java).putExtra("id", othersCourse))
        waitFor("detail") { detail.findViewById<TextView>(R.id.courseTitleText).text.toString() == "别人的图文" }
        // The edit and delete controls stay hidden on a course owned by another teacher.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.courseHandleLayout).visibility)

        val teacherMenu = menu(mine()).data.map { it.text }
        // A teacher's Mine menu has exactly these four entries in this order.
        assertEquals(listOf("课程管理", "我的直播", "个人认证", "设置"), teacherMenu)

        loginAs("personnel")
        val seekerMain = mine()
        // After switching to a seeker, none of the teacher-only entries show; the last entry is
        // left out of the check because both roles may show it.
        assertTrue(menu(seekerMain).data.none { it.text in teacherMenu.dropLast(1) })
        click(seekerMain, R.id.userTopPanel)
        assertTrue(next<Activity>(seekerMain) is SeekerMyInfoActivity)

        // After logout, both the header and the first menu row lead to the login screen.
        UserManager.justLogout()
        val guest = mine()
        click(guest, R.id.userTopPanel)
        assertEquals(LoginActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)
        row(menuView(guest), 0).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)
    }

    @Test
    fun serverErrorOnSaveIsShownAndTheFormStays() {
        course(1, "旧标题")
        val id = lastCourse()["courseId"].asString
        val edit = launch(CreateTeacherCourseActivity::class.java,
            Intent(app, CreateTeacherCourseActivity::class.java).putExtra("type", 0).putExtra("id", id))
        val video = form(edit, CreateTeacherCourseForVideoFragment::class.java)
        val title = video.findViewById<EditText>(R.id.courseNameEt)
        waitFor("loaded") { title.text.toString() == "旧标题" }
        // The course is deleted behind the open form's back, so the save gets the server's error
        // message.
        api("DELETE", "api/teacher/course/delete/$id", null, me.userToken)
        title.type("新标题")
        video.findViewById<View>(R.id.okBtn).performClick()
        waitFor("error answer") { lastToast() == "课程不存在" }
        assertFalse(edit.isFinishing)
    }

    @Test
    fun expiredLoginOnSaveLeadsToLogin() {
        profile()
        val info = launch(TeacherMyInfoActivity::class.java)
        waitFor("profile") { info.findViewById<TextView>(R.id.introText).text.isNotEmpty() }
        // A second password login through the API, after which the test expects the screen's
        // session to be rejected.
        api("POST", "api/login", mapOf("loginType" to "password", "phone" to me.loginPhone, "password" to "pass1234"))
        // The first click enters edit mode, and the second saves, which is where the session is
        // rejected.
        click(info, R.id.tvBarRightBtn)
        click(info, R.id.tvBarRightBtn)
        waitFor("logged out") { !UserManager.isLogin() }
        assertEquals("登录失效，请重新登录", lastToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
        assertTrue(info.isFinishing)
    }
}
