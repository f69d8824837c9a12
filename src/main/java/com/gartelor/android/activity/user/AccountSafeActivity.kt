/*
 * Account security screen whose single button leads to account deletion. The click opens a
 * ConfirmDialog, and only its OK action sends a PUT to Constants.loginOff through OkGo. A
 * successful response shows a toast, clears the local login through UserManager.justLogout and
 * restarts at MainActivity with the other activities finished. onStatusBarColor styles the toolbar
 * and status bar separately from the view setup.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.GlobalActivityStack
import com.gartelor.android.util.UIStatusBarHelper
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

class AccountSafeActivity : BaseActivity() {

    private val layoutId = R.layout.activity_account_safe

    override fun getLayoutId(): Int = layoutId

    private lateinit var accountLogoutBtn: View

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("账号安全")

        accountLogoutBtn = findViewById(R.id.accountLogoutBtn)

        accountLogoutBtn.setOnClickListener {
            showLogoutDialog()
        }
    }


    private fun showLogoutDialog() {
        ConfirmDialog.Builder(this)
            .title("提示")
            .content("身份、账号信息及个人隐私信息将被清空且无法找回")
            .cancleText("取消")
            .okText("确定注销")
            .okClick {
                // Nothing is sent when the dialog is cancelled, because the request lives only
                // inside the OK handler.
                OkGo.put<LzyResponse<Boolean>>(Constants.loginOff)
                    .tag(this)
                    .execute(object :
                        SimpleHttpCallback<LzyResponse<Boolean>>(
                            activity = this
                        ) {
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            ToastUtils.show("注销成功")
                            // Login state is cleared before MainActivity is started, so the new
                            // screen opens after the logout has taken effect.
                            UserManager.justLogout()
                            // 清空activity栈，跳转到首页
                            GlobalActivityStack.startAndFinishOthers(MainActivity::class.java)
                        }
                    })
            }
            .build()
            .show()
    }

    override fun onStatusBarColor() {
        // The safe call skips the white background and the padding when the layout has no toolbar
        // view.
        findViewById<View>(R.id.toolbar)?.run {
            setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(this)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AccountSafeActivity::class.java)
            context.startActivity(intent)
        }
    }

}
