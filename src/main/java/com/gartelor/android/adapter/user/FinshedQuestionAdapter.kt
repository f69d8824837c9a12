/*
 * Lists courses with image, titles, view and like counts and type, and lets one course at a time
 * expand to show its classes in a nested list. The expanded row's position is kept in one field.
 * The child-click handler updates that field and refreshes only the old and new rows with a
 * payload. The payload routes the redraw through convertPayloads, so only the expand state is
 * reapplied, not the whole row.
 */
package com.gartelor.android.adapter.user

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CourseInfoDTO

class FinshedQuestionAdapter :
    BaseQuickAdapter<CourseInfoDTO, BaseViewHolder>(R.layout.item_finished_question) {

    /**
     * Adapter position of the expanded course, or -1 when no course is expanded.
     */
    private var expandPostion = -1

    init {
        setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.courseExpandBtn) {
                // Only one item is expanded at a time; tapping the expanded one collapses it
                val oldPostion = expandPostion
                // Example: with row 2 expanded, tapping row 5 gives old 2 and new 5, so both rows
                // are redrawn; tapping row 5 again sets -1 and only row 5 is redrawn.
                expandPostion = if (oldPostion == position) -1 else position

                if (oldPostion != -1) {
                    notifyItemChanged(oldPostion, 0)
                }
                if (expandPostion != -1) {
                    notifyItemChanged(expandPostion, 0)
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: CourseInfoDTO) {
        loadExpand(helper, item)
        helper.addOnClickListener(R.id.courseExpandBtn)

        val courseImage = helper.getView<ImageView>(R.id.courseImage)
        Glide.with(courseImage).load(item.imageUrl).into(courseImage)
        helper.setText(R.id.courseNameText, item.courseTitle)
        helper.setText(R.id.couseSubText, item.courseSubTitle)
        helper.setText(R.id.eyeNumText, item.viewCount)
        helper.setText(R.id.likeNumText, item.likeCount)
        helper.setText(R.id.courseTypeText, item.courseTypeName)
    }

    private fun loadExpand(helper: BaseViewHolder, item: CourseInfoDTO) {
        val recyclerView = helper.getView<RecyclerView>(R.id.courseRecyclerView)
        val line = helper.getView<View>(R.id.courseLine)
        val expandBtn = helper.getView<View>(R.id.courseExpandBtn)
        // Compares against the holder's current position, so a recycled holder is collapsed unless
        // it sits at the expanded position.
        if (expandPostion == helper.adapterPosition) {
            expandBtn.isActivated = true
            recyclerView.visibility = View.VISIBLE
            line.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            // A new nested adapter is built from the course's class list each time the row is
            // shown expanded.
            recyclerView.adapter = QuestionOfCourseAdapter(item.classList)
        } else {
            expandBtn.isActivated = false
            recyclerView.visibility = View.GONE
            line.visibility = View.GONE
        }
    }

    override fun convertPayloads(
        helper: BaseViewHolder,
        item: CourseInfoDTO,
        payloads: MutableList<Any>
    ) {
        loadExpand(helper, item)
    }
}
