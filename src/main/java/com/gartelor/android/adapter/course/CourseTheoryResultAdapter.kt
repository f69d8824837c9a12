/*
 * Shows theory results as numbered dots, one per question, in list order.
 */
package com.gartelor.android.adapter.course

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.QuestionInfo

class CourseTheoryResultAdapter :
    BaseQuickAdapter<QuestionInfo, BaseViewHolder>(R.layout.item_course_theory_result) {
    override fun convert(helper: BaseViewHolder, item: QuestionInfo) {
        helper.getView<TextView>(R.id.numberText).let {
            // isIsTrue picks the dot drawable, and numbering is one-based, so the first question
            // shows 1.
            it.setBackgroundResource(if (item.isIsTrue) R.drawable.dot_66aafa else R.drawable.dot_f55252)
            it.text = (helper.adapterPosition + 1).toString()
        }
    }
}
