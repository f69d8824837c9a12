/*
 * Binds each video's cover image into its row's image view through Glide, with no text and no
 * click handling in this adapter.
 */
package com.gartelor.android.adapter.course

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CompatVideoDTO

class CourseGoodSkillAdapter :
    BaseQuickAdapter<CompatVideoDTO, BaseViewHolder>(R.layout.item_course_good_skill) {

    override fun convert(helper: BaseViewHolder, item: CompatVideoDTO) {
        helper.getView<ImageView>(R.id.skillImage).let {
            Glide.with(it)
                .load(item.cover)
                .into(it)
        }
    }
}
