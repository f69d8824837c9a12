/*
 * Shows one teacher's live courses in a single-column list, paging the same course endpoint as the
 * course tab with an added courseType filter. newInstance puts the teacher id in the arguments,
 * and setupArguments reads it into teacherId. The RecyclerView is created in onLayoutInflaterView
 * before initView wires the adapter and loads page one. Each load-more request asks for pageIndex
 * + 1. Only a successful response moves pageIndex forward, so a failed page is requested again.
 */
package com.gartelor.android.fragment.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.LiveAdapter
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.view.getQuickAdapter
import com.gartelor.android.view.layout.dp
import com.gartelor.android.view.layout.match_parent
import com.lzy.okgo.OkGo

class TeacherTabLiveFragment :BaseLazyLoadFragment(),BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        /**
         * Enables lazy inflation and saves the id under the "id" key, which setupArguments later
         * reads.
         */
        fun newInstance(id: String): TeacherTabLiveFragment {
            return TeacherTabLiveFragment().apply {
                setInflateLazy(true)
                arguments = Bundle().apply {
                    putString("id", id)
                }
            }
        }
    }

    private lateinit var mAdapter: LiveAdapter
    private var teacherId = ""

    private lateinit var recyclerView: RecyclerView
    /**
     * Highest page loaded so far; set back to 1 whenever fetchPageInfo runs.
     */
    private var pageIndex = 1

    /**
     * Returns no layout resource, since the view is built in onLayoutInflaterView.
     */
    override fun getLayoutId(): Int = 0

    /**
     * recyclerView is lateinit and set only in onLayoutInflaterView, so that method has to run
     * before this one.
     */
    override fun initView(view: View) {
        mAdapter = LiveAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this.recyclerView.context)
        this.recyclerView.adapter = mAdapter
        mAdapter.setOnLoadMoreListener(this, this.recyclerView)
        mAdapter.setEmptyView(R.layout.layout_status_layout_manager_empty, this.recyclerView)
        fetchPageInfo()
    }

    override fun onLoadMoreRequested() {
        loadPage(pageIndex + 1)
    }

    private fun loadPage(page: Int) {
        // Same request as the course tab plus courseType, with ten items per page and the fragment
        // as the OkGo tag.
        OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.coursePage)
            .params("fromId",teacherId)
            .params("courseType",3)
            .params("pageNo", page)
            .params("pageSize", 10)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {
                    val adapter = recyclerView.getQuickAdapter<CourseInfoDTO>()
                    // The first page resets the adapter's data, discarding anything appended
                    // earlier.
                    if (page == 1) {
                        adapter?.setNewData(response.data?.list)
                    } else {
                        // An empty or missing list for a later page signals that nothing remains,
                        // and the footer shows the end state.
                        if (response.data == null || response.data.list.isNullOrEmpty()) {
                            mAdapter.loadMoreEnd()
                        } else {
                            adapter?.addData(response.data.list)
                            mAdapter.loadMoreComplete()
                            // Records the page just appended so the next load-more asks for the
                            // one after it.
                            pageIndex = page
                            return
                        }
                    }
                    pageIndex = page
                }

                // On failure, only later pages clear the loading footer. pageIndex stays put, so
                // if page 4 fails with pageIndex 3, page 4 is requested again.
                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    if (page != 1) {
                        mAdapter.loadMoreComplete()
                    }
                }
            })
    }

    override fun fetchPageInfo() {
        pageIndex = 1
        loadPage(1)
    }

    override fun onLayoutInflaterView(inflater: LayoutInflater, parentView: ViewGroup?): View {
        val view = context?.let { ctx ->
            RecyclerView(ctx).apply {
                clipToPadding = false
                setPadding(
                    this.paddingLeft, 10.dp, this.paddingRight, this.paddingBottom
                )
                // Values above zero are treated as dp, others (e.g. match_parent) are passed through
                val width = if (match_parent > 0) match_parent.dp else match_parent
                // Height is read back from these params in the next assignment, so width and
                // height both survive.
                layoutParams = ViewGroup.MarginLayoutParams(width, layoutParams?.height ?: 0)
                val height = if (match_parent > 0) match_parent.dp else match_parent
                layoutParams = ViewGroup.MarginLayoutParams(layoutParams?.width ?: 0, height)
                recyclerView = this
            }
        }
        // If the fragment has no context, view is null here and the !! throws.
        return view!!
    }

    override fun setupArguments(args: Bundle?) {
        // With no "id" argument, teacherId stays empty and is sent as such.
        teacherId = args?.getString("id")?:""
    }
}
