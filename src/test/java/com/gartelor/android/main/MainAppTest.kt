package com.gartelor.android.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import java.time.Duration
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gartelor.android.AppTest
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.entity.UserInfo
import com.gartelor.android.fragment.main.MainHomeFragment
import com.google.gson.Gson
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Helpers shared by the home, recruit, search, position, resume and content tests. */
abstract class MainAppTest : AppTest() {

    fun main(): MainActivity = launch(MainActivity::class.java)

    fun MainActivity.tab(index: Int) = findViewById<ViewGroup>(R.id.tabLayout).getChildAt(index).performClick()

    /** The view of the main screen's tab fragment of type [cls]. */
    fun MainActivity.page(cls: Class<*>): View = supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView()

    /** Registers through the API, lets [setup] act as that user, then logs in as LoginActivity does. */
    fun signIn(role: String, setup: (UserInfo) -> Unit = {}): UserInfo {
        agree()
        val user = register(role)
        setup(user)
        UserManager.loginSuccess(user)
        return user
    }

    /** Fills a seeker's profile as FillInfoFirstStep does, which makes the seeker attested. */
    fun fillProfile(seeker: UserInfo, name: String = "李明") =
        api("PUT", "api/seeker/modify", mapOf("name" to name, "sex" to "M", "birthday" to "2000-05-01",
            "idCard" to "110101200005010011", "education" to "4", "schoolId" to "1", "major" to "电气自动化",
            "nativePlace" to "湖南长沙", "email" to "lm@example.com", "addressCodeName" to "广东省-深圳市-南山区",
            "address" to "科技园"), seeker.userToken)

    fun attestedSeeker(name: String = "李明"): UserInfo = signIn("personnel") { fillProfile(it, name) }.also { waitFor("seeker attested") { UserManager.approvalSuccess() } }

    fun approvedCompany(name: String = "深圳测试科技有限公司"): UserInfo = signIn("company") {
        api("PUT", "api/company/modify", mapOf("name" to name), it.userToken)
        api("POST", "api/approval", listOf("id_card_front", "id_card_back", "business_license")
            .map { k -> mapOf("itemKey" to k, "path" to server.baseUrl + "files/company.png") }, it.userToken)
        server.review("approval", it.userId, true, null)
    }.also { waitFor("company approved") { UserManager.approvalSuccess() } }

    /** Publishes a position as [company] and returns its id. */
    fun publish(company: UserInfo, name: String, vararg extra: Pair<String, Any>): String {
        api("POST", "api/position/save", mapOf("positionName" to name, "description" to "<p>$name</p>", "num" to 2,
            "demand" to "technology", "education" to "3", "minSalary" to 8, "maxSalary" to 12, "minExperience" to 1,
            "maxExperience" to 3, "skillLabel" to listOf("S01"), "welfares" to listOf("W01"), *extra), company.userToken)
        return server.db.find("positions", "positionName", name)!!["id"].asString
    }

    fun record(vararg fields: Pair<String, Any?>): JsonObject = Gson().toJsonTree(mapOf(*fields)).asJsonObject

    fun <A : Activity> open(cls: Class<A>, vararg extras: Pair<String, Any?>): A =
        launch(cls, Intent(app, cls).putExtras(bundleOf(*extras)))

    /** The next activity the app asked to start, checked against [cls] and launched as the system would. */
    fun <A : Activity> started(cls: Class<A>): A = launch(cls, startedIntent(cls))

    fun startedIntent(cls: Class<*>): Intent {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("nothing started, wanted ${cls.simpleName}")
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> RecyclerView.items(): List<T> = (((this as? SwipeRecyclerView)?.originAdapter ?: adapter) as BaseQuickAdapter<T, *>).data

    /** Lays the list out and returns the row view at [position]. */
    fun RecyclerView.row(position: Int): View {
        size(1080, 6000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun View.list(id: Int): RecyclerView = findViewById(id)

    fun Activity.list(id: Int): RecyclerView = findViewById(id)

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.text(id: Int): String = window.decorView.text(id)

    fun View.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    fun Activity.visible(id: Int) = window.decorView.visible(id)

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.click(id: Int) = window.decorView.click(id)

    /** The home tab's list [id] once it holds [size] rows. */
    fun MainActivity.homeList(id: Int, size: Int): RecyclerView =
        page(MainHomeFragment::class.java).list(id).also { waitFor("home list") { it.items<Any>().size == size } }

    /** Types [text] and lets the field's debounce (textChange) run. */
    fun type(field: EditText, text: String) {
        field.setText(text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    fun clickText(root: View, text: String) =
        views(root, TextView::class.java).first { it.text.toString() == text }.performClick()
}
