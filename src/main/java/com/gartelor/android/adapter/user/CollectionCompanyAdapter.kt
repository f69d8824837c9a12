/*
 * Shows collected companies with a logo, a name, a row of type tags and a row of location tags,
 * and opens CompanyDetailActivity for a tapped company. Each bind clears both FlexboxLayouts and
 * rebuilds them with appendTags. Type tags are styled inline, and location tags are styled by
 * CollectionCompanyRequirementTagStyle.
 */
package com.gartelor.android.adapter.user

import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.main.CompanyDetailActivity
import com.gartelor.android.entity.CompanyInfoDTO
import com.gartelor.android.view.appendTags
import com.gartelor.android.util.getDp
import com.google.android.flexbox.FlexboxLayout

class CollectionCompanyAdapter :
    BaseQuickAdapter<CompanyInfoDTO, BaseViewHolder>(R.layout.item_collection_company) {

    init {
        setOnItemClickListener { adapter, view, position ->
            val companyInfoDTO = getItem(position) ?: return@setOnItemClickListener
            CompanyDetailActivity.start(mContext, companyInfoDTO.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: CompanyInfoDTO) {
        val companyLogoImage = helper.getView<ImageView>(R.id.companyLogoImage)
        Glide.with(companyLogoImage).load(item.logo).into(companyLogoImage)
        helper.setText(R.id.companyNameText, item.name)

        val companyTagLayout = helper.getView<FlexboxLayout>(R.id.companyTagLayout)
        // Rows are recycled, so old tags must be removed before new ones are appended, or tags
        // from earlier items would pile up.
        companyTagLayout.removeAllViews()
        // Each comma-separated part of typeDesc becomes one tag, so "a,b" gives two tags; a null
        // or empty typeDesc gives none.
        if (!item.typeDesc.isNullOrEmpty() && item.typeDesc.split(",").isNotEmpty()) {
            // The block receives each new tag button as this and styles it: 18dp high, 4dp end
            // margin, grey 12-size text, and a grey outline of width 1 on a transparent fill with
            // corner radius 2.
            companyTagLayout.appendTags(item.typeDesc.split(",")) { val button = this
                // New MarginLayoutParams replace whatever the button had, keeping its width or 0,
                // so the margin casts below succeed.
                button.layoutParams = MarginLayoutParams(button.layoutParams?.width ?: 0, 18.getDp())
                (button.layoutParams as? MarginLayoutParams)?.let {
                    MarginLayoutParamsCompat.setMarginEnd(
                        it,
                        4.getDp()
                    )
                }
                (button.layoutParams as? MarginLayoutParams)?.let {
                    MarginLayoutParamsCompat.setMarginStart(
                        it,
                        0.getDp()
                    )
                }
                button.setTextColor(
                    ContextCompat.getColorStateList(
                        button.context,
                        R.color.c_999999
                    )
                )
                button.setTextSize(12f)
                button.setShapeSolidColor(ContextCompat.getColor(mContext, R.color.albumTransparent))
                button.setShapeCornersRadius(2f)
                button.setShapeStrokeColor(ContextCompat.getColor(mContext, R.color.c_999999))
                button.setShapeStrokeWidth(1)
            }
        }

        val requirementTagLayout = helper.getView<FlexboxLayout>(R.id.requirementTagLayout)
        requirementTagLayout.removeAllViews()
        val requirementTags = ArrayList<String>()
        // Only the second "-"-separated segment of the address is shown as a tag
        val addressCodeNameArr = item.addressCodeName.split("-")
        // An address like "x-y-z" yields the tag "y"; one with no hyphen yields no tag.
        if (addressCodeNameArr.size >= 2) {
            requirementTags.add(addressCodeNameArr[1])
        }
        if (requirementTags.isNotEmpty()) {
            requirementTagLayout.appendTags(requirementTags, CollectionCompanyRequirementTagStyle)
        }
    }

}
