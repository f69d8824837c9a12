/*
 * Last step of teacher sign-up: the teacher writes a personal introduction, with a live character
 * counter, and saves it with a PUT. fetchPageInfo loads the existing profile into
 * mTeacherDetailInfo. The save copies name, phone, sex and ID card from that profile so they go
 * out together with the introduction. If the user saves before the load returns, those four fields
 * are sent as null.
 */
package com.gartelor.android.activity.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.SimpleTextWatcher
import com.gartelor.android.util.upJsonParam
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

class InfoForTeacherLastStepActivity : BaseActivity() {

    private lateinit var editText: EditText
    private lateinit var numberText: TextView
    private lateinit var okBtn: SuperButton

    /**
     * Used only in the counter text here; nothing in this code stops typing beyond it.
     */
    private val maxLength = 300
    /**
     * Holds the profile from fetchPageInfo; it stays null until that call succeeds.
     */
    private var mTeacherDetailInfo: PersonDetailInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_info_for_teacher_last_step

    override fun initView(savedInstanceState: Bundle?) {

        editText = findViewById(R.id.editText)
        numberText = findViewById(R.id.numberText)
        okBtn = findViewById(R.id.okBtn)

        // After each edit, the watcher refreshes the counter and enables the button only when the
        // text is non-empty.
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                setTextCount()
                okBtn.isEnabled = !editText.text.isNullOrEmpty()
            }
        })

        okBtn.setOnClickListener {
            // This check still guards the click because the watcher runs only after a change, not
            // for the button's first state.
            if (editText.text.isNullOrEmpty()) {
                ToastUtils.show("请输入个人简介")
                return@setOnClickListener
            }
            OkGo.put<LzyResponse<Boolean>>(Constants.teacherModifyMy)
                .upJsonParam(
                    mapOf(
                        "introduction" to editText.text.toString(),
                        "name" to mTeacherDetailInfo?.name,
                        "telPhone" to mTeacherDetailInfo?.telPhone,
                        "sex" to mTeacherDetailInfo?.sex,
                        "idCard" to mTeacherDetailInfo?.idCard
                    )
                ).tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(
                    activity = this
                ) {
                    // Opens MainActivity, then finish takes this step off the back stack.
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        startActivity(
                            Intent(
                                this@InfoForTeacherLastStepActivity,
                                MainActivity::class.java
                            )
                        )
                        finish()
                    }

                })
        }

        // Loaded after the listeners are set; the result fills mTeacherDetailInfo for the save
        // request.
        fetchPageInfo()
    }

    /**
     * Only stores response.data; if the call fails, the profile stays null.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<PersonDetailInfo>>(Constants.teacherMy)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PersonDetailInfo>>() {

                override fun onCallSuccess(response: LzyResponse<PersonDetailInfo>) {
                    mTeacherDetailInfo = response.data
                }

            })
    }

    /**
     * Shows the current length against maxLength. Typing "hello" shows "5/300", and an empty field
     * shows "0/300".
     */
    private fun setTextCount() {
        if (TextUtils.isEmpty(editText.text)) {
            numberText.text = "0/$maxLength"
        } else {
            numberText.text = "${editText.text.toString().length}/$maxLength"
        }
    }

    companion object {
        /**
         * Starts the screen with no extras; the profile is always fetched here.
         */
        fun start(context: Context) {
            val intent = Intent(context, InfoForTeacherLastStepActivity::class.java)
            context.startActivity(intent)
        }
    }

}
