/*
 * Multi-choice tag list whose labels come from TextProvider.provideText. Tapping a tag toggles it
 * in chooseTags, the selection callers read back, and redraws only that row.
 */
package com.gartelor.android.adapter.main

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.github.gzuliyujiang.wheelview.contract.TextProvider

class ChooseTagAdapter<T : TextProvider>(
    data: List<T>,
    choose: List<T>? = null
) : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_choose_tag, data) {

    /**
     * Declared before both init blocks so it exists when the preset choices are copied in;
     * membership uses T's equals.
     */
    val chooseTags: ArrayList<T> = ArrayList()

    init {
        if (!choose.isNullOrEmpty())
            chooseTags.addAll(choose)
    }

    override fun convert(helper: BaseViewHolder, item: T) {
        val tagView = helper.getView<TextView>(R.id.tagView)
        tagView.text = item.provideText()
        tagView.isActivated = chooseTags.contains(item)
    }

    init {
        setOnItemClickListener { _, _, position ->
            val positionItem = getItem(position) ?: return@setOnItemClickListener
            // The tap toggles: a chosen tag is removed, and any other tag is added. Tapping the
            // same tag twice leaves the selection as it was.
            if (chooseTags.contains(positionItem))
                chooseTags.remove(positionItem)
            else
                chooseTags.add(positionItem)
            notifyItemChanged(position)
        }
    }

}
