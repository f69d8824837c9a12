/*
 * Contract between the course study list adapters and whoever implements it. The two click
 * callbacks report a tap with the secondary and third level positions and adapters, each of which
 * may be null, plus the tapped view. The three Boolean queries let the implementer decide which
 * rows are expanded, whether their video list is open and which video counts as playing.
 * onPlayVideo asks the implementer to start a given video.
 */
package com.gartelor.android.adapter.course

import android.view.View
import com.gartelor.android.entity.CourseExamSecondaryInfo
import com.gartelor.android.entity.CourseExamThirdInfo

interface OnCourseStudyItemListener {

    fun onItemClick(
        secondPosition: Int?,
        secondAdapter: CourseStudySecondaryAdapter?,
        thirdPosition: Int?,
        thirdAdapter: CourseStudyThirdAdapter?,
        targetView: View
    )

    fun onItemChildClick(
        secondPosition: Int?,
        secondAdapter: CourseStudySecondaryAdapter?,
        thirdPosition: Int?,
        thirdAdapter: CourseStudyThirdAdapter?,
        targetView: View
    )

    fun isExpandItem(
        secondary: CourseExamSecondaryInfo,
        third: CourseExamThirdInfo
    ): Boolean

    fun isExpandVideos(
        secondary: CourseExamSecondaryInfo,
        third: CourseExamThirdInfo
    ): Boolean

    /**
     * Unlike onPlayVideo, the secondary info and the video index may be null here, so
     * implementations must answer without them.
     */
    fun isPlayingItem(
        secondary: CourseExamSecondaryInfo?,
        third: CourseExamThirdInfo,
        videoPosition: Int?
    ): Boolean

    fun onPlayVideo(
        secondary: CourseExamSecondaryInfo,
        third: CourseExamThirdInfo,
        videoPosition: Int
    )
}
