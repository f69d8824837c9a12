/*
 * Sets a new password as the last step of one of two flows, chosen by an optional role in the
 * launch extras. setupArguments fills the role, phone and SMS code from those extras. initView
 * wires both password fields to a shared check that enables the confirm button, then routes its
 * click to resetPwd or register. Each sends the password with the stored phone and code as JSON.
 * On success it opens the login screen or the first profile-filling screen and finishes this one.
 */
package com.gartelor.android.activity.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.UserInfo
import com.gartelor.android.entity.UserRole
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt.isPasswordValid
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.onClick
import com.gartelor.android.view.textChange
import com.lzy.okgo.OkGo

class SetPwdActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_reset_pwd_last_step
    private lateinit var etPassword: EditText
    private lateinit var etRePassword: EditText
    private lateinit var okBtn: SuperButton
    private var userRole: UserRole? = null
    private var phone: String? = null
    private var code: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        etPassword = findViewById(R.id.etPassword)
        etRePassword = findViewById(R.id.etRePassword)
        okBtn = findViewById(R.id.okBtn)
        // Enable the button only when the password is valid and both entries match
        val checker: (String) -> Unit = {
            okBtn.isEnabled = if (etPassword.text.toString().isPasswordValid()) {
                etPassword.text.toString() == etRePassword.text.toString()
            } else {
                false
            }
        }
        etPassword.textChange { checker(it) }
        etRePassword.textChange { checker(it) }
        // userRole must already be read from the arguments here. A null role labels and runs the
        // password-reset flow, which ends here, and any role runs registration, which goes on.
        okBtn.text = if (userRole == null) "完成" else "下一步"
        okBtn.onClick {
            if (userRole != null) {
                register()
            } else {
                resetPwd()
            }
        }
    }

    private fun resetPwd() {
        OkGo.post<LzyResponse<Boolean>>(Constants.forgetPwd)
                .upJsonParam(mapOf(
                        "newPassword" to etPassword.text.toString(),
                        "confirmPassword" to etRePassword.text.toString(),
                        "loginPhone" to phone,
                        "smsCode" to code))
                .tag(this@SetPwdActivity)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@SetPwdActivity) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        // After a successful reset the user goes back to the login screen, and
                        // this screen is finished so it leaves the back stack.
                        startActivity(Intent(this@SetPwdActivity, LoginActivity::class.java))
                        finish()
                    }
                })
    }

    private fun register() {
        OkGo.post<LzyResponse<UserInfo>>(Constants.register)
                .upJsonParam(mapOf(
                        "identity" to userRole?.remote,
                        "password" to etPassword.text.toString(),
                        "phone" to phone,
                        "smsCode" to code
                ))
                .tag(this@SetPwdActivity)
                .execute(object : SimpleHttpCallback<LzyResponse<UserInfo>>(activity = this@SetPwdActivity) {
                    override fun onCallSuccess(response: LzyResponse<UserInfo>) {
                        // The registration response data is handed to UserManager as a successful
                        // login before profile setup starts.
                        UserManager.loginSuccess(response.data)
                        // The non-null assertion holds because register is only called from the
                        // click handler when userRole is non-null.
                        FillInfoFirstStepActivity.start(this@SetPwdActivity, userRole!!)
                        finish()
                    }
                })
    }

    override fun setupArguments(args: Bundle?) {
        // getInt returns a primitive, so roleInt is null only when there are no extras at all; a
        // missing type yields -1, which is then compared with each role's value.
        val roleInt = args?.getInt("type", -1)
        if (roleInt != null)
            for (role in UserRole.values()) {
                // The first role whose value equals the extra wins; phone and code are read here
                // too because the early return skips the fallback below.
                if (role.value == roleInt) {
                    userRole = role
                    phone = args?.getString(BUNDLE_PHONE)
                    code = args?.getString(BUNDLE_CODE)
                    return
                }
            }
        // Reached with no extras or no matching role, which selects the password-reset flow.
        userRole = null
        phone = args?.getString(BUNDLE_PHONE)
        code = args?.getString(BUNDLE_CODE)
    }

    companion object {
        val BUNDLE_PHONE = "phone"
        val BUNDLE_CODE = "code"
        fun start(context: Context, role: UserRole?, phone: String? = null, code: String? = null) {
            val i = Intent(context, SetPwdActivity::class.java)
            // The role is written only when non-null, so a reset launch leaves type absent and
            // setupArguments falls back to its -1 default.
            if (role != null)
                i.putExtra("type", role.value)
            if (phone != null)
                i.putExtra(BUNDLE_PHONE, phone)
            if (code != null)
                i.putExtra(BUNDLE_CODE, code)
            context.startActivity(i)
        }
    }
}
