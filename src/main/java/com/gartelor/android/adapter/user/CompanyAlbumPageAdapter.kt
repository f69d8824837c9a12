/*
 * Shows company files as thumbnails and puts a video badge on those whose type is "video". Tapping
 * a "photo" item opens a read-only gallery of all item paths. Tapping any other item plays its
 * path in VideoPlayerActivity under the title "公司相册".
 */
package com.gartelor.android.adapter.user

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.main.VideoPlayerActivity
import com.gartelor.android.entity.CompanyFileInfo
import com.yanzhenjie.album.Album

class CompanyAlbumPageAdapter : BaseQuickAdapter<CompanyFileInfo, BaseViewHolder>(R.layout.item_company_album_page) {

    override fun convert(helper: BaseViewHolder, item: CompanyFileInfo) {
        val image = helper.getView<ImageView>(R.id.image)
        Glide.with(image).load(item.path).into(image)
        // The badge shows only for the exact type "video". Every other type hides it.
        helper.getView<View>(R.id.videoStatusIcon).visibility = if(item.type == "video")
            View.VISIBLE
        else
            View.GONE
    }


    init {
        setOnItemClickListener { adapter, view, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            // The gallery gets the paths of every item in data, not only photos, and opens without
            // selection on the tapped one.
            if(item.type == "photo") {
                Album.gallery(mContext)
                    .checkable(false)
                    .checkedList(ArrayList(data.map { it.path }))
                    .currentPosition(position)
                    .start()
            } else {
                // Every type other than "photo" reaches here, including values that are neither
                // "photo" nor "video".
                VideoPlayerActivity.start(mContext, item.path, "公司相册")
            }
        }
    }

    }
