package com.gartelor.android.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.gartelor.android.AppTest
import com.gartelor.android.R
import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.fragment.main.MainMineFragment
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Screen helpers shared by the account tests. */
abstract class AccountTest : AppTest() {
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits until [from] starts an activity, checks it is [cls] and launches it as the system would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        try {
            waitFor("${cls.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        } catch (e: AssertionError) {
            throw AssertionError("${e.message}; last toast: ${lastToast()}")
        }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return launch(cls, intent)
    }

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    fun text(a: Activity, id: Int) = text(a.window.decorView, id)

    /** Types into the fields, then lets the screens' debounced text watchers (300 ms) run. */
    fun type(a: Activity, vararg fields: Pair<Int, String>) {
        fields.forEach { (id, text) -> a.findViewById<EditText>(id).setText(text) }
        idle(300)
    }

    /** Sends a code from the screen's send button; returns the code once the countdown runs. */
    fun sendCode(a: Activity, phone: String): String {
        val before = server.smsCode(phone)
        click(a, R.id.sendOtpBtn)
        waitFor("code sent") { server.smsCode(phone) != before && text(a, R.id.sendOtpBtn).endsWith("s") }
        return server.smsCode(phone)!!
    }

    fun mineView(main: MainActivity): View =
        main.supportFragmentManager.fragments.first { it is MainMineFragment }.requireView()

    /** The main screen with its Mine tab shown. */
    fun mineTab(main: MainActivity = launch(MainActivity::class.java)): MainActivity {
        main.findViewById<LinearLayout>(R.id.tabLayout).getChildAt(3).performClick()
        return main
    }

    /** A logged-out user taps the Mine tab's top panel. */
    fun openLogin(): Pair<MainActivity, LoginActivity> {
        agree()
        val main = mineTab()
        waitFor("logged-out mine tab") { text(mineView(main), R.id.userNameText) == "点击登录" }
        mineView(main).findViewById<View>(R.id.userTopPanel).performClick()
        return main to next(main, LoginActivity::class.java)
    }
}
