/*
 * Shows staff entries by name, each with a delete button that removes that entry from the
 * adapter's own list.
 */
package com.gartelor.android.adapter.user

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.StaffInfo

class EnterStaffSearchRecordAdapter :
    BaseQuickAdapter<StaffInfo, BaseViewHolder>(R.layout.item_enter_staff_record) {

    init {
        // Only taps on the delete button are acted on; removing a row shifts later rows up and
        // refreshes the list.
        setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.deleteBtn) {
                remove(position)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: StaffInfo) {
        helper.addOnClickListener(R.id.deleteBtn)
        helper.setText(R.id.nameText, item.name)
    }

}
