/*
 * Lists staff by name and phone, with the name activated when joinFlag is 1. Tapping a row flips
 * that item's joinFlag in place and redraws only that row.
 */
package com.gartelor.android.adapter.user

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.StaffInfo

class EnterStaffSearchListAdapter : BaseQuickAdapter<StaffInfo, BaseViewHolder>(R.layout.item_enter_staff_list) {

    override fun convert(helper: BaseViewHolder, item: StaffInfo) {
        helper.setText(R.id.nameText, item.name)
        helper.setText(R.id.phoneText, item.phone)
        helper.getView<View>(R.id.nameText).isActivated = item.joinFlag == 1
    }

    init {
        setOnItemClickListener { adapter, view, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            // Only 1 becomes 0. Any other value, such as 0 or 2, becomes 1.
            item.joinFlag = if(item.joinFlag == 1) 0 else 1
            notifyItemChanged(position)
        }
    }


}
