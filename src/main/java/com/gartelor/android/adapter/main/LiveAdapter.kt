/*
 * Binds course rows to item_live but sets no views, so each row shows the layout exactly as
 * inflated.
 */
package com.gartelor.android.adapter.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CourseInfoDTO

class LiveAdapter : BaseQuickAdapter<CourseInfoDTO, BaseViewHolder>(R.layout.item_live) {
    override fun convert(helper: BaseViewHolder, item: CourseInfoDTO) {

    }
}
