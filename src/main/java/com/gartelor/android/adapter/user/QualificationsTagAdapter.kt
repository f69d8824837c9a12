/*
 * Lists qualification groups, each with a title and a wrapping Flexbox list of its tags, drawn by
 * a fresh child adapter on every bind. In edit mode, tapping a tag flips the checked flag on the
 * tag object itself and redraws only that tag. The selection therefore lives in the data and
 * survives rebinding.
 */
package com.gartelor.android.adapter.user

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.QualificationsTagInfo
import com.google.android.flexbox.FlexboxLayoutManager

class QualificationsTagAdapter(
    private val isEditMode: Boolean = false
) :
    BaseQuickAdapter<QualificationsTagInfo, BaseViewHolder>(R.layout.item_qualifications_tag) {
    override fun convert(helper: BaseViewHolder, item: QualificationsTagInfo) {
        helper.setText(R.id.titleText, item.title)
        val recyclerView = helper.getView<RecyclerView>(R.id.tagRecyclerView)
        recyclerView.layoutManager = FlexboxLayoutManager(mContext)
        val adapter = QualificationChildTagAdapter(isEditMode,item)
        if (isEditMode) {
            adapter.setOnItemClickListener { _, _, position ->
                val dto = adapter.getItem(position) ?: return@setOnItemClickListener
                dto.isChecked = !dto.isChecked
                adapter.notifyItemChanged(position)
            }
        }
        recyclerView.adapter = adapter

    }

}
