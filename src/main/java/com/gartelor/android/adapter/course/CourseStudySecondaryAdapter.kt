/*
 * Binds the second level of a course directory: each row shows a one-based number and its chapter
 * title, and hosts a nested list of its third-level entries. Clicks on rows and on nested rows all
 * go to one OnCourseStudyItemListener. For nested clicks it also gets the third position and the
 * nested adapter.
 */
package com.gartelor.android.adapter.course

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CourseExamSecondaryInfo

class CourseStudySecondaryAdapter :
    BaseQuickAdapter<CourseExamSecondaryInfo, BaseViewHolder>(R.layout.item_course_secondary_directory) {

    private var onCourseItemListener: OnCourseStudyItemListener? = null

    /**
     * Call before rows bind: nested adapters copy the listener only when they are first created,
     * and clicks are forwarded only after this installs the handlers.
     */
    fun setOnCourseItemListener(listener: OnCourseStudyItemListener) {
        this.onCourseItemListener = listener

        setOnItemClickListener { _, view, position ->
            this.onCourseItemListener?.onItemClick(position, this, null, null, view)
        }

        setOnItemChildClickListener { _, view, position ->
            this.onCourseItemListener?.onItemChildClick(position, this, null, null, view)
        }
    }

    override fun convert(helper: BaseViewHolder, item: CourseExamSecondaryInfo) {

        helper.setText(R.id.secondaryNumberText, (helper.adapterPosition + 1).toString())
        helper.setText(
            R.id.secondaryNameText,
            String.format("%s %s", item.chapterNo, item.chapterTitle)
        )

        val thirdRecyclerView = helper.getView<RecyclerView>(R.id.thirdRecyclerView)

        // A recycled row already holds a nested adapter, so that adapter is reused and refilled
        // with this item instead of being rebuilt.
        val adapter = thirdRecyclerView.adapter as? CourseStudyThirdAdapter

        if (adapter == null) {
            thirdRecyclerView.layoutManager = LinearLayoutManager(mContext)
            val thirdAdapter = CourseStudyThirdAdapter(item)
            thirdAdapter.onCourseItemListener = this.onCourseItemListener
            // helper.adapterPosition is read at tap time, so a recycled row reports the secondary
            // it shows now.
            thirdAdapter.setOnItemClickListener { _, view, position ->
                onCourseItemListener?.onItemClick(
                    helper.adapterPosition,
                    this,
                    position,
                    thirdAdapter,
                    view
                )
            }
            thirdAdapter.setOnItemChildClickListener { _, view, position ->
                onCourseItemListener?.onItemChildClick(
                    helper.adapterPosition,
                    this,
                    position,
                    thirdAdapter,
                    view
                )
            }
            thirdRecyclerView.adapter = thirdAdapter

        } else {
            adapter.notifyData(item)
        }
    }
}
