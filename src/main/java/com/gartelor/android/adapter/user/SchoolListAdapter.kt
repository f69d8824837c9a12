/*
 * Lists schools grouped under header rows, using one layout for school rows and another for
 * headers, and finds a header's position so the list can jump to it.
 */
package com.gartelor.android.adapter.user

import android.text.TextUtils
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.PinYinSectionEntity
import com.gartelor.android.entity.SchoolInfo

class SchoolListAdapter(data: List<PinYinSectionEntity<SchoolInfo>>) : BaseSectionQuickAdapter<PinYinSectionEntity<SchoolInfo>,BaseViewHolder>(R.layout.item_school_info,R.layout.item_staff_header,data) {
    override fun convert(helper: BaseViewHolder, item: PinYinSectionEntity<SchoolInfo>) {
        val text = item.t?.name
        helper.setText(R.id.nameText,text)
    }

    /**
     * Returns the position of the first header row whose label equals indexLable, or -1 when no
     * header matches.
     */
    fun scrollToSection(indexLable: String): Int {
        mData.forEachIndexed { index, pinYinSectionEntity ->
            if (pinYinSectionEntity.isHeader&&TextUtils.equals(pinYinSectionEntity.header,indexLable)){
                return index
            }
        }
        return -1
    }

    /**
     * Header rows show only the section label.
     */
    override fun convertHead(helper: BaseViewHolder?, item: PinYinSectionEntity<SchoolInfo>?) {
        helper?.setText(R.id.titleText,item?.header)
    }

}
