/*
 * Tests the screens reached from the Mine tab's settings entry: agreement pages, password change,
 * account deletion, cache clearing, the about and contact pages, and logout. openSettings logs in,
 * starts from the splash screen and taps the 设置 row, and it stores the MainActivity it passes
 * through in the main field. logOut later reads that field to check the Mine tab, so openSettings
 * must run before main is read. Agreement pages are checked by finding the text stored on the
 * server inside the HTML given to BrowserActivity's WebView.
 */
package com.gartelor.android.account

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.View.MeasureSpec
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.activity.login.RegisterActivity
import com.gartelor.android.activity.main.BrowserActivity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.activity.main.SplashActivity
import com.gartelor.android.activity.user.AboutUsActivity
import com.gartelor.android.activity.user.AccountSafeActivity
import com.gartelor.android.activity.user.AlterPwdActivity
import com.gartelor.android.activity.user.ContactUsActivity
import com.gartelor.android.activity.user.SettingActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.dialog.PrivacyDialog
import com.gartelor.android.entity.UserInfo
import com.gartelor.android.entity.UserRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class SettingsTest : AccountTest() {
    private lateinit var main: MainActivity

    private fun startFromLauncher(): SplashActivity = launch(SplashActivity::class.java)

    /** Launcher → main screen → Mine tab → 设置, logged in as [role]. */
    private fun openSettings(role: String = "personnel"): Pair<UserInfo, SettingActivity> {
        val user = loginAs(role)
        val splash = startFromLauncher()
        idle(400)
        main = mineTab(next(splash, MainActivity::class.java))
        val menu = mineView(main).findViewById<RecyclerView>(R.id.menuRecyclerView)
        waitFor("mine menu") { (menu.adapter?.itemCount ?: 0) > 0 }
        // The menu has no row views until it is measured and laid out, so a fixed 1080 by 1920
        // pass is forced; the row whose text contains 设置 is then tapped.
        menu.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        menu.layout(0, 0, 1080, 1920)
        (0 until menu.childCount).map(menu::getChildAt).first { "设置" in textOf(it) }.performClick()
        return user to next(main, SettingActivity::class.java)
    }

    /**
     * Fires the first ClickableSpan covering the first character of [label] in the view's text, as
     * a tap on that link would; the text must be Spanned, or the cast throws.
     */
    private fun clickSpan(view: TextView, label: String) {
        val at = view.text.indexOf(label)
        (view.text as Spanned).getSpans(at, at + 1, ClickableSpan::class.java).first().onClick(view)
    }

    /** The title and page that the agreement screen started from [from] shows. */
    private fun page(from: Activity): Pair<String, String> {
        val browser = next(from, BrowserActivity::class.java)
        val web = views(browser.window.decorView, WebView::class.java).first()
        // The page is the HTML handed to loadDataWithBaseURL, read from the WebView's shadow.
        return text(browser, R.id.tv_bar_title) to shadowOf(web).lastLoadDataWithBaseURL.data
    }

    /**
     * Stored agreement text by type key; the titles checked below show 1 is the service agreement
     * and 2 the privacy policy.
     */
    private fun agreement(type: String) = server.db.get("agreements").asJsonObject[type].asString

    @Test
    fun agreementPagesOpenFromPrivacyDialogLoginRegisterAndSettings() {
        val splash = startFromLauncher()
        // Waits until UserManager holds both agreement texts as well as the dialog, so the pages
        // opened below can contain them.
        waitFor("privacy dialog and agreements") {
            views(splash.window.decorView, PrivacyDialog::class.java).isNotEmpty() && UserManager.privacyPolicy.isNotEmpty() && UserManager.userAgreement.isNotEmpty()
        }
        val dialog = views(splash.window.decorView, PrivacyDialog::class.java).first()
        clickSpan(dialog.findViewById(R.id.webTextView), "《服务协议》")
        val (title, html) = page(splash)
        assertEquals("服务协议", title)
        assertTrue(html.contains(agreement("1")))

        dialog.findViewById<View>(R.id.okBtn).performClick()
        idle(400)
        val home = mineTab(next(splash, MainActivity::class.java))
        mineView(home).findViewById<View>(R.id.userTopPanel).performClick()
        val login = next(home, LoginActivity::class.java)
        // The login and register screens carry the agreement links in their checkbox text.
        clickSpan(login.findViewById(R.id.agreementCheckBox), "隐私权政策")
        assertTrue(page(login).second.contains(agreement("2")))
        val register = launch(RegisterActivity::class.java,
            Intent(app, RegisterActivity::class.java).putExtra("type", UserRole.Seeker.value))
        clickSpan(register.findViewById(R.id.agreementCheckBox), "服务协议")
        assertTrue(page(register).second.contains(agreement("1")))

        val (_, settings) = openSettings()
        // userAgreBtn opens the privacy policy, and serverAgreBtn opens the service agreement.
        click(settings, R.id.userAgreBtn)
        val (privacyTitle, privacyPage) = page(settings)
        assertEquals("隐私权政策", privacyTitle)
        assertTrue(privacyPage.contains(agreement("2")))
        click(settings, R.id.serverAgreBtn)
        assertTrue(page(settings).second.contains(agreement("1")))
    }

    @Test
    fun changePassword() {
        val (user, settings) = openSettings()
        click(settings, R.id.alterPwdBtn)
        val alter = next(settings, AlterPwdActivity::class.java)
        assertEquals(user.loginPhone, text(alter, R.id.phoneText))
        sendCode(alter, user.loginPhone)
        // The code is read from the server's record for the phone rather than taken from
        // sendCode's result; differing new passwords keep the confirm button disabled.
        type(alter, R.id.etSmsCode to server.smsCode(user.loginPhone)!!, R.id.pwdText to "changed1", R.id.pwdConfirmText to "changed2")
        assertFalse(alter.findViewById<View>(R.id.okBtn).isEnabled)
        type(alter, R.id.pwdConfirmText to "changed1")
        click(alter, R.id.okBtn)
        next(alter, MainActivity::class.java)
        // The new password is stored, and the session survives the change.
        assertEquals("changed1", server.db.find("users", "phone", user.loginPhone)!!["password"].asString)
        assertTrue(UserManager.isLogin())
    }

    @Test
    fun deleteAccount() {
        val (user, settings) = openSettings()
        click(settings, R.id.accounSafeBtn)
        val safe = next(settings, AccountSafeActivity::class.java)
        click(safe, R.id.accountLogoutBtn)
        waitFor("confirm dialog") { views(safe.window.decorView, ConfirmDialog::class.java).isNotEmpty() }
        // Confirming deletes the user row and the seeker profile on the server, logs out locally,
        // starts MainActivity and finishes both settings screens.
        views(safe.window.decorView, ConfirmDialog::class.java).first().findViewById<View>(R.id.okBtn).performClick()
        waitFor("account deleted") { lastToast() == "注销成功" }
        assertNull(server.db.find("users", "id", user.userId))
        assertNull(server.db.find("seekers", "userId", user.userId))
        assertFalse(UserManager.isLogin())
        assertEquals(MainActivity::class.java.name, shadowOf(safe).nextStartedActivity?.component?.className)
        assertTrue(settings.isFinishing && safe.isFinishing)
    }

    @Test
    fun clearCacheShowsTheSizeThenEmptiesIt() {
        // Writes a 4096-byte file under the cache directory, so the size shown on opening is in
        // KB; after cleaning, the file is gone and the size reads 0B.
        val cached = File(app.cacheDir, "img/cached.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        val (_, settings) = openSettings()
        assertTrue(text(settings, R.id.cacheText).endsWith("KB"))
        click(settings, R.id.cleanCacheBtn)
        idle(1000)
        assertFalse(cached.exists())
        assertEquals("0B", text(settings, R.id.cacheText))
    }

    @Test
    fun aboutAndContactPages() {
        val (_, settings) = openSettings("teacher")
        click(settings, R.id.aboutUsBtn)
        val about = next(settings, AboutUsActivity::class.java)
        assertEquals("关于我们", text(about, R.id.tv_bar_title))
        assertEquals("正仪科技Version1.0.0", text(about, R.id.versionText))
        // The settings screen stays alive behind the about page, so the contact button is pressed
        // on it directly.
        click(settings, R.id.connetUsBtn)
        val contact = next(settings, ContactUsActivity::class.java)
        assertEquals("联系我们", text(contact, R.id.tv_bar_title))
        val config = server.db.get("systemConfig").asJsonObject
        // The phone and wechat values shown come from the server's systemConfig.
        assertEquals(config["phone"].asString, text(contact, R.id.customerPhoneText))
        assertEquals(config["wechat"].asString, text(contact, R.id.wechatText))
    }

    @Test
    fun logOut() {
        val (user, settings) = openSettings("company")
        click(settings, R.id.exitLoginBtn)
        waitFor("logged out") { settings.isFinishing }
        assertFalse(UserManager.isLogin())
        // Logging out removes the token from the server's user row, and the Mine tab in main
        // returns to the login prompt.
        assertFalse(server.db.find("users", "id", user.userId)!!.has("token"))
        waitFor("mine tab logged out") { text(mineView(main), R.id.userNameText) == "点击登录" }
    }
}
