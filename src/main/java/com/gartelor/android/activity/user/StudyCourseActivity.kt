/*
 * Shows one of three paged lists: courses in study, courses already studied, or finished question
 * banks. An integer type passed in the launch intent chooses which. start stores the type under
 * the "type" extra, setupArguments reads it back into the type field, and initView then picks the
 * title, layout and adapter. loadPage fetches each page from one of two endpoints and hands the
 * result or error to the base list class's onRequestSuccess and onRequestError, together with the
 * page number.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.gartelor.android.Constants
import com.gartelor.android.UserManager
import com.gartelor.android.adapter.main.HomeCourseAdapter
import com.gartelor.android.adapter.user.FinshedQuestionAdapter
import com.gartelor.android.adapter.user.StudyingCourseAdapter
import com.gartelor.android.base.BaseListActivity
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.startCourseDetail
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class StudyCourseActivity : BaseListActivity(), OnRefreshLoadMoreListener {


    /**
     * Selects the list: 0 and 1 are both sent to the course endpoint as its finish flag, while 2
     * uses the finished-exercises endpoint; defaults to 0.
     */
    private var type: Int = 0

    companion object {
        /**
         * The extra key must match the one setupArguments reads, or every launch falls back to
         * type 0.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, StudyCourseActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        recyclerView.setBackgroundColor(Color.WHITE)
        // Branches on type, so setupArguments must already have run; a value other than 0, 1 or 2
        // leaves the list with no layout manager or adapter.
        when(type){
            0 -> {//在学课程
                setActivityTitle("在学课程")
                // Both course lists use a two-column grid, and the question-bank list uses a
                // single column.
                recyclerView.layoutManager = GridLayoutManager(this, 2)
                recyclerView.adapter = StudyingCourseAdapter().apply {
                    // When getItem gives null for the position, the safe call skips it and the
                    // click does nothing.
                    this.setOnItemClickListener { _, _, position ->
                        this.getItem(position)?.let {
                            startCourseDetail(this@StudyCourseActivity, it)
                        }
                    }
                }
            }
            1 -> {//已学课程
                setActivityTitle("已学课程")
                recyclerView.layoutManager = GridLayoutManager(this, 2)
                recyclerView.adapter = HomeCourseAdapter().apply {
                    this.setOnItemClickListener { _, _, position ->
                        this.getItem(position)?.let {
                            startCourseDetail(this@StudyCourseActivity, it)
                        }
                    }
                }
            }
            2 -> {//已完成题库
                setActivityTitle("已完成题库")
                recyclerView.layoutManager = LinearLayoutManager(this)
                recyclerView.adapter = FinshedQuestionAdapter().apply {
                    this.setOnItemClickListener { _, _, position ->
                        this.getItem(position)?.let {
                            startCourseDetail(this@StudyCourseActivity, it)
                        }
                    }
                }
            }
        }

    }

    /**
     * Each request asks for 10 items of the given page, in one of two forms.
     */
    override fun loadPage(page: Int) {
        // The finished-exercises query sends no userId or finishFlag, only paging.
        if (type == 2) {
            // Requests are tagged with the activity, which lets OkGo cancel them by that tag.
            OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.pageFinishExercises)
                    .params("pageNo", page)
                    .params("pageSize", 10)
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {

                            // Both branches report back the same way, so the base list logic
                            // cannot tell the two endpoints apart.
                            onRequestSuccess(page, response)
                        }

                        override fun onCallError(error: String?) {
                            // The callback's own error handling runs first, then the base list is
                            // told this page failed.
                            super.onCallError(error)

                            onRequestError(page, error)
                        }
                    })
        } else {
            // type, here 0 or 1, goes out as finishFlag: for example, type 1 and page 3 request
            // finishFlag=1, pageNo=3, pageSize=10.
            OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.pageCourse)
                    .params("userId", UserManager.userId())
                    .params("finishFlag", type)
                    .params("pageNo", page)
                    .params("pageSize", 10)
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {

                            onRequestSuccess(page, response)
                        }

                        override fun onCallError(error: String?) {
                            super.onCallError(error)

                            onRequestError(page, error)
                        }
                    })
        }
    }

    override fun setupArguments(args: Bundle?) {
        // Missing arguments and a missing key both give 0, the in-study course list.
        type = args?.getInt("type", 0) ?: 0
    }
}
