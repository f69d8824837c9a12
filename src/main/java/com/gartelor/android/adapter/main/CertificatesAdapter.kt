/*
 * Lists certificate files, each with its name, a readable file size and a preview image. A delete
 * icon is shown only when showDeleteBtn is set. Tapping any row opens a read-only gallery over
 * every certificate's filePath, starting at the tapped one.
 */
package com.gartelor.android.adapter.main

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CertificatesInfo
import com.gartelor.android.util.FileUtil
import com.yanzhenjie.album.Album

class CertificatesAdapter(
    data: List<CertificatesInfo> = ArrayList(),
    private val showDeleteBtn: Boolean = true
) : BaseQuickAdapter<CertificatesInfo, BaseViewHolder>(R.layout.item_teacher_certificates_view, data) {

    override fun convert(helper: BaseViewHolder, item: CertificatesInfo) {
        // BaseViewHolder.setGone makes the view visible when its flag is true, so closeIcon shows
        // exactly when showDeleteBtn is true.
        helper.setText(R.id.ceNameText, item.fileName)
            .setText(R.id.ceSizeText, FileUtil.getReadableFileSize(item.fileSize))
            .setGone(R.id.closeIcon, showDeleteBtn)
        val ceIcon = helper.getView<ImageView>(R.id.ceIcon)
        // The same certificate icon is used as the placeholder while loading and as the fallback
        // when filePath fails to load.
        Glide.with(ceIcon).load(item.filePath).error(R.mipmap.ic_zhengjian_icon)
            .placeholder(R.mipmap.ic_zhengjian_icon).into(ceIcon)
    }

    init {
        setOnItemClickListener { _, _, position ->
            if (getItem(position) == null) return@setOnItemClickListener
            // The gallery's index equals the adapter position because the path list is built from
            // the whole data list in the same order; checkable(false) turns off picking.
            Album.gallery(mContext)
                .currentPosition(position)
                .checkable(false)
                .checkedList(this.data.map { it.filePath } as ArrayList<String>)
                .start()
        }
    }
}
