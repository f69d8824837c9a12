/*
 * Runs the first registration step, where the user enters a phone number and SMS code and accepts
 * the agreements before setting a password. initView wires the inputs so a shared checker
 * re-evaluates all three conditions on every edit or toggle, and the next button is enabled only
 * when all three pass. The send-code button follows the phone check alone. A successful send-code
 * request starts its countdown, and next hands role, phone and code to SetPwdActivity. The role
 * comes from the "type" extra written by start, and a login notification closes the screen once
 * the user is logged in.
 */
package com.gartelor.android.activity.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.BrowserActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LoginNotifyEvent
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.UserRole
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.util.CommonKt.isPhoneValid
import com.gartelor.android.util.CommonKt.isSmsCodeValid
import com.gartelor.android.util.ComplexSpannableStringUtils
import com.gartelor.android.util.NoRefCopySpan
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.view.CountDownTextView
import com.gartelor.android.view.textChange
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterActivity : BaseActivity(), View.OnClickListener {
    private val layoutId = R.layout.activity_register
    /**
     * Assigned in setupArguments, which falls back to Seeker when no role value matches.
     */
    private lateinit var userRole: UserRole
    private lateinit var loginBtn: TextView
    private lateinit var etPhone: EditText

    private lateinit var etSmsCode: EditText

    internal lateinit var sendOtpBtn: CountDownTextView

    private lateinit var nextBtn: SuperButton
    private lateinit var agreementCheckBox: CheckBox

    override fun getLayoutId() = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        loginBtn = findViewById(R.id.loginBtn)
        etPhone = findViewById(R.id.etPhone)
        etSmsCode = findViewById(R.id.etSmsCode)
        sendOtpBtn = findViewById(R.id.sendOtpBtn)
        nextBtn = findViewById(R.id.nextBtn)
        agreementCheckBox = findViewById(R.id.agreementCheckBox)

        UIStatusBarHelper.setViewForStatusBarMargin(loginBtn)
        // The lambda ignores its String argument and reads both fields and the checkbox, so every
        // caller gets the same full re-evaluation.
        val checker: (String) -> Unit = {
            nextBtn.isEnabled =
                etPhone.text.toString()
                    .isPhoneValid() && etSmsCode.text.toString()
                    .isSmsCodeValid() && agreementCheckBox.isChecked
        }
        // Without a LinkMovementMethod, the clickable spans in the checkbox label would not
        // receive touches and the agreement links would not open.
        agreementCheckBox.movementMethod = LinkMovementMethod()
        // The label is a plain prefix followed by two colored links joined by a colored separator,
        // and each link opens its document URL from UserManager in BrowserActivity.
        val builder = ComplexSpannableStringUtils.getBuilder("我已阅读并同意  ")
            .append("服务协议")
            .setForegroundColor(
                ContextCompat.getColor(this, R.color.colorPrimary)
            )
            .setClickSpan(NoRefCopySpan {
                BrowserActivity.start(
                    this,
                    null,
                    "服务协议",
                    UserManager.userAgreement
                )
            })
            .append("、")
            .setForegroundColor(
                ContextCompat.getColor(this, R.color.colorPrimary)
            )
            .append("隐私权政策")
            .setForegroundColor(
                ContextCompat.getColor(this, R.color.colorPrimary)
            )
            .setClickSpan(NoRefCopySpan {
                BrowserActivity.start(
                    this,
                    null,
                    "隐私权政策",
                    UserManager.privacyPolicy
                )
            })
            .create()
        agreementCheckBox.text = builder
        // Unchecking disables the next button again because the checker re-reads isChecked.
        agreementCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            checker("")
        }
        etPhone.textChange(action = {
            sendOtpBtn.isEnabled = it.isPhoneValid()
            checker(it)
        })
        etSmsCode.textChange(action = checker)
        loginBtn.setOnClickListener(this)
        sendOtpBtn.setOnClickListener(this)
        nextBtn.setOnClickListener(this)
    }

    override fun setupArguments(args: Bundle?) {
        // Matches the int extra against each role's value, so an extra written by start(context,
        // role) maps back to that role. A null bundle compares against null and never matches,
        // which selects Seeker.
        userRole = UserRole.values().firstOrNull {
            it.value == args?.getInt("type")
        } ?: UserRole.Seeker
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.loginBtn -> {
                startActivity(Intent(this, LoginActivity::class.java))
            }

            R.id.sendOtpBtn -> {
                OkGo.post<LzyResponse<String>>(Constants.sendCode)
                    .upJsonParam(mapOf("phone" to etPhone.text.toString()))
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<String>>(
                        activity = this
                    ) {
                        // The countdown begins only here, so a failed request leaves it unstarted.
                        override fun onCallSuccess(response: LzyResponse<String>) {
                            sendOtpBtn.startCountDown()
                        }
                    })
            }

            R.id.nextBtn -> {
                SetPwdActivity.start(
                    this,
                    userRole,
                    etPhone.text.toString(),
                    etSmsCode.text.toString()
                )
            }
        }
    }


    //返回true以订阅EventBus消息
    override fun isHaveEventBus(): Boolean {
        return true
    }

    //ThreadMode表示在什么线程进行消息处理（MAIN表示主线程）
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginNotifyEvent(event: LoginNotifyEvent) {
        // The event alone does not close the screen; it closes only if UserManager reports a
        // logged-in user.
        if (UserManager.isLogin()) {
            finish()
        }
    }

    companion object {
        /**
         * Stores role.value under "type", the key setupArguments reads back.
         */
        fun start(context: Context, role: UserRole) {
            context.startActivity(Intent(context, RegisterActivity::class.java).putExtra("type", role.value))
        }
    }

}
