/*
 * Builds a tabbed search screen whose tabs and filter button depend on the mode passed to start.
 * setupArguments reads that mode into searchType, and initView then builds either four home tabs
 * or two recruit tabs and binds them to the ViewPager and the sliding tab bar. Every edit of the
 * search field is posted into one RxLiveData, which getSearchLiveData returns through the
 * OnSearchListListener interface.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.viewpager.widget.ViewPager

import com.ch.xpopup.util.XPopupUtils
import com.gartelor.android.R
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.base.BaseFragment
import com.gartelor.android.entity.OnSearchListListener
import com.gartelor.android.fragment.main.SearchCourseFragment
import com.gartelor.android.fragment.main.SearchNewsFragment
import com.gartelor.android.fragment.main.SearchPositionFragment
import com.gartelor.android.fragment.main.SearchSeekerFragment
import com.gartelor.android.util.getPx2dp
import com.gartelor.android.view.RxLiveData
import com.gartelor.android.view.textChange
import com.gartelor.android.view.layout.dp
import com.flyco.tablayout.SlidingTabLayout

/**
 * 搜索
 */
class SearchActivity : BaseActivity(), OnSearchListListener {
    companion object {
        /**
         * These are the mode values for the "type" extra. HOME is 0, which is also what
         * Bundle.getInt returns for a missing key.
         */
        val HOME = 0
        val RECRUIT = 1
        /**
         * @param type 0:首页搜索  1:招聘
         */
        fun start(context: Context, type: Int) {
            var intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent);
        }
    }

    private val layoutId = R.layout.activity_search

    override fun getLayoutId() = layoutId

    private var searchType = HOME

    private lateinit var filterBtn: View
    private lateinit var searchText: EditText
    private lateinit var tablayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager

    /**
     * 初始化视图
     */
    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("搜索")
        filterBtn = findViewById(R.id.filterBtn)
        searchText = findViewById<EditText>(R.id.searchText)
        tablayout = findViewById(R.id.tablayout)
        viewPager = findViewById(R.id.viewPager)

        var titles: List<String>
        var fragments: List<BaseFragment>
        // Any mode other than HOME takes the recruit branch, not only RECRUIT.
        if (searchType == HOME) {
            searchText.setHint("搜索课程/岗位")
            tablayout.setPadding(0.dp, tablayout.paddingTop, 0.dp, tablayout.paddingBottom)
            // Each of the four tabs gets a fifth of the window width. For example, a 1080 px
            // window gives 216 px per tab before the conversion to dp.
            tablayout.setTabWidth((XPopupUtils.getWindowWidth(this) / 5.0f).getPx2dp().toFloat())
            titles = listOf("课程", "岗位", "人才", "资讯")
            fragments = listOf(
                SearchCourseFragment.newInstance(),
                SearchPositionFragment.newInstance(false),
                SearchSeekerFragment.newInstance(false),
                SearchNewsFragment.newInstance()
            )
        } else {
            searchText.setHint("搜索人才/岗位")
            // This listener and the filter click handler are registered only in recruit mode, so
            // in home mode this code never changes filterBtn.
            viewPager.addOnPageChangeListener(object :
                ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // In recruit mode page 0 is the talent tab and page 1 the position tab; each
                    // has its own filter, so the button stays shown on both.
                    filterBtn.visibility = View.VISIBLE
                }
            })
            // currentItem is read at click time, so page 0 opens the RESUME filter and any other
            // page opens the JOB filter.
            filterBtn.setOnClickListener {
                //点击了筛选
                FilterActivity.start(
                    this,
                    if (viewPager.currentItem == 0) FilterActivity.RESUME else FilterActivity.JOB
                )
            }

            titles = listOf("人才", "岗位")
            fragments = listOf(
                SearchSeekerFragment.newInstance(true),
                SearchPositionFragment.newInstance(true)
            )
        }

        val adapter = SimpleFragmentPagerAdapter(
            supportFragmentManager,
            fragments,
            titles
        )
        viewPager.adapter = adapter
        tablayout.setViewPager(viewPager)
        // Setting the limit to the tab count keeps every page retained by the ViewPager instead of
        // destroying it when swiped away.
        viewPager.setOffscreenPageLimit(titles.size);

        searchText.textChange {
            // Every text change is posted, including clearing the field, so subscribers always see
            // the latest query.
            searchTextLiveData.postData(it)
        }
    }

    override fun setupArguments(args: Bundle?) {
        // A null bundle falls back to HOME. initView branches on searchType, so this value must be
        // set before initView runs.
        searchType = args?.getInt("type") ?: HOME
    }

    /**
     * The property is initialised at construction, so it already exists when initView registers
     * the text watcher that posts into it.
     */
    private val searchTextLiveData = RxLiveData<String>()
    override fun getSearchLiveData(): RxLiveData<String> {
        return searchTextLiveData
    }
}
