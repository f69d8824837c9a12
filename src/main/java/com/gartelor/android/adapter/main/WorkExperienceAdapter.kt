/*
 * Renders work experience entries as a timeline of company, period and position. isMine decides
 * whether rows can be edited and whether the right arrow icon shows. Editing works by opening
 * AddWorkExperienceActivity with the tapped entry.
 */
package com.gartelor.android.adapter.main

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.user.AddWorkExperienceActivity
import com.gartelor.android.entity.WorkExperienceDTO

class WorkExperienceAdapter(private val isMine: Boolean) :
    BaseQuickAdapter<WorkExperienceDTO, BaseViewHolder>(R.layout.item_work_experience) {

    init {
        if (isMine) {
            setOnItemClickListener { adapter, view, position ->
                val workexperience = getItem(position)
                AddWorkExperienceActivity.start(mContext, workexperience)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: WorkExperienceDTO) {
        val topLine = helper.getView<View>(R.id.topLine)
        val bottomLine = helper.getView<View>(R.id.bottomLine)
        // Connector lines are hidden at the ends: with three items, row 0 has no top line and row
        // 2 has no bottom line; a single item shows neither line.
        topLine.visibility = if (helper.adapterPosition == 0) View.GONE else View.VISIBLE
        bottomLine.visibility = if (helper.adapterPosition == data.size - 1) View.GONE else View.VISIBLE

        val rightIcon = helper.getView<View>(R.id.rightIcon)
        rightIcon.visibility = if (isMine) View.VISIBLE else View.GONE

        helper.setText(R.id.companyNameText, item.companyName)
        // The period shows the start and end joined by a hyphen with no spaces.
        helper.setText(R.id.workTimeText, String.format("%s-%s", item.startTime, item.endTime))
        helper.setText(R.id.positionText, String.format("担任职位：%s", item.positionName))
    }

}
