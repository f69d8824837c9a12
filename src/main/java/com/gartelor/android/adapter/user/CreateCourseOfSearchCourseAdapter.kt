/*
 * Lists courses for single choice, with chooseCourse holding the current pick. Taps toggle the
 * pick by courseId and redraw rows with a payload. convertPayloads then refreshes only the
 * highlighted background, not the images or text.
 */
package com.gartelor.android.adapter.user

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CourseInfoDTO

class CreateCourseOfSearchCourseAdapter : BaseQuickAdapter<CourseInfoDTO, BaseViewHolder>(R.layout.item_create_course_search_list) {

    var chooseCourse: CourseInfoDTO? = null
        private set

    override fun convert(helper: BaseViewHolder, item: CourseInfoDTO) {
        loadBg(helper, item)
        val image = helper.getView<ImageView>(R.id.courseImage)
        Glide.with(image).load(item.imageUrl).into(image)
        val imageTeacher = helper.getView<ImageView>(R.id.teacherImage)
        Glide.with(imageTeacher).load(item.fromAvatar).into(imageTeacher)

        helper.setText(R.id.nameText, item.courseTitle)
        helper.setText(R.id.teacherNameText, item.fromName)
    }

    private fun loadBg(helper: BaseViewHolder, item: CourseInfoDTO) {
        // The highlight compares whole items by equality, while the toggle compares courseId.
        helper.getView<View>(R.id.contentLayout).isActivated = chooseCourse == item
    }

    /**
     * Every payload update rebinds only the background, which skips the Glide reloads.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: CourseInfoDTO, payloads: MutableList<Any>) {
        loadBg(helper, item)
    }

    init {
        setOnItemClickListener { adapter, _, position ->
            val index = chooseCourse?.let{ data.indexOf(it) } ?: -1
            val item = getItem(position) ?: return@setOnItemClickListener
            // Tapping the picked course again clears the pick.
            chooseCourse = if(chooseCourse?.courseId == item.courseId) {
                null
            } else {
                item
            }
            notifyItemChanged(position, 0)
            // With the previous pick at 2, a tap on 5 refreshes rows 5 and 2. Tapping 2 again
            // refreshes only row 2.
            if(index != -1 && index != position) {
                notifyItemChanged(index, 0)
            }
        }
    }

}
