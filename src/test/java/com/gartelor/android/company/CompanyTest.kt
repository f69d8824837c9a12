package com.gartelor.android.company

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.AppTest
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.dialog.ChooseGroupDialog
import com.gartelor.android.dialog.ChooseTagsDialog
import com.gartelor.android.entity.UserInfo
import com.gartelor.android.fragment.main.MainMineFragment
import com.github.gzuliyujiang.wheelpicker.LinkagePicker
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Company screens reached from the app's start: the main screen's "Mine" tab and its menu. */
abstract class CompanyTest : AppTest() {
    lateinit var user: UserInfo

    fun company(): UserInfo = loginAs("company").also { user = it }

    /** The back office approves the company's certificates (sent as the app would); the app reloads its approval. */
    fun approve() {
        api("POST", "api/approval", listOf("business_license", "id_card_front", "id_card_back")
            .map { mapOf("itemKey" to it, "path" to server.baseUrl + "files/company.png") }, user.userToken)
        server.review("approval", user.userId, true, "")
        UserManager.refreshApprovalInfo()
        waitFor("approved") { UserManager.approvalSuccess() }
    }

    fun mine(): MainActivity {
        val main = launch(MainActivity::class.java)
        main.findViewById<LinearLayout>(R.id.tabLayout).getChildAt(3).performClick()
        return main
    }

    /** The "Mine" tab's menu grid (the home tab has a grid under the same id). */
    fun mineMenu(main: MainActivity): RecyclerView = main.supportFragmentManager.fragments.first { it is MainMineFragment }
        .requireView().findViewById(R.id.menuRecyclerView)

    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent)
    }

    fun <T : Activity> menu(label: String, cls: Class<T>): T {
        val main = mine()
        val rv = mineMenu(main)
        waitFor("menu") { rows(rv).any { textOf(it).contains(label) } }
        rows(rv).first { textOf(it).contains(label) }.performClick()
        return next(main, cls)
    }

    /** Lets main-looper time pass (a search box waits 300 ms before it searches; some buttons ignore a tap within 800 ms). */
    fun pause(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun search(box: EditText, text: String) {
        box.setText(text)
        pause(300)
    }

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun type(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

    /** A small PNG file as the album would hand it over. */
    fun imageFile(name: String = "pic.png"): File = File(app.cacheDir, name).apply {
        writeBytes(android.util.Base64.decode(PNG, 0))
    }

    /** Clicks [picker] and answers the album it opens with [files] (the album screen itself can't run here). */
    fun albumPick(picker: View, vararg files: Pair<File, Int>) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AlbumActivity.sResult = null
        picker.performClick()
        val result = AlbumActivity.sResult ?: throw AssertionError("no album opened")
        result.onAction(ArrayList(files.map { (f, type) -> AlbumFile().apply { path = f.path; mediaType = type } }))
        waitFor { true }
    }

    fun image(a: Activity, id: Int) = albumPick(a.findViewById(id), imageFile() to AlbumFile.TYPE_IMAGE)

    /** Picks rows of the two wheels of the range picker the last click opened. */
    fun pickRange(first: Int, second: Int) {
        val picker = ShadowDialog.getLatestDialog() as LinkagePicker
        picker.wheelLayout.firstWheelView.setCurrentPosition(first)
        picker.wheelLayout.secondWheelView.setCurrentPosition(second)
        picker.okView.performClick()
    }

    /** Picks a row of the single-choice list dialog (education) the last click opened. */
    fun pickListItem(index: Int) {
        waitFor("list dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).let { shadowOf(it).clickOnItem(index); it.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
    }

    fun pickTags(a: Activity, button: Int, vararg rows: Int) {
        click(a, button)
        waitFor("tags") { views(a.window.decorView, ChooseTagsDialog::class.java).isNotEmpty() }
        val dialog = views(a.window.decorView, ChooseTagsDialog::class.java)[0]
        val tags = rows(dialog.findViewById(R.id.tagRecyclerView))
        rows.forEach { tags[it].performClick() }
        dialog.findViewById<View>(R.id.okBtn).performClick()
    }

    fun chooseGroup(a: Activity, button: View, index: Int) {
        waitFor("groups loaded") { button.performClick(); views(a.window.decorView, ChooseGroupDialog::class.java).isNotEmpty() }
        val dialog = views(a.window.decorView, ChooseGroupDialog::class.java)[0]
        rows(dialog.findViewById(R.id.tagRecyclerView))[index].performClick()
        dialog.findViewById<View>(R.id.saveBtn).performClick()
    }

    companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
    }
}
