/*
 * Shows the user's collections on three tabs, for courses, companies and positions. Each tab is
 * backed by a MyCollectionFragment created with its position index. The pager and the tab layout
 * are linked through bindCommonTabLayout, the tab titles are set as CustomTabEntity items, and a
 * fragment pager adapter supplies the pages.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.gartelor.android.R
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.SimpleCustomTabEntity
import com.gartelor.android.fragment.user.MyCollectionFragment
import com.gartelor.android.view.bindCommonTabLayout
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity

/**
 * 我的收藏
 */
class MyCollectionActivity : BaseActivity() {

    private val layoutId = R.layout.activity_my_collection

    private lateinit var tabLayout: CommonTabLayout
    private lateinit var viewPager: ViewPager

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyCollectionActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("我的收藏")

        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)

        viewPager.bindCommonTabLayout(tabLayout)

        // The position of each title must match the index passed to
        // MyCollectionFragment.newInstance, because tab i shows page i.
        val tabTitleList = listOf("课程", "企业", "岗位")
        val tabEntityList = ArrayList<CustomTabEntity>()
        tabTitleList.forEach {
            tabEntityList.add(SimpleCustomTabEntity(it))
        }
        tabLayout.setTabData(tabEntityList)

        // Creates the fragments for indices 0, 1 and 2, one per title.
        val fragmentList = List(3) { index ->
            MyCollectionFragment.newInstance(index)
        }
        viewPager.adapter = SimpleFragmentPagerAdapter(
            supportFragmentManager, fragmentList
        )
        // The limit of 4 is larger than the three pages, so once they are created all three
        // fragments stay alive while the user switches tabs.
        viewPager.offscreenPageLimit = 4
    }
}
