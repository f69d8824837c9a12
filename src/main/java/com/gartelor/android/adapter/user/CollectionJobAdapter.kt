/*
 * Binds each PositionInfoDTO to a job row showing its name, salary range, an info line built from
 * experience, education and skills, and the company logo and name. A tap on the row opens the
 * position detail for the item's id. A tap on lookDetailBtn opens the company detail for the
 * item's companyInfo id.
 */
package com.gartelor.android.adapter.user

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

class CollectionJobAdapter : BaseQuickAdapter<PositionInfoDTO, BaseViewHolder>(R.layout.item_collection_job) {

    override fun convert(helper: BaseViewHolder, item: PositionInfoDTO) {
        // The button is registered on every bound holder so that the child-click listener set in
        // init receives its taps.
        helper.addOnClickListener(R.id.lookDetailBtn)
        helper.setText(R.id.jobNameText, item.positionName)
        helper.setText(R.id.salaryText, CommonKt.parseRangeLable(item.minSalary, item.maxSalary))

        val skillLabel = item.skillLabel
        // Skill values are joined with "|", so values A and B give "A|B", and an empty skill list
        // gives an empty string.
        val skillValue = TextUtils.join("|", skillLabel.map { it.value })
        // With an experience label E, education "本科" and skills "A|B", the text reads
        // "E|本科及以上|A|B". With no skills, it ends at "及以上".
        helper.setText(
            R.id.jobInfoText,
            String.format(
                "%s|%s及以上%s",
                CommonKt.parseRangeLable(item.minExperience, item.maxExperience, "年"),
                item.educationValue,
                if (skillValue.isNotEmpty()) "|$skillValue" else "",
            )
        )
        // Without companyInfo the logo and company name are cleared, so a recycled row keeps no
        // other job's company.
        val logoImage = helper.getView<ImageView>(R.id.companyLogoImage)
        Glide.with(logoImage).load(item.companyInfo?.logo).into(logoImage)
        helper.setText(R.id.companyNameText, item.companyInfo?.name)
    }

    init {
        setOnItemClickListener { adapter, view, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            PositionDetailActivity.start(mContext, item.id)
        }
        setOnItemChildClickListener { adapter, view, position ->
            val item = getItem(position) ?: return@setOnItemChildClickListener
            if(view.id == R.id.lookDetailBtn) {
                // If companyInfo is null, the button tap does nothing.
                item.companyInfo?.let { CompanyDetailActivity.start(mContext, it.id) }
            }
        }
    }

}
