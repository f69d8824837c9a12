package com.gartelor.android.seeker

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.AppTest
import com.gartelor.android.R
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.entity.UserInfo
import com.gartelor.android.fragment.main.MainMineFragment
import com.github.gzuliyujiang.dialog.ModalDialog
import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.google.gson.JsonObject
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Seeker screens reached from the app's start: the main screen's "Mine" tab, its header and its menu. */
abstract class SeekerTest : AppTest() {
    lateinit var user: UserInfo
    lateinit var main: ActivityController<MainActivity>

    /** A new seeker, logged in, who has let the app read and write storage (for album picks and downloads). */
    fun seeker(): UserInfo {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return loginAs("personnel").also { user = it }
    }

    /** The seeker's record in the stand-in. */
    fun record(): JsonObject = server.db.find("seekers", "userId", user.userId)

    /** Gives the seeker a complete profile (a seeded seeker's), as if filled in earlier. */
    fun completeProfile() {
        val full = server.db.find("seekers", "userId", "801")
        for (k in full.keySet()) if (k != "userId") record().add(k, full[k].deepCopy())
    }

    /** The main screen on its "Mine" tab; returns the tab's root view. */
    fun mine(): View {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<LinearLayout>(R.id.tabLayout).getChildAt(3).performClick()
        return mineTab()
    }

    fun mineTab(): View = main.get().supportFragmentManager.fragments.first { it is MainMineFragment }.requireView()

    /** The rows of [rv] after a fresh layout. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** Waits for a row of [rv] showing [text] and returns it. */
    fun row(rv: RecyclerView, text: String): View {
        waitFor("row $text") { rows(rv).any { textOf(it).contains(text) } }
        return rows(rv).first { textOf(it).contains(text) }
    }

    /** The next activity [from] started, checked to be [cls], then created as the system would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        waitFor("start of ${cls.simpleName}") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { screens[it.get()] = it }.get()
    }

    private val screens = HashMap<Activity, ActivityController<*>>()

    /** The user comes back to [screen] (opened by [next]) from the one above it. */
    fun back(screen: Activity) {
        screens[screen]!!.pause().resume()
    }

    /** Taps the "Mine" menu entry [label] and opens the screen it starts. */
    fun <T : Activity> menu(label: String, cls: Class<T>): T {
        row(mine().findViewById(R.id.menuRecyclerView), label).performClick()
        return next(main.get(), cls)
    }

    /** Opens the screen [from] started for a result, lets [pick] act on it and hands its result back. */
    fun <T : Activity> forResult(from: Activity, cls: Class<T>, pick: (T) -> Unit) {
        waitFor("start of ${cls.simpleName}") { shadowOf(from).peekNextStartedActivityForResult() != null }
        val req = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, req.intent.component!!.className)
        val screen = launch(cls, req.intent)
        pick(screen)
        waitFor("${cls.simpleName} finished") { screen.isFinishing }
        shadowOf(from).receiveResult(req.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        waitFor { true }
    }

    /** Turns the wheels of the picker on screen to [positions] and presses its ok. */
    fun wheel(vararg positions: Int) {
        val d = ShadowDialog.getLatestDialog() as ModalDialog
        views(d.window!!.decorView, WheelView::class.java).filter { it.visibility == View.VISIBLE }
            .zip(positions.toList()).forEach { (w, p) -> w.setCurrentPosition(p) }
        d.okView.performClick()
    }

    /** Checks item [index] of the single-choice dialog that appears and confirms it. */
    fun choose(index: Int) {
        waitFor("choice dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        d.listView.performItemClick(null, index, index.toLong())
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !d.isShowing }
    }

    /** Answers the album screen that a tap opened with one picked file, as the Album library would. */
    fun albumAnswer(name: String): String {
        waitFor("album") { AlbumActivity.sResult != null }
        val f = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = f.path }))
        AlbumActivity.sResult = null
        return f.path
    }

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
}
