/*
 * Shows feedback media items. An item flagged as the add slot shows only an add button. Every
 * other item shows its picture, loaded from its media path, plus a delete button.
 */
package com.gartelor.android.adapter.user

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.MediaInfo

class FeedbackImageAdapter(data: List<MediaInfo>) :
    BaseQuickAdapter<MediaInfo, BaseViewHolder>(R.layout.item_feedback_image, data) {

    override fun convert(helper: BaseViewHolder, item: MediaInfo) {
        if (item.isAddImageType) {
            helper.setVisible(R.id.contentImage, false)
            helper.setVisible(R.id.deleteBtn, false)
            helper.setVisible(R.id.addImageBtn, true)
            // Taps on the add and delete buttons are only registered here. This class sets no
            // item-child listener, so acting on those taps is left to its user.
            helper.addOnClickListener(R.id.addImageBtn)
        } else {
            helper.setVisible(R.id.contentImage, true)
            helper.setVisible(R.id.deleteBtn, true)
            helper.setVisible(R.id.addImageBtn, false)
            val contentImage = helper.getView<ImageView>(R.id.contentImage)
            Glide.with(contentImage).load(item.mediaPath).into(contentImage)
            helper.addOnClickListener(R.id.deleteBtn)
        }
    }

}
