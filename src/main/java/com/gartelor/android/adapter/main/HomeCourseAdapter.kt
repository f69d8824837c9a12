/*
 * Lists courses on the home page with a cover image, a title, a subtitle and a prefixed teacher
 * name. Tapping a row hands the whole course item to startCourseDetail.
 */
package com.gartelor.android.adapter.main

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.util.startCourseDetail

class HomeCourseAdapter : BaseQuickAdapter<CourseInfoDTO, BaseViewHolder>(R.layout.item_course) {

    init {
        // A null item from getItem ends the click without navigation. Otherwise the full item, not
        // only an id, is passed on.
        setOnItemClickListener { adapter, view, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            startCourseDetail(mContext, item)
        }
    }


    override fun convert(helper: BaseViewHolder, item: CourseInfoDTO) {

        val imageView = helper.getView<ImageView>(R.id.courseImage)
        Glide.with(imageView).load(item.imageUrl).into(imageView)

        helper.setText(R.id.courseNameText, item.courseTitle)
        helper.setText(R.id.couseSubText, item.courseSubTitle)
        // The teacher's name follows a fixed label prefix.
        helper.setText(R.id.teacherNameText, String.format("主讲名师：%s", item.fromName))


    }


}
