/*
 * Binds position rows, each showing the job title, salary, a requirement line, and the company
 * logo and name. Tapping the row opens position details by id. The registered lookDetailBtn opens
 * the company's detail screen.
 */
package com.gartelor.android.adapter.main

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.main.CompanyDetailActivity
import com.gartelor.android.activity.main.PositionDetailActivity
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.util.CommonKt

class MainJobAdapter : BaseQuickAdapter<PositionInfoDTO, BaseViewHolder>(R.layout.item_home_job) {

    init {
        // A tap on the whole row opens the position detail screen for the item's id.
        setOnItemClickListener { _, _, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            PositionDetailActivity.start(mContext, item.id)
        }
        setOnItemChildClickListener { _, view, position ->
            val item = getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.lookDetailBtn -> {
                    // For rows without companyInfo the button does nothing.
                    item.companyInfo?.apply {
                        CompanyDetailActivity.start(mContext, this.id)
                    }
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: PositionInfoDTO) {
        helper.addOnClickListener(R.id.lookDetailBtn)
        helper.setText(R.id.jobNameText, item.positionName)
        helper.setText(
            R.id.salaryText,
            CommonKt.parseRangeLable(item.minSalary, item.maxSalary)
        )
        // Forms "<experience range>|<education>及以上" followed by the skill values. The joined
        // skills get a leading "|" only when non-empty, so a position with no skills ends without
        // a separator, and skills A and B add "|A|B".
        helper.setText(
            R.id.jobInfoText,
            String.format(
                "%s|%s及以上%s",
                CommonKt.parseRangeLable(item.minExperience, item.maxExperience, "年"),
                item.educationValue,
                TextUtils.join("|", item.skillLabel.map {
                    it.value
                }).run {
                    if (this.isNullOrEmpty()) "" else "|$this"
                }
            )
        )
        // Without companyInfo the logo and company name are cleared, so a recycled row keeps no
        // other position's company.
        val companyLogoImage = helper.getView<ImageView>(R.id.companyLogoImage)
        Glide.with(companyLogoImage).load(item.companyInfo?.logo).into(companyLogoImage)
        helper.setText(R.id.companyNameText, item.companyInfo?.name)
    }
}
