/*
 * Binds a job posting into three texts and opens PositionDetailActivity by id on tap. The title
 * adds the city in 【】 when CommonKt.getCityName returns one. The salary line comes from
 * CommonKt.parseRangeLable. The info line joins experience, education and skills with "|".
 */
package com.gartelor.android.adapter.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.main.PositionDetailActivity
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.util.CommonKt

class CompanyPositionAdapter : BaseQuickAdapter<PositionInfoDTO, BaseViewHolder>(R.layout.item_company_position) {


    override fun convert(helper: BaseViewHolder, item: PositionInfoDTO) {
        // A null city name becomes empty, so the title falls back to the bare positionName.
        val location = CommonKt.getCityName(item.addressCodeName) ?: ""
        val title = if (location.isEmpty()) item.positionName else
            String.format("%s【%s】" , item.positionName, location)
        helper.setText(R.id.positionNameText, title)
            .setText(R.id.salaryText, CommonKt.parseRangeLable(item.minSalary, item.maxSalary))
        // If the experience label is X, the education is E and the skills are A and B, the line
        // reads "X|E及以上|A|B". With no skills it reads "X|E及以上".
        val content = String.format(
            "%s|%s及以上%s",
            CommonKt.parseRangeLable(item.minExperience, item.maxExperience, "年"),
            item.educationValue,
            item.skillLabel.map { it.value }.joinToString("|").let {
                // The leading "|" is added only for a non-empty skill list, so the line never ends
                // in a dangling separator.
                if (it.isEmpty()) {
                    ""
                } else {
                    "|$it"
                }
            }
        )
        helper.setText(R.id.positionInfoText, content)
    }

    init {
        setOnItemClickListener { _, _, position ->
            PositionDetailActivity.start(mContext, getItem(position)?.id ?: return@setOnItemClickListener)
        }
    }
}
