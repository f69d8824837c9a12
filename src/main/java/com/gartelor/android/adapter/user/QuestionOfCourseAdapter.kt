/*
 * Lists a course's classes, each with a title and a status label that is activated and reads 已完成
 * when the class is finished, else 未完成.
 */
package com.gartelor.android.adapter.user

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.ClassInfoDTO

class QuestionOfCourseAdapter(data: List<ClassInfoDTO>) :
    BaseQuickAdapter<ClassInfoDTO, BaseViewHolder>(R.layout.item_question_of_course, data) {

    override fun convert(helper: BaseViewHolder, item: ClassInfoDTO) {
        helper.setText(R.id.courseNameText, item.classTitle)
        val statusText = helper.getView<TextView>(R.id.statusText)
        // The status is read once per bind, so a changed finish flag shows only after the row is
        // redrawn.
        statusText.isActivated = item.isIsFinish
        statusText.text = if (item.isIsFinish) "已完成" else "未完成"

    }

}
