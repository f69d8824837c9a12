/*
 * Lists attachment résumés by file name and by a size formatted by FileUtil. The settings icon is
 * registered for child clicks, so its taps go to the adapter's item-child click listener.
 */
package com.gartelor.android.adapter.user

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.AttachmentResumeDTO
import com.gartelor.android.util.FileUtil

class AttachmentResumeAdapter : BaseQuickAdapter<AttachmentResumeDTO, BaseViewHolder>(R.layout.item_attachment_resume) {

    override fun convert(helper: BaseViewHolder, item: AttachmentResumeDTO) {
        helper.addOnClickListener(R.id.settingIcon)

        helper.setText(R.id.nameText, item.fileName)
        helper.setText(R.id.sizeText, FileUtil.getReadableFileSize(item.fileSize))
    }

}
