/*
 * Lists the videos of one third-level entry and activates the title of the video that the shared
 * listener reports as playing.
 */
package com.gartelor.android.adapter.course

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CourseExamThirdInfo
import com.gartelor.android.entity.CourseVideoInfo

class CourseStudyVideoAdapter(var thirdInfo: CourseExamThirdInfo) :
    BaseQuickAdapter<CourseVideoInfo, BaseViewHolder>(
        R.layout.item_course_study_video,
        thirdInfo.videos
    ) {

    var onCourseItemListener: OnCourseStudyItemListener? = null

    /**
     * Keeps thirdInfo in step with the new rows, since the playing check and tap handlers read it.
     */
    fun notifyData(data: CourseExamThirdInfo) {
        this.thirdInfo = data
        setNewData(data.videos)
    }

    override fun convert(helper: BaseViewHolder, item: CourseVideoInfo) {
        helper.getView<TextView>(R.id.videoTitleText).let {
            it.text = item.title
            // Secondary is passed as null, so this check gets only the third and the video
            // position.
            it.isActivated = onCourseItemListener?.isPlayingItem(null, thirdInfo, helper.adapterPosition) ?: false
        }
    }
}
