/*
 * Lists companies on the home page with a tag row, a logo and a name. Tapping a row opens the
 * company detail screen by id. Tag views are rebuilt on every bind because rows are recycled.
 */
package com.gartelor.android.adapter.main

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.main.CompanyDetailActivity
import com.gartelor.android.entity.CompanyInfoDTO
import com.gartelor.android.view.appendTags
import com.google.android.flexbox.FlexboxLayout

/**
 * Each item is a CompanyInfoDTO. Its tagNames, logo, name and id are what this adapter reads.
 */
class HomeCompanyAdapter : BaseQuickAdapter<CompanyInfoDTO, BaseViewHolder>
    (R.layout.item_home_company) {

    init {
        //公司详情
        setOnItemClickListener { adapter, view, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            CompanyDetailActivity.start(mContext, item.id)
        }
    }


    override fun convert(helper: BaseViewHolder, item: CompanyInfoDTO) {
        //标签
        val flexBoxLayout = helper.getView<FlexboxLayout>(R.id.flexBoxLayout)
        // Recycled holders still hold the previous company's tags. Without clearing them first,
        // appendTags would stack new tags onto the old ones.
        flexBoxLayout.removeAllViews()
        // A null or empty tag list collapses the whole tag row instead of leaving an empty box.
        if (item.tagNames.isNullOrEmpty()) {
            flexBoxLayout.visibility = View.GONE
        } else {
            flexBoxLayout.appendTags(item.tagNames!!)
            flexBoxLayout.visibility = View.VISIBLE
        }


        val imageView = helper.getView<ImageView>(R.id.companyLogoImage)
        Glide.with(imageView).load(item.logo).into(imageView)

        helper.setText(R.id.companyNameText,item.name)


    }

}
