/*
 * Shows the settings screen, with every row going to one shared click handler. A row can open a
 * sub-screen, open a browser page for the privacy policy or the service agreement, clear the
 * cache, or log out. The cache-size label is filled in initView and worked out again after each
 * clear. onStatusBarColor gives the toolbar a white background padded by the status bar height,
 * and sets a translucent, light-mode status bar.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.allen.library.SuperButton
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.BrowserActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.util.CacheDataManager
import com.gartelor.android.util.UIStatusBarHelper

class SettingActivity : BaseActivity(), View.OnClickListener {


    /**
     * All views are bound in initView; because they are lateinit, using any of them before that
     * throws.
     */
    private lateinit var userAgreBtn: TextView
    private lateinit var serverAgreBtn: TextView
    private lateinit var accounSafeBtn: TextView
    private lateinit var alterPwdBtn: TextView
    private lateinit var opinionBackBtn: TextView
    private lateinit var aboutUsBtn: TextView
    private lateinit var connetUsBtn: TextView
    /**
     * This row is a LinearLayout and not a TextView, and its own postDelayed runs the delayed
     * cache clear.
     */
    private lateinit var cleanCacheBtn: LinearLayout
    private lateinit var exitLoginBtn: SuperButton
    /**
     * Shows the readable size string returned by CacheDataManager.getTotalCacheSize.
     */
    private lateinit var cacheText: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("设置")
        userAgreBtn = findViewById(R.id.userAgreBtn)
        userAgreBtn.setOnClickListener(this)
        serverAgreBtn = findViewById(R.id.serverAgreBtn)
        serverAgreBtn.setOnClickListener(this)
        accounSafeBtn = findViewById(R.id.accounSafeBtn)
        accounSafeBtn.setOnClickListener(this)
        alterPwdBtn = findViewById(R.id.alterPwdBtn)
        alterPwdBtn.setOnClickListener(this)
        opinionBackBtn = findViewById(R.id.opinionBackBtn)
        opinionBackBtn.setOnClickListener(this)
        aboutUsBtn = findViewById(R.id.aboutUsBtn)
        aboutUsBtn.setOnClickListener(this)
        connetUsBtn = findViewById(R.id.connetUsBtn)
        connetUsBtn.setOnClickListener(this)
        cacheText = findViewById(R.id.cacheText)
        cleanCacheBtn = findViewById(R.id.cleanCacheBtn)
        cleanCacheBtn.setOnClickListener(this)
        exitLoginBtn = findViewById(R.id.exitLoginBtn)
        exitLoginBtn.setOnClickListener(this)

        // Shows the size measured when the screen opens; it changes only after a clear.
        cacheText.text = CacheDataManager.getTotalCacheSize(this)
    }

    override fun onClick(v: View?) {
        // Dispatches on the view id; a null view or an id with no branch does nothing.
        when (v?.id) {
            R.id.accounSafeBtn -> AccountSafeActivity.start(this)
            R.id.alterPwdBtn -> AlterPwdActivity.start(this)
            R.id.opinionBackBtn -> FeedbackActivity.start(this)
            R.id.aboutUsBtn -> AboutUsActivity.start(this)
            R.id.connetUsBtn -> ContactUsActivity.start(this)
            R.id.cleanCacheBtn -> {
                // The loading dialog stays up for a fixed 1000 ms before the clear starts.
                // View.postDelayed runs the block on the main thread.
                showLoadingDialog()
                cleanCacheBtn.postDelayed({
                    hideLoadingDialog()
                    // The dialog is hidden before clearing; the label is then worked out again so
                    // it shows what is left.
                    CacheDataManager.clearAllCache(this)
                    cacheText.text = CacheDataManager.getTotalCacheSize(this)
                }, 1000)
            }
            R.id.exitLoginBtn -> {
                // The activity closes only inside the logout callback, so it stays open until
                // UserManager calls it.
                UserManager.logout(this){
                   finish()
                }
            }
            // Both agreement rows open BrowserActivity with null as the first argument, a title,
            // and a value held in UserManager.
            R.id.userAgreBtn -> BrowserActivity.start(this, null, "隐私权政策", UserManager.privacyPolicy)
            R.id.serverAgreBtn -> BrowserActivity.start(this, null, "服务协议", UserManager.userAgreement)
        }
    }

    override fun onStatusBarColor() {
        // findViewById returns null when the layout has no toolbar; in that case only the status
        // bar calls below run.
        findViewById<View>(R.id.toolbar)?.apply {
            setBackgroundColor(Color.WHITE)
            // The padding matches the status bar height, so toolbar content sits below the
            // translucent status bar set next.
            UIStatusBarHelper.setStatusBarHeightWithPadding(this)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
