/*
 * Single-choice list of group names that highlights the row at selectPosition, where -1 means
 * nothing is chosen.
 */
package com.gartelor.android.adapter.main

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R

class ChooseGroupAdapter(
    data: List<String>,
    var selectPosition: Int = -1
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_choose_group, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.nameText, item)
        helper.getView<View>(R.id.nameText).isActivated = helper.adapterPosition == selectPosition
    }

    init {
        setOnItemClickListener { _, _, position ->
            val pos = selectPosition
            selectPosition = position
            if (pos != -1)
                notifyItemChanged(pos)
            notifyItemChanged(selectPosition)
        }
    }
}
