/*
 * Builds the login screen, where a user signs in with a phone number plus either a password or an
 * SMS code, and must tick the agreement box. initView binds the views and hooks the text watchers
 * and the checkbox listener to textChangeAction. That lambda enables the login button only when
 * the phone, the credential for the current mode and the agreement check all pass. Toggling
 * loginByPassword swaps which credential row is shown and runs the check again. A successful login
 * stores the user through UserManager and opens MainActivity, and a LoginNotifyEvent closes this
 * screen once UserManager reports a login.
 */
package com.gartelor.android.activity.login

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.BrowserActivity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LoginNotifyEvent
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.UserInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.ComplexSpannableStringUtils
import com.gartelor.android.util.NoRefCopySpan
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.CommonKt.isPasswordValid
import com.gartelor.android.util.CommonKt.isPhoneValid
import com.gartelor.android.util.CommonKt.isSmsCodeValid
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.CountDownTextView
import com.gartelor.android.view.textChange
import com.lzy.okgo.OkGo
import kotlin.properties.Delegates
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity(), View.OnClickListener {
    /**注册按钮*/
    private lateinit var registerBtn: TextView

    /**手机号输入框*/
    private lateinit var etPhone: EditText
    private lateinit var etPassword: EditText
    /**
     * The password row and the SMS row are alternatives, and only the one matching loginByPassword
     * is visible at a time.
     */
    private lateinit var passwordInputLayout: LinearLayout
    private lateinit var etSmsCode: EditText
    private lateinit var sendOtpBtn: CountDownTextView
    private lateinit var smsCodeInputLayout: LinearLayout
    private lateinit var loginBtn: SuperButton
    private lateinit var phoneCodeLoginBtn: TextView
    private lateinit var forgetPwdBtn: TextView
    private lateinit var agreementCheckBox: CheckBox

    override fun getLayoutId() = R.layout.activity_login

    /**
     * Every lateinit view must be bound here before any listener fires or loginByPassword is
     * assigned, because both textChangeAction and the observable setter read these fields.
     */
    override fun initView(savedInstanceState: Bundle?) {
        registerBtn = findViewById(R.id.registerBtn)
        etPhone = findViewById(R.id.etPhone)
        etPassword = findViewById(R.id.etPassword)
        passwordInputLayout = findViewById(R.id.passwordInputLayout)
        etSmsCode = findViewById(R.id.etSmsCode)
        sendOtpBtn = findViewById(R.id.sendOtpBtn)
        smsCodeInputLayout = findViewById(R.id.smsCodeInputLayout)
        loginBtn = findViewById(R.id.loginBtn)
        phoneCodeLoginBtn = findViewById(R.id.phoneCodeLoginBtn)
        forgetPwdBtn = findViewById(R.id.forgetPwdBtn)
        agreementCheckBox = findViewById(R.id.agreementCheckBox)

        UIStatusBarHelper.setViewForStatusBarMargin(registerBtn)
        // Only the phone watcher also drives sendOtpBtn, so a code can be requested only while the
        // phone text passes isPhoneValid.
        etPhone.textChange(action = {
            textChangeAction(it)
            sendOtpBtn.isEnabled = etPhone.text.toString().isPhoneValid()
        })
        // The password and SMS watchers only re-check the login button, and the text they pass is
        // ignored.
        etSmsCode.textChange(action = textChangeAction)
        etPassword.textChange(action = textChangeAction)
        phoneCodeLoginBtn.setOnClickListener(this)
        // LinkMovementMethod is what lets the click spans in the checkbox label receive taps.
        agreementCheckBox.movementMethod = LinkMovementMethod()
        //显示协议checkBox
        agreementCheckBox.text = ComplexSpannableStringUtils.getBuilder("我已阅读并同意  ").append("服务协议")
            .setForegroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .setClickSpan(NoRefCopySpan {
                BrowserActivity.start(
                    this@LoginActivity,
                    title = "服务协议",
                    pageData = UserManager.userAgreement
                )
            })
            .append("、").setForegroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .append("隐私权政策").setForegroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .setClickSpan(NoRefCopySpan {
                BrowserActivity.start(
                    this@LoginActivity,
                    title = "隐私权政策",
                    pageData = UserManager.privacyPolicy
                )
            })
            .create()
        // Ticking or unticking the box re-runs the button check, and the empty string passed in is
        // unused.
        agreementCheckBox.setOnCheckedChangeListener { _, _ ->
            textChangeAction("")
        }
        registerBtn.setOnClickListener(this)
        forgetPwdBtn.setOnClickListener(this)
        phoneCodeLoginBtn.setOnClickListener(this)
        sendOtpBtn.setOnClickListener(this)
        loginBtn.setOnClickListener(this)
    }

    /**
     * Routes each click by view id, and a null view or an unknown id matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.registerBtn -> {
                startActivity(Intent(this, ChooseIdentityActivity::class.java))
            }
            R.id.forgetPwdBtn -> {
                startActivity(Intent(this, ResetLoginPwdActivity::class.java))
            }
            R.id.phoneCodeLoginBtn -> {
                // Flipping the delegated property runs its observer, which swaps the visible input
                // rows and re-checks the button.
                loginByPassword = !loginByPassword
            }
            R.id.loginBtn -> {
                val request = OkGo.post<LzyResponse<UserInfo>>(Constants.login)
                // The body depends on the mode, so SMS mode sends loginType "code", the phone and
                // smsCode, and never the password field.
                val map = if (loginByPassword) {
                    mapOf(
                        "loginType" to "password",
                        "phone" to etPhone.text.toString(),
                        "password" to etPassword.text.toString()
                    )
                } else {
                    mapOf(
                        "loginType" to "code",
                        "phone" to etPhone.text.toString(),
                        "smsCode" to etSmsCode.text.toString()
                    )
                }
                request.upJsonParam(map)
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<UserInfo>>(activity = this@LoginActivity) {
                        // This screen is not finished here, and it closes only through
                        // onLoginNotifyEvent.
                        override fun onCallSuccess(response: LzyResponse<UserInfo>) {
                            UserManager.loginSuccess(response.data)
                            startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        }

                    })
            }
            R.id.sendOtpBtn -> {
                // Requests a code for whatever phone text is current, and the countdown starts
                // only after a successful response.
                OkGo.post<LzyResponse<String>>(Constants.sendCode)
                    .upJsonParam(mapOf("phone" to etPhone.text.toString()))
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = this@LoginActivity) {
                        override fun onCallSuccess(response: LzyResponse<String>) {
                            sendOtpBtn.startCountDown()
                        }

                    })
            }
        }
    }

    /**观察登陆状态改变事件*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginNotifyEvent(event: LoginNotifyEvent) {
        // The event may arrive in any login state, so the screen finishes only when
        // UserManager.isLogin() is true.
        if (UserManager.isLogin()) {
            finish()
        }
    }

    override fun isHaveEventBus(): Boolean {
        return true
    }

    /**登陆方式，密码/验证码*/
    private var loginByPassword by Delegates.observable(true) { _, _, newValue ->
        if (newValue) {
            // Delegates.observable does not call this block for the initial true value, so the
            // starting row visibility and toggle text come from the layout file.
            passwordInputLayout.visibility = View.VISIBLE
            smsCodeInputLayout.visibility = View.GONE
            phoneCodeLoginBtn.text = "验证码登录"
        } else {
            passwordInputLayout.visibility = View.GONE
            smsCodeInputLayout.visibility = View.VISIBLE
            phoneCodeLoginBtn.text = "密码登录"
        }
        // Re-checking after a switch is needed because the other credential field now decides
        // whether login is allowed.
        textChangeAction("")
    }

    /**输入框文本改变事件*/
    val textChangeAction: (charSequence: String) -> Unit = {
        loginBtn.isEnabled = etPhone.text.toString().isPhoneValid() && (if (loginByPassword) {
            // With a valid phone and a valid password but an unticked box, the result is false and
            // the button stays disabled.
            etPassword.text.toString().isPasswordValid()
        } else {
            etSmsCode.text.toString().isSmsCodeValid()
        }) && agreementCheckBox.isChecked
    }
}
