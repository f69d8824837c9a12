/*
 * Lists job positions with name, salary range, a summary line and a showing or closed status;
 * tapping a row opens the position detail screen for that position's id.
 */
package com.gartelor.android.adapter.user

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.main.PositionDetailActivity
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.util.CommonKt

class PositionManageAdapter :
    BaseQuickAdapter<PositionInfoDTO, BaseViewHolder>(R.layout.item_position_manage) {

    init {
        setOnItemClickListener { adapter, view, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            PositionDetailActivity.start(mContext, item.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: PositionInfoDTO) {
        helper.setText(R.id.jobNameText, item.positionName)
        helper.setText(R.id.salaryText, CommonKt.parseRangeLable(item.minSalary, item.maxSalary))
        // The summary is the experience range with the 年 unit, then the education value followed
        // by 及以上, then the skill labels, each preceded by a bar. Example: skill values A and B
        // join to A|B and become |A|B; with no skills the join is empty, nothing is appended and
        // no trailing bar appears.
        helper.setText(
            R.id.jobInfoText,

            "%s|%s及以上%s".format(
                CommonKt.parseRangeLable(item.minExperience, item.maxExperience, "年"),
                item.educationValue,
                TextUtils.join("|", item.skillLabel.map {
                    it.value
                }).let { value ->
                    if (value.isNullOrEmpty()) "" else "|${value}"
                }
            )
        )

        val jobStatusText = helper.getView<TextView>(R.id.jobStatusText)
        // Shown positions get the showing icon and the 展示中 label, and all others get the closed
        // icon and the 已关闭 label, both drawn at the start of the text.
        if (item.isIsShow) {
            jobStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.position_status_showing_icon, 0, 0, 0
            )
            jobStatusText.text = "展示中"
        } else {
            jobStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.position_status_close_icon, 0, 0, 0
            )
            jobStatusText.text = "已关闭"
        }

    }
}
