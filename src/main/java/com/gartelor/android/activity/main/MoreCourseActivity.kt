/*
 * Shows course lists as swipeable pages, in one of two modes picked by the "type" value that start
 * puts into the intent. setupArguments stores that value in moreType, and fetchPageInfo, called
 * from initView, branches on it. In the EXCELLENT mode it loads categories from the server and
 * builds one tab and one CourseListFragment per category, leaving out category "5". In the other
 * mode it hides the tabs and shows a single local page for category "5", with no request.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CategoryInfoWithCategory
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.fragment.main.CourseListFragment
import com.gartelor.android.net.SimpleHttpCallback
import com.flyco.tablayout.SlidingTabLayout
import com.lzy.okgo.OkGo

class MoreCourseActivity : BaseActivity() {
    companion object {
        /**
         * Any int can be passed, but fetchPageInfo only tests for EXCELLENT, so every other value
         * opens the single-page mode.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, MoreCourseActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

        val EXCELLENT = 0
        val EXPERIENCE = 1
    }

    override fun getLayoutId(): Int = R.layout.activity_more_course

    private lateinit var tablayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager

    override fun initView(savedInstanceState: Bundle?) {
        tablayout = findViewById(R.id.tablayout)
        viewPager = findViewById(R.id.viewPager)

        fetchPageInfo()
    }

    private var moreType: Int = EXCELLENT

    /**
     * moreType must already be set by setupArguments when initView calls this, since the branch
     * reads it directly.
     */
    override fun fetchPageInfo() {
        if (moreType == EXCELLENT) {
            setActivityTitle("精品教学")
            showLoadingView(viewPager)
            // The request is tagged with this activity, and its callback fills the ViewPager only
            // after the response arrives.
            OkGo.get<LzyResponse<List<CategoryInfoWithCategory>>>(Constants.courseCategories + "1")
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<List<CategoryInfoWithCategory>>>(false) {
                    override fun onCallSuccess(response: LzyResponse<List<CategoryInfoWithCategory>>) {

                        val titleList = ArrayList<String>()
                        val listFragment = ArrayList<CourseListFragment>()
                        val categoryList = response.data
                        // A null or empty list leaves both lists empty, so the pager gets an
                        // adapter with no pages and no loading or empty view stays up.
                        if (null != categoryList && categoryList.isNotEmpty()) {
                            // category "5" is shown on its own as the expert experience page
                            val notExpCategoryList =
                                categoryList.filter { it.categoryId != "5" }
                            listFragment.addAll(
                                notExpCategoryList.map {
                                    CourseListFragment.newInstance(
                                        it, true
                                    )
                                }
                            )
                            // Titles are mapped from the same filtered list as the fragments, so
                            // tab i always names page i.
                            titleList.addAll(notExpCategoryList.map { it.categoryTitle })
                        }

                        hideLoadingView()
                        viewPager.adapter =
                            SimpleFragmentPagerAdapter(supportFragmentManager, listFragment, titleList)
                        tablayout.setViewPager(viewPager)
                        // Keeps every category page in memory so switching tabs does not recreate
                        // them; with zero titles ViewPager raises the limit to its minimum of 1.
                        viewPager.offscreenPageLimit = titleList.size
                    }


                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        showErrorView(error)
                    }
                })
        } else {
            // Only one page exists here, so the tab strip is hidden and the adapter gets null
            // titles.
            tablayout.visibility = View.GONE
            setActivityTitle("行家经验")
            val fragments = listOf(
                CourseListFragment.newInstance(
                    CategoryInfoWithCategory("5", ""), false
                )
            )
            viewPager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments, null)
        }
    }

    override fun setupArguments(args: Bundle?) {
        // Bundle.getInt returns 0 for a missing key, which is the same as EXCELLENT, so a missing
        // type falls back to the category tabs.
        moreType = args?.getInt("type") ?: EXCELLENT
    }
}
