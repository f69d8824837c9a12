package com.gartelor.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import com.gartelor.android.entity.UserInfo
import com.gartelor.android.stub.server.StubServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lzy.okgo.OkGo
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The app under Robolectric beside the server stand-in, on the port that the server_url setting gives. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    val app: App get() = RuntimeEnvironment.getApplication() as App
    private val base get() = app.getString(R.string.server_url)

    @Before
    fun startServer() {
        server = StubServer.start(base)
        // The app's HTTP client lives as long as the process: its pooled connections to the last test's server are stale.
        OkGo.getInstance().okHttpClient.connectionPool().evictAll()
        // A fresh install: UserManager's stores are opened once per process, so they outlive a test here.
        UserManager.isPopuAgreement = false
        UserManager.justLogout()
        UserManager.userAgreement = ""
        UserManager.privacyPolicy = ""
        UserManager.saveFilterJob(arrayListOf())
        UserManager.saveFilterResume(arrayListOf())
    }

    @After
    fun stopServer() {
        server.stop()
        // The screens of this test stay registered on the process-wide EventBus: let them go.
        val bus = EventBus.getDefault()
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (subscribers.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
    }

    /** The user agreed to the privacy terms at a first start (what PrivacyDialog does on 同意). */
    fun agree() {
        UserManager.isPopuAgreement = true
        app.initThirdSdk()
    }

    /** Runs the main looper until [done] holds; answers come back on OkHttp's threads. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** The views under [root] of type [cls], depth first. */
    fun <V : View> views(root: View, cls: Class<V>): List<V> =
        if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), cls) } +
            listOfNotNull(cls.takeIf { it.isInstance(root) }?.cast(root))
        else listOfNotNull(cls.takeIf { it.isInstance(root) }?.cast(root))

    fun textOf(root: View): List<String> = views(root, TextView::class.java).map { it.text.toString() }

    /** Measures and lays the view out at exactly [w] x [h] px. */
    fun View.size(w: Int, h: Int) {
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        layout(0, 0, w, h)
    }

    /** Drags the list under [layout] (a SmartRefreshLayout) up at its end, as a user asking for the next page. */
    fun pullUp(layout: View) = drag(layout, 30000f, 29000f, 28000f, 28000f)

    /** Drags the list under [layout] (a SmartRefreshLayout) down at its top, as a user asking for a refresh. */
    fun pullDown(layout: View) = drag(layout, 100f, 1100f, 2100f, 2100f)

    /** One finger down, moved and up again at the heights [ys] over [layout], laid out taller than its list. */
    private fun drag(layout: View, vararg ys: Float) {
        layout.size(1080, 40000)
        val t = SystemClock.uptimeMillis()
        for ((i, y) in ys.withIndex())
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, if (i == 0) MotionEvent.ACTION_DOWN else if (i == ys.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE, 540f, y, 0))
    }

    /** Runs the main looper until every request sent so far has been answered and its answer handled. */
    fun settle() {
        val calls = OkGo.getInstance().okHttpClient.dispatcher()
        waitFor("answers") { calls.runningCallsCount() + calls.queuedCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Calls the stand-in's API as a client other than the app (e.g. to set up a user). */
    fun api(method: String, path: String, json: Any? = null, token: String? = null): JsonObject {
        val body = json?.let { RequestBody.create(MediaType.parse("application/json"), Gson().toJson(it)) }
        val req = Request.Builder().url(base + path).method(method, body)
        token?.let { req.header("token", it) }
        OkHttpClient().newCall(req.build()).execute().use {
            return Gson().fromJson(it.body()!!.string(), JsonObject::class.java)
        }
    }

    /** Registers a user of [role] ("personnel", "teacher", "company") through the API and returns its login answer. */
    fun register(role: String, phone: String = "139" + (10_000_000..99_999_999).random(), password: String = "pass1234"): UserInfo {
        api("POST", "api/sms/code", mapOf("phone" to phone))
        val answer = api("POST", "api/register",
            mapOf("identity" to role, "password" to password, "phone" to phone, "smsCode" to server.smsCode(phone)))
        return Gson().fromJson(answer["data"], UserInfo::class.java)
    }

    /** Registers and logs in through the app's own UserManager, as LoginActivity does on success. */
    fun loginAs(role: String): UserInfo {
        agree()
        val user = register(role)
        UserManager.loginSuccess(user)
        waitFor("approval refreshed") { true }
        return user
    }
}
