package com.gartelor.android.adapter.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.TagInfo

/**
 * Text tags (related courses, posts, certificates). The TagInfo's tag carries the caller's payload.
 */
class CourseTagAdapter : BaseQuickAdapter<TagInfo, BaseViewHolder>(R.layout.item_course_tag) {

    override fun convert(helper: BaseViewHolder, item: TagInfo) {
        helper.setText(R.id.tagText, item.content)
    }
}
