/*
 * Shows three fixed pages under a three-tab bar, plus a button that calls a fixed phone number.
 * Tabs and pages are matched by position, so the tab list and the inflated layout list must stay
 * in the same order and length. bindCommonTabLayout keeps the tab selection and the pager page in
 * sync. The toolbar gets status-bar padding because onStatusBarColor makes the status bar
 * translucent, so content draws underneath it.
 */
package com.gartelor.android.activity.main

import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.gartelor.android.R
import com.gartelor.android.adapter.main.SimpleViewPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.SimpleCustomTabEntity
import com.gartelor.android.util.Common
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.view.bindCommonTabLayout
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity

/**
 * 产教融合页
 */
class CjrhActivity : BaseActivity() {
    private lateinit var tablayout: CommonTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var toolbar: View

    override fun getLayoutId(): Int {
        return R.layout.activity_chanjiao_ronghe
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("产教融合")
        tablayout = findViewById(R.id.tablayout)
        viewPager = findViewById(R.id.viewPager)
        toolbar = findViewById(R.id.toolbar)
        // A gradient toolbar background shows through the translucent status bar, and the added
        // padding keeps toolbar content below the bar.
        toolbar.setBackgroundResource(R.drawable.gradient_3e72fd)
        UIStatusBarHelper.setStatusBarPaddingAndHeight(toolbar)
        tablayout.setTabData(arrayListOf<CustomTabEntity>(
            SimpleCustomTabEntity("产业学院"),
            SimpleCustomTabEntity("三教改革"),
            SimpleCustomTabEntity("实习就业")
        ))
        viewPager.adapter = SimpleViewPagerAdapter(listOf(
            layoutInflater.inflate(R.layout.view_cjrh_view_1, null),
            layoutInflater.inflate(R.layout.view_cjrh_view_2, null),
            layoutInflater.inflate(R.layout.view_cjrh_view_3, null)
        ))
        // With three pages, a limit of 3 keeps every page alive, so swiping never destroys and
        // rebuilds an inflated view.
        viewPager.offscreenPageLimit = 3
        viewPager.bindCommonTabLayout(tablayout)

        findViewById<View>(R.id.contactUsBtn).setOnClickListener {
            Common.call(this,"000-00000000" )
        }
    }

    /**
     * Light mode switches the status bar icons to dark, which keeps them readable over the light
     * areas drawn behind them.
     */
    override fun onStatusBarColor() {
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }
}
