package com.gartelor.android.adapter.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.KeyValuePair

/**
 * Skill and benefit tags of a position; each shows its value (the label).
 */
class PositionTagAdapter : BaseQuickAdapter<KeyValuePair, BaseViewHolder>(R.layout.item_position_tag) {

    override fun convert(helper: BaseViewHolder, item: KeyValuePair) {
        helper.setText(R.id.tagText, item.value)
    }
}
