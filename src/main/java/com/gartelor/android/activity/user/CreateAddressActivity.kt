/*
 * Shows the add-address form: it binds the region text, the detail-address field and the save
 * button, and gives this screen its own status-bar look. That look is a white toolbar padded by
 * the status-bar height, drawn under a translucent bar in light mode.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.allen.library.SuperButton
import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.util.UIStatusBarHelper

/**
 * <pre>
 *     desc   : 添加新地址
 */
class CreateAddressActivity : BaseActivity() {

    private lateinit var addressText: TextView
    private lateinit var detailAddressText: EditText
    private lateinit var saveBtn: SuperButton

    override fun getLayoutId(): Int {
        return R.layout.activity_create_address
    }

    override fun initView(savedInstanceState: android.os.Bundle?) {
        setActivityTitle("添加地址")
        addressText = findViewById(R.id.addressText)
        detailAddressText = findViewById(R.id.detailAddressText)
        saveBtn = findViewById(R.id.saveBtn)
    }

    /**
     * Overrides the BaseActivity status-bar handling for this screen only; the safe call skips the
     * toolbar step when the layout has no toolbar view.
     */
    override fun onStatusBarColor() {
        findViewById<View>(R.id.toolbar)?.apply {
            setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(this)
        }
        UIStatusBarHelper.translucent(this)
        // Light mode is set after the toolbar is painted white, presumably so the status-bar icons
        // stay readable over the white toolbar.
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CreateAddressActivity::class.java))
        }
    }
}
