/*
 * Shows company media as thumbnails loaded from each item's path, with a play badge on items whose
 * type is "video". A tap on a "photo" item opens a read-only gallery over all paths starting at
 * that position. A tap on any other type opens VideoPlayerActivity with that path and a fixed
 * title.
 */
package com.gartelor.android.adapter.main

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.main.VideoPlayerActivity
import com.gartelor.android.entity.CompanyFileInfo
import com.yanzhenjie.album.Album

class CompanyAlbumAdapter : BaseQuickAdapter<CompanyFileInfo, BaseViewHolder>(R.layout.item_company_album) {
    override fun convert(helper: BaseViewHolder, item: CompanyFileInfo) {
        val image = helper.getView<ImageView>(R.id.image)
        Glide.with(image).load(item.path).into(image)
        // Only the exact type "video" shows the badge; every other type hides it.
        helper.getView<View>(R.id.videoStatusIcon).visibility = if (item.type == "video") {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    init {
        setOnItemClickListener { _, _, position ->
            val fileInfo = getItem(position) ?: return@setOnItemClickListener
            // Only "photo" goes to the gallery, so any other type, not just "video", is sent to
            // the player.
            if (fileInfo.type == "photo") {
                Album.gallery(mContext)
                    .currentPosition(position)
                    .checkable(false)
                    .checkedList(data.map { it.path } as ArrayList<String>)
                    .start()
            } else {
                VideoPlayerActivity.start(mContext, fileInfo.path, "公司相册")
            }
        }
    }
}
