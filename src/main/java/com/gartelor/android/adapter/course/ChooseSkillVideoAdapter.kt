/*
 * Shows skill videos as a single-choice list: a tap stores the row position, then rebinds the old
 * and new rows so only the chosen row's checker is activated. getChoose maps the stored position
 * back to its item, or returns null before any tap.
 */
package com.gartelor.android.adapter.course

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CompatVideoDTO

class ChooseSkillVideoAdapter :
    BaseQuickAdapter<CompatVideoDTO, BaseViewHolder>(R.layout.item_choose_skill_video) {

    /**
     * -1 means nothing has been chosen yet.
     */
    private var choosePosition: Int = -1

    init {
        setOnItemClickListener { _, _, position ->
            val old = choosePosition
            choosePosition = position

            // Skipped on the first tap, when there is no earlier row to clear.
            if (old != -1) {
                notifyItemChanged(old)
            }
            notifyItemChanged(choosePosition)
        }
    }

    fun getChoose(): CompatVideoDTO? {
        if (choosePosition == -1) {
            return null
        }
        return getItem(choosePosition)
    }

    override fun convert(helper: BaseViewHolder, item: CompatVideoDTO) {

        helper.getView<View>(R.id.checkerImage).isActivated =
                (helper.adapterPosition == choosePosition)

        helper.getView<ImageView>(R.id.skillVideoView).let {
            Glide.with(it).load(item.path).into(it)
        }
        helper.setText(R.id.titleText, item.remark)
    }
}
