/*
 * Binds each in-progress course to a card: Glide loads the course image and the avatar, texts show
 * title, subtitle, counts and course type, and studyPercent drives both the progress label and the
 * progress bar.
 */
package com.gartelor.android.adapter.user

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CourseInfoDTO

class StudyingCourseAdapter :
    BaseQuickAdapter<CourseInfoDTO, BaseViewHolder>(R.layout.item_studying_course) {
    override fun convert(helper: BaseViewHolder, item: CourseInfoDTO) {
        helper.getView<ImageView>(R.id.courseImage).let { view ->
            Glide.with(view).load(item.imageUrl).into(view)
        }
        helper.setText(R.id.courseNameText, item.courseTitle)
        helper.setText(R.id.couseSubText, item.courseSubTitle)
        helper.getView<ImageView>(R.id.teacherImage).let { view ->
            Glide.with(view).load(item.fromAvatar).into(view)
        }
        helper.setText(R.id.eyeNumText, item.viewCount)
        helper.setText(R.id.likeNumText, item.likeCount)
        //当前学习百分比
        helper.setText(R.id.progressText, String.format("%d%%", item.studyPercent))

        // The bar gets the same value as the label above it.
        helper.setProgress(R.id.progressBar_10, item.studyPercent)

        helper.setText(R.id.courseTypeText, item.getCourseTypeName())
    }
}
