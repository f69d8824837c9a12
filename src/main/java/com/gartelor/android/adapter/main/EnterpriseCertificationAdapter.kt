/*
 * Shows enterprise certifications as rows with a cover image, a title and an HTML-formatted
 * synopsis. Tapping a row opens the certification detail screen for that item's id.
 */
package com.gartelor.android.adapter.main

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.main.CertificationDetailActivity
import com.gartelor.android.entity.CertificationInfoDTO
import com.gartelor.android.util.CommonKt.formatHtml

/**
 * 企业认证
 */
class EnterpriseCertificationAdapter : BaseQuickAdapter<CertificationInfoDTO, BaseViewHolder>
    (R.layout.item_enterprise_certification) {

    init {
        // getItem can return null for an out-of-range position. In that case the click is ignored
        // rather than starting the detail screen.
        setOnItemClickListener { adapter, view, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            CertificationDetailActivity.start(mContext, item.id)
        }
    }


    override fun convert(helper: BaseViewHolder, item: CertificationInfoDTO) {
        val imageView = helper.getView<ImageView>(R.id.certificateImage)
        // Glide is scoped to the ImageView. Calling into() on a recycled view replaces any earlier
        // load still pending for that view.
        Glide.with(imageView).load(item.cover).into(imageView)

        helper.setText(R.id.certificateNameText, item.title)
        //certificateInfoText
        val describeText = helper.getView<TextView>(R.id.certificateInfoText)
        // The synopsis goes through the formatHtml extension instead of setText, so its markup is
        // rendered.
        describeText.formatHtml(item.synopsis)

    }
}
