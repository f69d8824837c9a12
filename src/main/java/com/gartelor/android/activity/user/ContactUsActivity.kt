/*
 * Shows the customer service phone and WeChat contacts, taken from UserManager's system config, on
 * a page with a white toolbar. initView binds the three contact rows and registers the activity as
 * the click listener for each. It then fills the phone and WeChat text views from the config. The
 * status bar is set up the same way as on the album page: the toolbar is padded for the status
 * bar, then made translucent and light.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.util.UIStatusBarHelper

class ContactUsActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId() = R.layout.activity_contact_us

    private lateinit var customerPhoneText: TextView
    private lateinit var customerPhoneBtn: LinearLayout
    private lateinit var wechatText: TextView
    private lateinit var wechatBtn: LinearLayout
    private lateinit var customerWechatText: TextView
    private lateinit var customerWechatBtn: LinearLayout

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("联系我们")
        customerPhoneText = findViewById(R.id.customerPhoneText)
        customerPhoneBtn = findViewById(R.id.customerPhoneBtn)
        // All three rows route to this activity's onClick, which switches on the clicked view's
        // id.
        customerPhoneBtn.setOnClickListener(this)

        wechatText = findViewById(R.id.wechatText)
        wechatBtn = findViewById(R.id.wechatBtn)
        wechatBtn.setOnClickListener(this)

        customerWechatText = findViewById(R.id.customerWechatText)
        customerWechatBtn = findViewById(R.id.customerWechatBtn)
        customerWechatBtn.setOnClickListener(this)

        // The contacts come from the system config that the splash screen fetched.
        customerPhoneText.text = UserManager.systemConfig().phone
        // systemConfig() is read once per field at view setup, so later config changes are not
        // shown until the page is recreated.
        wechatText.text = UserManager.systemConfig().wechat
    }

    override fun onClick(v: View?) {
        // A null view is mapped to 0, so the when always receives an Int.
        when (v?.id ?: 0) {

        }
    }

    override fun onStatusBarColor() {
        findViewById<View>(R.id.toolbar)?.let {
            it.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(it)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    companion object {
        /**
         * The launcher takes no arguments, because the page content comes only from the stored
         * system config.
         */
        fun start(context: Context) {
            Intent(context, ContactUsActivity::class.java).also {
                context.startActivity(it)
            }
        }
    }
}
