/*
 * Hosts four main fragments in a NoScrollViewPager and uses the children of tabLayout as tab
 * buttons. setCurrentItem is the single switching path: it moves the activated state from the old
 * child to the new one, records tabIndex and sets the pager page. showMainPage starts the activity
 * with an "index" extra, and onNewIntent reads that extra and switches tabs when the value is in
 * range. Child i of tabLayout maps to page i, so the order of the children must match the order of
 * the fragment list.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.gartelor.android.R
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.fragment.main.MainCourseFragment
import com.gartelor.android.fragment.main.MainHomeFragment
import com.gartelor.android.fragment.main.MainMineFragment
import com.gartelor.android.fragment.main.MainRecruitFragment
import com.gartelor.android.view.NoScrollViewPager

class MainActivity : BaseActivity() {

    companion object {
        fun showMainPage(context: Context, index: Int) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }

    private val layoutId = R.layout.activity_main

    private lateinit var tabLayout: LinearLayout
    private lateinit var viewPager: NoScrollViewPager
    /**
     * The value -1 means no tab is selected yet, which lets the first setCurrentItem skip
     * deactivating a previous child.
     */
    private var tabIndex = -1

    override fun getLayoutId() = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)
        // Marks the first child activated before the click listeners are attached.
        setCurrentItem(0)
        for (i in 0 until tabLayout.childCount) {
            tabLayout.getChildAt(i).setOnClickListener {
                setCurrentItem(i)
            }
        }
        // Keeps all pages retained, one per tab child.
        viewPager.offscreenPageLimit = tabLayout.childCount
        viewPager.adapter = SimpleFragmentPagerAdapter(
            supportFragmentManager,
            listOf<BaseLazyLoadFragment>(
                MainHomeFragment(),
                MainCourseFragment(),
                MainRecruitFragment(),
                MainMineFragment()
            )
        )
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The value is -1 when the extra is absent and null when the intent is null, and both fail
        // the range check below.
        val index = intent?.getIntExtra("index", -1)
        if (index != null && index >= 0 && index < tabLayout.childCount) {
            setCurrentItem(index)
        }
    }

    private fun setCurrentItem(position: Int) {
        // Choosing the tab that is already current does nothing, so repeated taps cause no work.
        if (tabIndex != position) {
            if (tabIndex != -1) {
                tabLayout.getChildAt(tabIndex).isActivated = false
            }
            tabLayout.getChildAt(position).isActivated = true
            tabIndex = position
            viewPager.currentItem = tabIndex
        }
    }

}
