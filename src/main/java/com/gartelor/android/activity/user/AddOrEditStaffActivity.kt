/*
 * Collects a name, phone number and ID-card number, checks each is non-empty, then posts them as
 * JSON to Constants.addCompanyStaff. On a successful response it posts a StaffChangeEvent on the
 * default EventBus, shows a toast and closes the screen. initView must bind the views before
 * submit can run.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.StaffChangeEvent
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.util.UIStatusBarHelper
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.EventBus

class AddOrEditStaffActivity : BaseActivity() {

    companion object {
        /**
         * No extras are passed, so the screen always opens with empty fields.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AddOrEditStaffActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_or_edit_staff
    }

    /**
     * These fields are lateinit and assigned in initView; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nameText:EditText
    private lateinit var phoneText:EditText
    private lateinit var creditCodeText:EditText
    private lateinit var inviteBtn:SuperButton

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("新增员工")
        nameText = findViewById(R.id.nameText)
        phoneText = findViewById(R.id.phoneText)
        creditCodeText = findViewById(R.id.creditCodeText)
        inviteBtn = findViewById(R.id.inviteBtn)
        inviteBtn.setOnClickListener {
            submit()
        }
    }

    /**
     * Checks run in the order name, phone, ID card and stop at the first empty field, so only one
     * toast shows. Whitespace-only text passes because only emptiness is tested.
     */
    private fun submit(){
        if (nameText.text.isNullOrEmpty()){
            ToastUtils.show("请输入姓名")
            return
        }

        if (phoneText.text.isNullOrEmpty()){
            ToastUtils.show("请输入手机号")
            return
        }

        if (creditCodeText.text.isNullOrEmpty()){
            ToastUtils.show("请输入身份证号")
            return
        }
        // creditCodeText supplies the "idCard" key. The request is tagged with this activity so it
        // can be cancelled by tag.
        OkGo.post<LzyResponse<Boolean>>(Constants.addCompanyStaff).upJsonParam(mapOf("name" to nameText.text.toString(),
                "idCard" to creditCodeText.text.toString(), "phone" to phoneText.text.toString()))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        // Only the success path posts the event and finishes, and the event is
                        // posted before finish().
                        EventBus.getDefault().post(StaffChangeEvent())
                        ToastUtils.show("新增员工成功")
                        finish()
                    }
                })
    }

    override fun onStatusBarColor() {
        // If the layout has no toolbar, the let block is skipped and only the translucent and
        // light-mode calls apply.
        findViewById<View>(R.id.toolbar)?.let {
            it.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(it)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }
}
