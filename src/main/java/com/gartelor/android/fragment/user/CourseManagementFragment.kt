/*
 * Shows one course type's courses for the current user's id in a two-column grid, loaded ten per
 * page. The tab position from the arguments picks the type, initView starts the first load, and
 * course change or delete events reload from page 1 through fetchPageInfo and onRefresh. loadPage
 * requests one page. Page 1 replaces the adapter's rows or shows the empty or error view, and
 * later pages append rows or end the footer. pageIndex keeps the last page that succeeded, so
 * pull-up asks for the one after it.
 */
package com.gartelor.android.fragment.user

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.adapter.main.CourseAdapter
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.entity.CourseChangeEvent
import com.gartelor.android.entity.CourseDeleteEvent
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.view.getQuickAdapter
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CourseManagementFragment : BaseLazyLoadFragment(), OnRefreshLoadMoreListener {
    /**
     * Zero-based position from the arguments; loadPage sends it as courseType position + 1, so
     * position 0 requests type 1 and position 2 requests type 3.
     */
    private var position: Int = 0
    private var pageIndex: Int = 1

    private lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout

    companion object {
        fun newInstance(position: Int) = CourseManagementFragment().apply {
            setInflateLazy(true)
            arguments = Bundle().apply {
                putInt("position", position)
            }
        }
    }

    override fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        smartRefreshLayout.setOnRefreshLoadMoreListener(this)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = CourseAdapter()
        showLoadingView(smartRefreshLayout)
        fetchPageInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_management
    }

    override fun isHaveEventBus(): Boolean {
        return true
    }

    /**
     * Builds a GET with the current user's id as teacherId, the course type, the page number and a
     * page size of 10, tagged with this fragment.
     */
    private fun loadPage(page: Int) {
        OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.teacherCourses)
                .params("teacherId", UserManager.userId())
                .params("courseType", position + 1)
                .params("pageNo", page)
                .params("pageSize", 10)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>() {
                    override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {
                        val quickAdapter = recyclerView.getQuickAdapter<CourseInfoDTO?>()
                        when (page) {
                            1 -> {
                                smartRefreshLayout.finishRefresh()
                                // An empty first page shows the empty view without clearing rows
                                // already in the adapter; otherwise the page replaces them.
                                if (response.data == null || response.data.list.isNullOrEmpty()) {
                                    showEmptyView()
                                } else {
                                    quickAdapter?.setNewData(response.data.list)
                                    hideLoadingView()
                                }
                            }
                            else -> {
                                // An empty later page marks the end of the list for the footer.
                                if (response.data == null || response.data.list.isNullOrEmpty()) {
                                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                                } else {
                                    quickAdapter?.addData(response.data.list)
                                    smartRefreshLayout.finishLoadMore()
                                }
                            }
                        }
                        // Set only on success, so after a failed page 3 with pageIndex at 2 the
                        // next pull-up requests page 3 again.
                        pageIndex = page
                    }

                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        // A failed first page shows the error view; a failed later page just ends
                        // the footer's loading and keeps the current rows.
                        when (page) {
                            1 -> {
                                smartRefreshLayout.finishRefresh()
                                showErrorView(error)
                            }
                            else -> {
                                smartRefreshLayout.finishLoadMore()
                            }
                        }
                    }
                })
    }

    /**
     * EventBus tells the two handlers apart by parameter type, and each reloads from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCourseChangeEvent(courseChangeEvent: CourseChangeEvent) {
        fetchPageInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCourseDeleteEvent(courseDeleteEvent: CourseDeleteEvent) {
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        onRefresh(smartRefreshLayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Refresh and every event-driven reload restart at page 1, whose success handler replaces
        // the adapter's data.
        pageIndex = 1
        loadPage(pageIndex)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadPage(pageIndex + 1)
    }

    override fun setupArguments(arguments: Bundle?) {

        // getInt gives 0 for a missing key and the elvis operator covers a null bundle, so the
        // default is course type 1.
        position = arguments?.getInt("position") ?: 0
    }
}
