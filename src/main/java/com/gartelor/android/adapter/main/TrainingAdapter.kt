/*
 * Shows a list of image URLs loaded with Glide, and tapping one opens the Album gallery over the
 * whole list.
 */
package com.gartelor.android.adapter.main

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.yanzhenjie.album.Album

import java.util.ArrayList

class TrainingAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_company_album) {

    init {
        setOnItemClickListener { adapter, view, position ->
            getItem(position) ?: return@setOnItemClickListener

            // The gallery starts at the tapped index over all adapter data, with checking turned
            // off, so it only views images.
            Album.gallery(mContext)
                .currentPosition(position)
                .checkable(false)
                .checkedList(data as ArrayList<String>)
                .start()
        }
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        val image = helper.getView<ImageView>(R.id.image)
        Glide.with(image).load(item).into(image)
    }

}
