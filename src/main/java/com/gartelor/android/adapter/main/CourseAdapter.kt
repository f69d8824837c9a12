/*
 * Shows course cards with a cover image, title, subtitle and type name. A tap hands the tapped
 * CourseInfoDTO to startCourseDetail. A null item at that position is ignored.
 */
package com.gartelor.android.adapter.main

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.util.startCourseDetail

class CourseAdapter : BaseQuickAdapter<CourseInfoDTO, BaseViewHolder>(R.layout.item_home_course) {

    override fun convert(helper: BaseViewHolder, item: CourseInfoDTO) {
        val courseImage = helper.getView<ImageView>(R.id.courseImage)
        Glide.with(courseImage).load(item.imageUrl).into(courseImage)
        helper.setText(R.id.courseNameText, item.courseTitle)
            .setText(R.id.couseSubText, item.courseSubTitle)
            .setText(R.id.courseTypeText, item.courseTypeName)
    }

    init {
        // The whole item, not just an id, is passed on, so startCourseDetail decides the target
        // screen from its fields.
        setOnItemClickListener { _, _, position ->
            startCourseDetail(mContext, getItem(position) ?: return@setOnItemClickListener)
        }
    }

}
