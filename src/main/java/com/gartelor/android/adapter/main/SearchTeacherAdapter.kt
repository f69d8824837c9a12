/*
 * Lists teacher search results without binding any item text, and opens a teacher's home page by
 * userId when the row's look-home button is tapped.
 */
package com.gartelor.android.adapter.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.course.TeacherHomePageActivity
import com.gartelor.android.entity.PersonDetailInfo

class SearchTeacherAdapter : BaseQuickAdapter<PersonDetailInfo, BaseViewHolder>(R.layout.item_search_teacher) {

    init {
        setOnItemChildClickListener { adapter, view, position ->
            val personDetailInfo = getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.lookHomeBtn -> {
                    TeacherHomePageActivity.start(mContext, personDetailInfo.userId)
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: PersonDetailInfo) {
        // Registering the button here is what lets its taps reach the child-click listener set in
        // init; without it the button would not navigate.
        helper.addOnClickListener(R.id.lookHomeBtn)
    }

}
