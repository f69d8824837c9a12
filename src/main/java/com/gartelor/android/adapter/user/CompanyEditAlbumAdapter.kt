/*
 * Manages an editable media grid whose data list always holds the media plus one placeholder item
 * that renders as the add or change button. Picks are inserted at the front, so the placeholder
 * stays last. The placeholder is dropped when the count reaches maxMediaCount and restored on
 * delete. medias and currentMediaCount both leave the placeholder out.
 */
package com.gartelor.android.adapter.user

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.MediaInfo
import com.gartelor.android.util.CommonKt
import com.yanzhenjie.album.AlbumFile

/**
 * The same mediaDatas list is handed to the base adapter as its data, so every change here is what
 * the adapter draws.
 */
class CompanyEditAlbumAdapter(
    private val mediaDatas: ArrayList<MediaInfo> = ArrayList(),
    private val maxMediaCount: Int,
    private val albumType: Int,
    private val whenOnlyOneMediaCanChange: Boolean = true,
) : BaseQuickAdapter<MediaInfo, BaseViewHolder>(R.layout.item_company_album_edit, mediaDatas) {

    // Placeholder item that is rendered as the add button
    private val addImageData = MediaInfo()

    init {
        // Any items the caller passed in are discarded, and the list starts holding only the
        // placeholder.
        mediaDatas.clear()
        mediaDatas.add(addImageData)

        setOnItemChildClickListener { adapter, view, position ->
            if(view.id == R.id.addImageBtn) {
                // Asks only for the remaining slots, so with a max of 9 and 3 media it asks for 6.
                CommonKt.albumPick(mContext, albumType, maxMediaCount - currentMediaCount) {
                    addMedia(it.map { MediaInfo(it.path, it.mediaType == AlbumFile.TYPE_IMAGE) })
                }
            } else if(view.id == R.id.deleteBtn) {
                val item = getItem(position)
                mediaDatas.remove(item)
                // After a delete the count is below the max, so the placeholder is appended again
                // if it was removed.
                if(!mediaDatas.contains(addImageData)) {
                    mediaDatas.add(addImageData)
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns the live list, placeholder included.
     */
    fun getMediaDatas() = mediaDatas

    val medias get() = mediaDatas.filter { it != addImageData }

    fun addMedia(medias: List<MediaInfo>) {
        // A single-slot pick replaces the current one. [m, add] becomes [add] here and then [new,
        // add].
        if(maxMediaCount == 1 && currentMediaCount == 1) {
            mediaDatas.removeAt(0)
        }
        mediaDatas.addAll(0, medias)
        if(currentMediaCount >= maxMediaCount) {
            // With a max of 3 and 2 media, adding 1 drops the placeholder. In single-slot mode
            // with whenOnlyOneMediaCanChange set, the placeholder stays as a change button.
            if(maxMediaCount != 1 || !whenOnlyOneMediaCanChange) {
                mediaDatas.remove(addImageData)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * data and mediaDatas are the same list, so this excludes the placeholder.
     */
    val currentMediaCount get() = if(data.contains(addImageData)) data.size - 1 else data.size

    override fun convert(helper: BaseViewHolder, item: MediaInfo) {
        if(item.isAddImageType) {
            helper.setVisible(R.id.contentImage, false)
            helper.setVisible(R.id.deleteBtn, false)
            helper.setVisible(R.id.addImageBtn, true)
            helper.addOnClickListener(R.id.addImageBtn)
            // A full single slot shows a change label instead of an upload label. albumType 0
            // means images, 1 means videos, and anything else means both.
            if(maxMediaCount == 1 && currentMediaCount == 1) {
                val label = when(albumType) {
                    0 -> "更换图片"
                    1 -> "更换视频"
                    else -> "更换视频/图片"
                }
                helper.setText(R.id.addImageText, label)
            } else {
                val label = when(albumType) {
                    0 -> "上传图片"
                    1 -> "上传视频"
                    else -> "上传视频/图片"
                }
                helper.setText(R.id.addImageText, label)
            }
        } else {
            helper.setVisible(R.id.contentImage, true)
            helper.setVisible(R.id.deleteBtn, true)
            helper.setVisible(R.id.addImageBtn, false)
            // The video badge shows for every item that is not an image.
            helper.setGone(R.id.videoStatusIcon, !item.isImageType)

            val contentImage = helper.getView<ImageView>(R.id.contentImage)
            Glide.with(contentImage).load(item.mediaPath).into(contentImage)
            helper.addOnClickListener(R.id.deleteBtn)
        }
    }

}
