/*
 * Lays out teacher cards sized so three fit across the window, each showing avatar, name and
 * introduction. Tapping a card opens TeacherHomePageActivity for that teacher's userId. A tap
 * whose item is missing does nothing.
 */
package com.gartelor.android.adapter.main

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ch.xpopup.util.XPopupUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.course.TeacherHomePageActivity
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.util.getDp2px

class CourseTeacherAdapter : BaseQuickAdapter<PersonDetailInfo, BaseViewHolder>(R.layout.item_course_teacher) {

    override fun convert(helper: BaseViewHolder, item: PersonDetailInfo) {
        val itemLayout = helper.getView<View>(R.id.itemLayout)
        // Fresh layout params are set on every bind with the fixed itemWidth and 4.5dp margins on
        // each side. With a 1080px window at density 2, 62.5dp is 125px, so each card is (1080 -
        // 125) / 3 = 318px using integer division.
        val lp = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.marginStart = 4.5f.getDp2px()
        lp.marginEnd = 4.5f.getDp2px()
        itemLayout.layoutParams = lp
        val teacherImage = helper.getView<ImageView>(R.id.teacherImage)
        Glide.with(teacherImage).load(item.avatar).into(teacherImage)
        helper.setText(R.id.teacherNameText, item.name)
        helper.setText(R.id.teacherInfoText, item.introduction)
    }

    // Three items share the window width
    private val itemWidth by lazy {
        (XPopupUtils.getWindowWidth(mContext) - 62.5f.getDp2px()) / 3
    }

    init {
        // Taps without a userId return early, so the activity never starts with a null id.
        setOnItemClickListener { _, _, position ->
            TeacherHomePageActivity.start(mContext, getItem(position)?.userId ?: return@setOnItemClickListener)
        }
    }
}
