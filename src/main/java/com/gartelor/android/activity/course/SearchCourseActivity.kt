/*
 * Shows a course search screen whose tabs come from a category request, and passes the search box
 * text to whoever reads getSearchLiveData. initView shows a loading view, starts fetchPageInfo,
 * and posts every text change into searchTextLiveData. When the categories arrive, the callback
 * builds the pager and binds the tab strip to it. On failure it shows an error view instead.
 */
package com.gartelor.android.activity.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CategoryInfoWithCategory
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.OnSearchListListener
import com.gartelor.android.fragment.main.CourseListFragment
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.view.RxLiveData
import com.gartelor.android.view.textChange
import com.flyco.tablayout.SlidingTabLayout
import com.lzy.okgo.OkGo

class SearchCourseActivity : BaseActivity(), OnSearchListListener {

    private lateinit var searchText: EditText
    private lateinit var tablayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager

    private val layoutId = R.layout.activity_search_course
    /**
     * Receives every edit of searchText through postData and is handed out unchanged by
     * getSearchLiveData, the OnSearchListListener method.
     */
    private val searchTextLiveData = RxLiveData<String>()

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("搜索")
        searchText = findViewById(R.id.searchText)
        tablayout = findViewById(R.id.tablayout)
        viewPager = findViewById(R.id.viewPager)
        // The loading view stays until the request ends: it is hidden on success and replaced by
        // showErrorView on failure.
        showLoadingView(findViewById(R.id.contentLayout))
        fetchPageInfo()
        searchText.textChange {
            searchTextLiveData.postData(it)
        }
    }

    override fun getSearchLiveData(): RxLiveData<String> {
        return searchTextLiveData
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<List<CategoryInfoWithCategory>>>(Constants.courseCategories + "1")
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<List<CategoryInfoWithCategory>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<CategoryInfoWithCategory>>) {
                    // The first tab is always "全部", paired with a fragment built with a null
                    // category, so the pager has one page even when data is null or empty; with 3
                    // categories there are 4 titles and 4 fragments at matching indexes.
                    val titles = arrayListOf("全部")
                    val fragments =
                        arrayListOf<Fragment>(CourseListFragment.newInstance(null, false))
                    val list = response.data
                    if (list != null && list.isNotEmpty()) {
                        list.map { CourseListFragment.newInstance(it, false) }
                            .let {
                                if (it.isNotEmpty()) {
                                    fragments.addAll(it)
                                }
                            }
                        list.map { it.categoryTitle }
                            .let {
                                if (it.isNotEmpty()) {
                                    titles.addAll(it)
                                }
                            }

                    }
                    hideLoadingView()
                    viewPager.adapter =
                        SimpleFragmentPagerAdapter(supportFragmentManager, fragments, titles)
                    tablayout.setViewPager(viewPager)
                    // Setting the limit to the tab count keeps every page alive, for example 4
                    // with 3 categories, so switching tabs does not recreate fragments.
                    viewPager.offscreenPageLimit = titles.size
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                }
            })
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(
                context,
                SearchCourseActivity::class.java
            )
            context.startActivity(intent)
        }
    }
}
