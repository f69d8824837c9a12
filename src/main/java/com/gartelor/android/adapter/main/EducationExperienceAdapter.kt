/*
 * Binds a user's education records into rows of the shared work-experience layout. Rows open the
 * edit screen only when the list belongs to the current user (isMine). convert hides the
 * connecting lines at the list ends and fills school, period and major.
 */
package com.gartelor.android.adapter.main

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.user.AddEducationExperienceActivity
import com.gartelor.android.entity.EducationalExperienceDTO

/**
 * 教育经历
 */
class EducationExperienceAdapter(private val isMine: Boolean) :
    BaseQuickAdapter<EducationalExperienceDTO, BaseViewHolder>(R.layout.item_work_experience) {

    /**
     * The click listener is only attached when isMine is true, so another user's list has no click
     * handling at all, and the arrow shown in convert matches that.
     */
    init {
        if (isMine) {
            setOnItemClickListener { adapter, view, position ->
                AddEducationExperienceActivity.start(mContext, getItem(position))
            }
        }
    }

    /**
     * 隐藏头部或底部的竖线
     */
    override fun convert(helper: BaseViewHolder, item: EducationalExperienceDTO) {
        val topLine = helper.getView<View>(R.id.topLine)
        val bottomLine = helper.getView<View>(R.id.bottomLine)
        // The first row drops its top line and the last drops its bottom line. With three items,
        // row 0 hides the top, row 2 hides the bottom and row 1 keeps both. A single item hides
        // both.
        topLine.visibility = if (helper.adapterPosition == 0) View.GONE else View.VISIBLE
        bottomLine.visibility = if (helper.adapterPosition == data.size - 1) View.GONE else View.VISIBLE

        //是否显示右边箭头
        val rightIcon = helper.getView<View>(R.id.rightIcon)
        rightIcon.visibility = if (isMine) View.VISIBLE else View.GONE


        // The layout is shared with work experience, so the school name goes into the view with
        // the company-name id.
        helper.setText(R.id.companyNameText, item.schoolName)
        // Renders the period as "start-end", for example "2015-2019".
        helper.setText(R.id.workTimeText, String.format("%s-%s", item.startTime, item.endTime))
        helper.setText(R.id.positionText, String.format("所属专业：%s", item.majorCourses))
    }


}
