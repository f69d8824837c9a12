/*
 * Runs the first step of resetting a login password, collecting a phone number and SMS code and
 * forwarding both to SetPwdActivity. Edits to either field re-run a checker that enables next only
 * when both are valid. The send-code button follows the phone check alone and starts its countdown
 * after the server accepts the request.
 */
package com.gartelor.android.activity.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.util.CommonKt.isPhoneValid
import com.gartelor.android.util.CommonKt.isSmsCodeValid
import com.gartelor.android.view.CountDownTextView
import com.gartelor.android.view.textChange
import com.lzy.okgo.OkGo

class ResetLoginPwdActivity : BaseActivity(), View.OnClickListener {

    private val layoutId = R.layout.activity_reset_pwd_first_step

    private lateinit var etPhone:EditText

    private lateinit var etSmsCode:EditText

    internal lateinit var sendOtpBtn: CountDownTextView

    private lateinit var nextBtn: SuperButton

    override fun getLayoutId() = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        etPhone = findViewById(R.id.etPhone)
        etSmsCode = findViewById(R.id.etSmsCode)
        sendOtpBtn = findViewById(R.id.sendOtpBtn)
        nextBtn = findViewById(R.id.nextBtn)
        // Unlike registration, no agreement checkbox gates the next button; the lambda ignores its
        // argument and re-reads both fields.
        val checker:(String)->Unit = {
            nextBtn.isEnabled =etPhone.text.toString().isPhoneValid() && etSmsCode.text.toString().isSmsCodeValid()
        }
        etPhone.textChange(action={
            sendOtpBtn.isEnabled = it.isPhoneValid()
            checker(it)
        })
        etSmsCode.textChange(action=checker)
        sendOtpBtn.setOnClickListener(this)
        nextBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
             R.id.sendOtpBtn->{
                 OkGo.post<LzyResponse<String>>(Constants.sendCode)
                     .upJsonParam(mapOf("phone" to etPhone.text.toString()))
                     .tag(this)
                     .execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = this){
                         // The countdown starts only on a successful response, so a failed request
                         // leaves it unstarted.
                         override fun onCallSuccess(response: LzyResponse<String>) {
                             sendOtpBtn.startCountDown()
                         }
                     })
             }
            R.id.nextBtn->{
                // Passes null where RegisterActivity passes the chosen UserRole.
                SetPwdActivity.start(this,null,etPhone.text.toString(),etSmsCode.text.toString())
            }
        }
    }
}
