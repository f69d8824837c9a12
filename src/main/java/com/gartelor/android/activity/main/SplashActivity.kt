/*
 * Launch screen that shows a full-screen image, gates first use behind a privacy dialog and then
 * opens MainActivity. initView does the work. A copy that is not the task root closes itself at
 * once. Otherwise user data requests start, and either the stored agreement flag or a positive
 * dialog answer leads to startSplashLogic, which waits 400 ms before handleJump. Refusing the
 * dialog closes all activities through GlobalActivityStack.
 */
package com.gartelor.android.activity.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.ch.xpopup.XPopup
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.PrivacyDialog
import com.gartelor.android.util.GlobalActivityStack
import com.gartelor.android.util.UIStatusBarHelper

/**
 * 闪屏页
 * 1. 第一次启动app
 * 2. 展示用户协议
 * 3. 同意跳转
 * 4. 跳转到首页
 */
class SplashActivity : BaseActivity() {

    private val layoutId: Int = 0

    override fun getLayoutId() = layoutId

    private lateinit var imageView: ImageView

    override fun getContentView(): View {
        imageView = ImageView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // FIT_XY stretches the image to both edges without keeping its aspect ratio.
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.start_image)
        }
        return imageView
    }

    override fun onStatusBarColor() {
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarDarkMode(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // When another activity already sits below this one in the task, finishing here returns
        // the user to it instead of running the launch flow again.
        if (!isTaskRoot) {
            finish()
            return
        }
        UserManager.refreshApprovalInfo()

        // 先获取一次应用信息
        UserManager.fetchAppInfo()

        // 第一步判断是否展示过协议隐私
        if (UserManager.isPopuAgreement) {
            startSplashLogic()
        } else {
            // The dialog can only be closed by answering it, because outside touches and back
            // presses are ignored.
            XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(PrivacyDialog(this) {
                    if (it) {
                        startSplashLogic()
                    } else {
                        GlobalActivityStack.finishAll()
                    }
                })
                .show()
        }
    }

    /**
     * 协议展示后，开始启动页逻辑
     */
    private fun startSplashLogic() {
        imageView.postDelayed({
            handleJump()
        }, 400)
    }

    /**
     * 启动页跳转主页
     */
    private fun handleJump() {
        // Calling finish after starting MainActivity keeps the splash screen out of the back
        // stack.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
