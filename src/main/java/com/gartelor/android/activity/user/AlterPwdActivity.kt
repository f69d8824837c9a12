/*
 * Lets the logged-in user set a new password after confirming an SMS code sent to their stored
 * login phone. The phone number comes from UserManager and is shown as text. It is also read back
 * from that view for both requests. One shared validator runs on every edit of the code, password
 * and confirmation fields, and enables the confirm button only when all its checks pass. The send
 * button posts the phone to the send-code endpoint. The confirm button posts both passwords, the
 * phone and the code to the forgetPwd endpoint; on success it opens MainActivity and closes this
 * screen.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt.isPasswordValid
import com.gartelor.android.util.CommonKt.isSmsCodeValid
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.CountDownTextView
import com.gartelor.android.view.textChange
import com.lzy.okgo.OkGo

class AlterPwdActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_alter_pwd
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AlterPwdActivity::class.java))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("修改密码")
        phoneText = findViewById(R.id.phoneText)
        etSmsCode = findViewById(R.id.etSmsCode)
        sendOtpBtn = findViewById(R.id.sendOtpBtn)
        sendOtpBtn.setOnClickListener(this)
        pwdText = findViewById(R.id.pwdText)
        pwdConfirmText = findViewById(R.id.pwdConfirmText)
        okBtn = findViewById(R.id.okBtn)
        okBtn.setOnClickListener(this)

        // The number must be set before any click, because both requests read the phone from this
        // view rather than from UserManager.
        phoneText.text = UserManager.userInfo().loginPhone

        // The String argument is ignored and all three fields are read again. An edit in any one
        // field therefore re-checks the whole rule: for example, a valid code and password with a
        // differing confirmation keeps the button disabled.
        val setOkBtnEnabled: (String) -> Unit = {
            okBtn.isEnabled = etSmsCode.text.toString().isSmsCodeValid() && pwdText.text.toString().isPasswordValid() && pwdText.text.toString() == pwdConfirmText.text.toString()
        }
        etSmsCode.textChange(action = setOkBtnEnabled)
        pwdText.textChange(action = setOkBtnEnabled)
        pwdConfirmText.textChange(action = setOkBtnEnabled)
    }

    lateinit var sendOtpBtn: CountDownTextView

    private lateinit var phoneText: TextView
    private lateinit var etSmsCode: EditText
    private lateinit var pwdText: EditText
    private lateinit var pwdConfirmText: EditText
    private lateinit var okBtn: SuperButton
    /**
     * Dispatches on view id. A null view matches neither branch and does nothing.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.sendOtpBtn) {
            OkGo.post<LzyResponse<String>>(Constants.sendCode)
                    .upJsonParam(mapOf("phone" to phoneText.text.toString()))
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = this@AlterPwdActivity) {
                        override fun onCallSuccess(response: LzyResponse<String>) {
                            // The countdown starts only inside onCallSuccess, so a failed send
                            // does not start it.
                            sendOtpBtn.startCountDown()
                        }

                    })
        } else if (v?.id == R.id.okBtn) {
            OkGo.post<LzyResponse<Boolean>>(Constants.forgetPwd)
                    .upJsonParam(mapOf(
                            "newPassword" to pwdText.text.toString(),
                            "confirmPassword" to pwdConfirmText.text.toString(),
                            "loginPhone" to phoneText.text.toString(),
                            "smsCode" to etSmsCode.text.toString()
                    ))
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@AlterPwdActivity) {
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            startActivity(Intent(this@AlterPwdActivity, MainActivity::class.java))
                            // finish() removes this screen after MainActivity is launched, so
                            // pressing back does not return to the form.
                            finish()
                        }

                    })
        }
    }

    /**
     * Replaces the base status bar setup with a white toolbar padded by the status bar height,
     * plus a translucent, light-mode status bar. The toolbar step is skipped when the layout has
     * no toolbar view.
     */
    override fun onStatusBarColor() {
        val toolbar = findViewById<View>(R.id.toolbar)
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(toolbar)
        }

        UIStatusBarHelper.translucent(this)

        UIStatusBarHelper.setStatusBarLightMode(this)
    }
}
