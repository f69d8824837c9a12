/*
 * Lists staff grouped under header rows, using one layout for staff rows and another for headers,
 * and finds a header's position so the list can jump to it.
 */
package com.gartelor.android.adapter.user

import android.text.TextUtils
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.PinYinSectionEntity
import com.gartelor.android.entity.StaffInfo
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.CommonKt.parseEmpty

class StaffListAdapter(data: List<PinYinSectionEntity<StaffInfo>>) :
    BaseSectionQuickAdapter<PinYinSectionEntity<StaffInfo>, BaseViewHolder>(
        R.layout.item_staff_info,
        R.layout.item_staff_header,
        data
    ) {
    override fun convert(helper: BaseViewHolder, item: PinYinSectionEntity<StaffInfo>) {
        // Name and phone both go through parseEmpty before they are shown.
        helper.setText(R.id.nameText, item.t?.name.parseEmpty())
        helper.setText(R.id.phoneText, item.t?.phone.parseEmpty())
    }

    /**
     * Walks the data in order and returns the index of the first header whose label equals
     * indexLable, or -1 if none matches; a row that is not a header is skipped even if its label
     * matches.
     */
    fun scrollToSection(indexLable: String): Int {
        mData.forEachIndexed { index, pinYinSectionEntity ->
            if (pinYinSectionEntity.isHeader&&TextUtils.equals(pinYinSectionEntity.header,indexLable)){
                return index
            }
        }
        return -1
    }

    override fun convertHead(helper: BaseViewHolder?, item: PinYinSectionEntity<StaffInfo>?) {
        helper?.setText(R.id.titleText,item?.header)
    }

}
