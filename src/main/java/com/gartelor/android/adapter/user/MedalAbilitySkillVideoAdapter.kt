/*
 * Lists skill videos with a thumbnail, title and time, in one of two modes. In browse mode,
 * tapping a row opens the video player with the video's path, remark and cover. In edit mode, rows
 * show a delete button instead of the detail button, and row taps are ignored.
 */
package com.gartelor.android.adapter.user

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.main.VideoPlayerActivity
import com.gartelor.android.entity.CompatVideoDTO

class MedalAbilitySkillVideoAdapter :
    BaseQuickAdapter<CompatVideoDTO, BaseViewHolder>(R.layout.item_medal_ability_skill_video) {


    /**
     * Changing the mode rebinds every row so the button visibility follows it.
     */
    var isEditMode = false
        set(isEnable) {
            field = isEnable
            notifyDataSetChanged()
        }


    init {
        setOnItemClickListener { adapter, view, position ->
            if (isEditMode) return@setOnItemClickListener

            val dto = getItem(position) ?: return@setOnItemClickListener

            VideoPlayerActivity.start(mContext, dto.path, dto.remark, dto.cover)

        }
    }

    override fun convert(helper: BaseViewHolder, item: CompatVideoDTO) {
        val skillVideoView = helper.getView<ImageView>(R.id.skillVideoView)
        // Uses the cover as the thumbnail, falling back to the video path when the cover is null
        // or empty.
        Glide.with(skillVideoView).load(if (item.cover.isNullOrEmpty()) item.path else item.cover)
            .into(skillVideoView)
        helper.setText(R.id.titleText, item.remark)
        helper.setText(R.id.timeText, item.createdAt)
        helper.setGone(R.id.courseDeleteBtn, isEditMode)
        helper.setGone(R.id.detailBtn, isEditMode.not())

        helper.addOnClickListener(R.id.courseDeleteBtn)
    }

}
