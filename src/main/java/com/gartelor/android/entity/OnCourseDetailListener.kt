/*
 * Host contract giving course data, optional chapter data, and a no-op video-choice callback.
 */
package com.gartelor.android.entity

import com.gartelor.android.view.RxLiveData

interface OnCourseDetailListener {
    val pageData: RxLiveData<CourseInfoDTO>

    val chapterData: RxLiveData<CourseExamChapterInfo>?

    fun chooseExerciseVideoInfo(info: CourseExamThirdInfo, videoPosition: Int) {

    }
}
