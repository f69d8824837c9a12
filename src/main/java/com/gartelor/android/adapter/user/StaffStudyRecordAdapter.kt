/*
 * Binds each course study record to a row with the course title and its study percent followed by
 * a percent sign, so 80 shows as "80%".
 */
package com.gartelor.android.adapter.user

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CourseStudyRecordDTO

class StaffStudyRecordAdapter :
    BaseQuickAdapter<CourseStudyRecordDTO, BaseViewHolder>(R.layout.item_staff_study_record) {
    override fun convert(helper: BaseViewHolder, item: CourseStudyRecordDTO) {
        helper.setText(R.id.nameText, item.courseTitle)
        helper.setText(R.id.rateText, "${item.studyPercent}%")
    }
}
