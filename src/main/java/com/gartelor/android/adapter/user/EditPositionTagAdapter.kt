/*
 * Shows editable position tags by their value, each with a delete button. A delete tap removes
 * that tag from the adapter's data at the tapped position.
 */
package com.gartelor.android.adapter.user

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.KeyValuePair

class EditPositionTagAdapter(data: List<KeyValuePair>) :
    BaseQuickAdapter<KeyValuePair, BaseViewHolder>(R.layout.irem_edit_position_tag, data) {
    init {
        setOnItemChildClickListener { adapter, view, position ->
            if(view.id == R.id.deleteBtn) {
                // remove drops the item from data and notifies the list of the removal.
                remove(position)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: KeyValuePair) {
        helper.addOnClickListener(R.id.deleteBtn)
        helper.setText(R.id.tagView, item.value)
    }

}
