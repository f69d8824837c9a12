package com.gartelor.android.adapter.user

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CertificatesInfo

class EditResumeCertificationAdapter : BaseQuickAdapter<CertificatesInfo, BaseViewHolder>(R.layout.item_edit_resume_certification){

        override fun convert(helper: BaseViewHolder, item: CertificatesInfo) {
            // Delete and edit taps are delivered to a child-click listener set outside this class.
            helper.addOnClickListener(R.id.deleteBtn)
            helper.addOnClickListener(R.id.editBtn)
            val certificationImage1 = helper.getView<ImageView>(R.id.ceImage)
            val certificationImage2 = helper.getView<ImageView>(R.id.ceOtherImage)
            // The first path goes to ceImage and the second to ceOtherImage. Further paths are
            // ignored, and an image without a path is cleared, so a recycled row keeps none.
            Glide.with(certificationImage1).load(item.pathList?.getOrNull(0)).into(certificationImage1)
            Glide.with(certificationImage2).load(item.pathList?.getOrNull(1)).into(certificationImage2)
        }
}
