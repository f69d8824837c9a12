/*
 * Exercises LoginActivity against the stub server: password and SMS-code login, password reset,
 * the login button's enable rules, a wrong-password answer, and an expired token. Each test first
 * creates a user through the server and opens the login screen from a MainActivity. It then checks
 * the server's database rows and UserManager's state. It also checks the Mine tab of the
 * MainActivity that opened login, which must refresh its name and menu after login or logout.
 */
package com.gartelor.android.account

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.activity.login.ResetLoginPwdActivity
import com.gartelor.android.activity.login.SetPwdActivity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.dialog.MenuInfo
import com.gartelor.android.view.getQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AccountTest() {
    /**
     * Name shown on the Mine tab; after a logout it reads the login prompt instead of a name.
     */
    private fun mineName(main: MainActivity) = text(mineView(main), R.id.userNameText)

    /**
     * Labels of the Mine tab menu rows; these differ by role, so a seeker's menu holds the
     * online-resume entry and a company's holds the certification entry.
     */
    private fun mineMenu(main: MainActivity) = mineView(main).findViewById<RecyclerView>(R.id.menuRecyclerView)
        .getQuickAdapter<MenuInfo>()!!.data.map { it.text }

    /**
     * Fills phone and password, ticks the agreement box, which the login button needs in order to
     * be enabled, then taps login.
     */
    private fun logIn(login: LoginActivity, phone: String, password: String) {
        type(login, R.id.etPhone to phone, R.id.etPassword to password)
        login.findViewById<CheckBox>(R.id.agreementCheckBox).isChecked = true
        click(login, R.id.loginBtn)
    }

    @Test
    fun loginWithPasswordShowsTheSeekerProfile() {
        val user = register("personnel", password = "secret99")
        api("PUT", "api/seeker/modify", mapOf("name" to "李雷"), user.userToken)
        val (main, login) = openLogin()
        logIn(login, user.loginPhone, "secret99")
        waitFor("logged in") { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // The token UserManager keeps must be the one the server stored for this phone.
        assertEquals(server.db.find("users", "phone", user.loginPhone)!!["token"].asString, UserManager.userToken())
        waitFor("profile") { mineName(main) == "李雷" }
        assertTrue(mineMenu(main).contains("在线简历"))
    }

    @Test
    fun loginWithSmsCodeGivesACompanyItsIdAndApproval() {
        val user = register("company")
        api("PUT", "api/company/modify", mapOf("name" to "明日机械"), user.userToken)
        // Submits the three document items and approves them, so the login below must fetch an
        // approved status along with the company id.
        api("POST", "api/approval", listOf("id_card_front", "id_card_back", "business_license")
            .map { mapOf("itemKey" to it, "path" to server.baseUrl + "files/$it.png") }, user.userToken)
        server.review("approval", user.userId, true, null)
        val (main, login) = openLogin()
        // Switches the screen to code mode, where the SMS code field becomes visible.
        click(login, R.id.phoneCodeLoginBtn)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.smsCodeInputLayout).visibility)
        type(login, R.id.etPhone to user.loginPhone)
        type(login, R.id.etSmsCode to sendCode(login, user.loginPhone))
        login.findViewById<CheckBox>(R.id.agreementCheckBox).isChecked = true
        click(login, R.id.loginBtn)
        waitFor("approval refreshed") { login.isFinishing && UserManager.approvalSuccess() }
        assertEquals(server.db.find("companies", "userId", user.userId)!!["id"].asString, UserManager.userInfo().companyId)
        waitFor("company profile") { mineName(main) == "明日机械" }
        assertTrue(mineMenu(main).contains("企业认证"))
    }

    @Test
    fun forgottenPasswordIsResetThenUsedToLogIn() {
        val user = register("personnel", password = "oldpass1")
        val (_, login) = openLogin()
        click(login, R.id.forgetPwdBtn)
        val reset = next(login, ResetLoginPwdActivity::class.java)
        type(reset, R.id.etPhone to user.loginPhone)
        type(reset, R.id.etSmsCode to sendCode(reset, user.loginPhone))
        click(reset, R.id.nextBtn)
        val setPwd = next(reset, SetPwdActivity::class.java)
        // Here the set-password button reads 完成, while in the registration flow of RegisterTest
        // the same screen shows 下一步.
        assertEquals("完成", text(setPwd, R.id.okBtn))
        type(setPwd, R.id.etPassword to "newpass2", R.id.etRePassword to "newpass2")
        click(setPwd, R.id.okBtn)
        val again = next(setPwd, LoginActivity::class.java)
        assertEquals("newpass2", server.db.find("users", "phone", user.loginPhone)!!["password"].asString)
        logIn(again, user.loginPhone, "newpass2")
        waitFor("logged in") { again.isFinishing && UserManager.isLogin() }
    }

    @Test
    fun loginButtonGatesAndAWrongPasswordAnswer() {
        val user = register("personnel", password = "right123")
        val (_, login) = openLogin()
        val loginBtn = login.findViewById<View>(R.id.loginBtn)
        val sendOtpBtn = login.findViewById<View>(R.id.sendOtpBtn)
        type(login, R.id.etPhone to user.loginPhone, R.id.etPassword to "wrong123")
        // With a phone typed, the send-code button is enabled at once, but the login button also
        // needs the agreement box ticked and, in code mode, a typed code.
        assertTrue(sendOtpBtn.isEnabled)
        assertFalse("agreement unticked", loginBtn.isEnabled)
        login.findViewById<CheckBox>(R.id.agreementCheckBox).isChecked = true
        assertTrue(loginBtn.isEnabled)
        click(login, R.id.phoneCodeLoginBtn)
        assertFalse("no code typed", loginBtn.isEnabled)
        click(login, R.id.phoneCodeLoginBtn)
        // Emptying the phone disables both buttons.
        type(login, R.id.etPhone to "")
        assertFalse(loginBtn.isEnabled)
        assertFalse(sendOtpBtn.isEnabled)

        logIn(login, user.loginPhone, "wrong123")
        // A wrong password shows the server's error toast and leaves the screen open and the user
        // logged out.
        waitFor("error answer") { lastToast() == "手机号或密码错误" }
        assertFalse(UserManager.isLogin())
        assertFalse(login.isFinishing)
    }

    @Test
    fun anExpiredLoginBringsTheLoginScreen() {
        val user = loginAs("personnel")
        // The API logout drops the token on the server while the app still holds it, so the Mine
        // tab's next request gets a 401.
        api("GET", "api/logout", token = user.userToken)
        val main = mineTab()
        waitFor("401 answer") { lastToast() == "登录失效，请重新登录" }
        assertFalse(UserManager.isLogin())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        waitFor("logged-out mine tab") { mineName(main) == "点击登录" }
    }
}
