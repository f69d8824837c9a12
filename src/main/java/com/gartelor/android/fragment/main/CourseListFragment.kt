/*
 * Shows a two-column grid of courses loaded page by page from the course endpoint. Results are
 * filtered by the category from the arguments, by the text from the hosting activity's search
 * stream and, when filter tabs are on, by the second-level category of the checked tab. initView
 * wires the views, builds the tabs and subscribes to search updates; tab changes, search updates
 * and pull-to-refresh all go through onRefresh, which restarts at page 1. loadPage's callback
 * replaces the list for page 1 or appends for later pages, and ends the matching refresh or
 * load-more state.
 */
package com.gartelor.android.fragment.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.CourseAdapter
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.entity.CategoryInfoWithCategory
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.OnSearchListListener
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.rxlifecyclex.RxLifecycleEx
import com.gartelor.android.view.getQuickAdapter
import com.gartelor.android.view.layout.bold
import com.gartelor.android.view.layout.dp
import com.gartelor.android.view.layout.gravity_center
import com.gartelor.android.view.layout.normal
import com.gartelor.android.view.layout.wrap_content
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CourseListFragment : BaseLazyLoadFragment(), OnRefreshLoadMoreListener {

    /**
     * Index of the checked filter tab. Each button's id is set to its index, so the checkedId
     * passed to the listener is used directly as a position in categoryData.
     */
    private var chooseTabPosition = 0

    /**
     * Top-level category read from the arguments; its categoryId is sent as firstCid and its
     * categoryData supplies the tabs, and it is null when newInstance got null.
     */
    private var categoryInfo: CategoryInfoWithCategory? = null

    /**
     * Sent as courseTitle. It starts from the search live data's current value and is replaced by
     * each emitted text.
     */
    private var searchText: String? = null

    /**
     * Last page that loaded successfully. A load-more asks for the page after it, and onRefresh
     * resets it to 1.
     */
    private var pageIndex = 1

    private lateinit var tabRadioGroup: RadioGroup

    private lateinit var tabRadioGroupView: View

    private lateinit var recyclerView: RecyclerView

    private lateinit var smartRefreshLayout: SmartRefreshLayout

    private var isShowFilter = false

    companion object {
        /**
         * The category is put in the bundle only when non-null, so setupArguments reads back null
         * otherwise.
         */
        fun newInstance(categoryInfo: CategoryInfoWithCategory?, isShowFilter: Boolean): CourseListFragment {
            val fragment = CourseListFragment()
            fragment.setInflateLazy(true)
            val bundle = Bundle()
            categoryInfo?.let {
                bundle.putSerializable("category", it)
            }
            bundle.putBoolean("isShowFilter", isShowFilter)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_list
    }

    override fun setupArguments(args: Bundle?) {
        // The safe cast gives null, rather than throwing, for a missing key or a value of another
        // type.
        categoryInfo = args?.getSerializable("category") as? CategoryInfoWithCategory
        isShowFilter = args?.getBoolean("isShowFilter") ?: false
    }

    override fun initView(view: View) {
        tabRadioGroup = view.findViewById(R.id.tabRadioGroup)
        tabRadioGroupView = view.findViewById(R.id.tabRadioGroupView)
        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = CourseAdapter()
        // With filtering off or no sub-categories the tab strip is hidden and no tabs are built.
        if (!isShowFilter || categoryInfo?.categoryData.isNullOrEmpty()) {
            tabRadioGroupView.visibility = View.GONE
        } else {
            this.chooseTabPosition = 0
            tabRadioGroupView.visibility = View.VISIBLE
            // Clears any buttons already in the group so tabs are not added twice.
            tabRadioGroup.removeAllViews()
            categoryInfo?.categoryData?.forEachIndexed { index, category ->
                val button = RadioButton(tabRadioGroup.context)
                button.id = index
                // Only a positive width is scaled by dp; a non-positive value is passed through
                // unscaled.
                var tabWidth = wrap_content
                if (tabWidth > 0) {
                    tabWidth = tabWidth.dp
                }
                button.layoutParams = ViewGroup.MarginLayoutParams(tabWidth, button.layoutParams?.height ?: 0)
                // This replaces the params set just above, keeping their width and fixing the
                // height at 28dp; the end margin is then set on this final object.
                button.layoutParams = ViewGroup.MarginLayoutParams(button.layoutParams?.width ?: 0, 28.dp)
                // Removing the radio circle leaves the background and text selectors to show the
                // checked state.
                button.buttonDrawable = null
                (button.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    MarginLayoutParamsCompat.setMarginEnd(it, 10.dp)
                }
                button.setBackgroundResource(R.drawable.selector_course_filter_tab)
                button.setTextColor(ContextCompat.getColorStateList(button.context, R.color.selector_course_filter_text_color))
                button.textSize = 12f
                button.setPadding(16.dp, button.paddingTop, 16.dp, button.paddingBottom)
                button.gravity = gravity_center
                button.text = category.categoryTitle
                button.isChecked = index == chooseTabPosition
                button.setTypeface(button.typeface, if (index == chooseTabPosition) bold else normal)
                tabRadioGroup.addView(button)
            }
            // This listener is attached only after the initial button is checked, so building the
            // tabs does not start a fetch. For example, tapping the third tab gives checkedId 2,
            // which bolds that tab, unbolds the old one and refetches page 1 with secCid from
            // categoryData[2].
            tabRadioGroup.setOnCheckedChangeListener { _, checkedId ->
                (tabRadioGroup.getChildAt(chooseTabPosition) as? RadioButton)?.let { it.setTypeface(it.typeface, normal) }
                chooseTabPosition = checkedId
                (tabRadioGroup.getChildAt(chooseTabPosition) as? RadioButton)?.let { it.setTypeface(it.typeface, bold) }
                fetchPageInfo()
            }
        }
        showLoadingView(smartRefreshLayout)

        // This is null when the activity does not implement OnSearchListListener; then nothing is
        // subscribed and searchText stays null.
        val searchLiveData = (activity as? OnSearchListListener)?.getSearchLiveData()
        searchText = searchLiveData?.value
        searchLiveData?.observable?.compose(RxLifecycleEx.with(viewLifecycleOwner).bindOnDestroy())?.subscribe(object : Observer<String> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            // Each new search text restarts the list from page 1.
            override fun onNext(t: String) {
                searchText = t
                fetchPageInfo()
            }

            override fun onError(e: Throwable) {

            }
        })

        // Initial load of the first page.
        fetchPageInfo()
    }

    private fun loadPage(pageNo: Int) {
        // Requests one page of 10 courses; the tag ties the request to this fragment so onRefresh
        // can cancel it.
        OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.coursePage)
            .params("courseTitle", searchText)
            .params("firstCid", categoryInfo?.categoryId)
            .params("pageNo", pageNo)
            .params("pageSize", 10)
            // Second-level category of the selected tab, only sent while the filter tabs are shown
            .params("secCid", if(isShowFilter && !categoryInfo?.categoryData.isNullOrEmpty() && (categoryInfo?.categoryData?.size ?: 0) >= chooseTabPosition) categoryInfo?.categoryData?.get(chooseTabPosition)?.categoryId else null)
            .tag(this@CourseListFragment)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {
                    val listAdapter = recyclerView.getQuickAdapter<CourseInfoDTO>()
                    // Page 1 replaces the whole list, or shows the empty view when the page has no
                    // items.
                    if (pageNo == 1) {
                        smartRefreshLayout.finishRefresh()
                        if (response.data != null && !response.data?.list.isNullOrEmpty()) {
                            listAdapter?.setNewData(response.data?.list)
                            hideLoadingView()
                        } else {
                            showEmptyView()
                        }
                    } else {
                        if (response.data != null && !response.data?.list.isNullOrEmpty()) {
                            // The not-null assertion relies on the null and empty check on the
                            // line above.
                            listAdapter?.addData(response.data?.list!!)
                            smartRefreshLayout.finishLoadMore()
                        } else {
                            // An empty later page ends paging with the no-more-data state.
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                    // Recorded even for an empty page. After page 3 loads, a load-more asks for 4;
                    // if that request fails, pageIndex stays 3 and the next load-more asks for 4
                    // again.
                    pageIndex = pageNo
                }

                // A failed first page shows the error view, while a failed later page only stops
                // the load-more state and keeps the items already loaded.
                override fun onCallError(msg: String?) {
                    super.onCallError(msg)
                    if (pageNo == 1) {
                        smartRefreshLayout.finishRefresh()
                        showErrorView(msg)
                    } else {
                        smartRefreshLayout.finishLoadMore()
                    }
                }
            })
    }

    /**
     * Every fetch goes through onRefresh, so it always cancels the pending request and starts
     * again at page 1.
     */
    override fun fetchPageInfo() {
        onRefresh(smartRefreshLayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A page still in flight is cancelled, so an answer for an older query cannot
        // replace or extend this one.
        OkGo.getInstance().cancelTag(this)
        // Stops any load-more state left by the request that was just cancelled.
        smartRefreshLayout.finishLoadMore()
        pageIndex = 1
        loadPage(pageIndex)
    }

    /**
     * Asks for the page after the last one that loaded.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadPage(pageIndex + 1)
    }

}
