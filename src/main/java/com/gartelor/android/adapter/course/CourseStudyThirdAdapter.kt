/*
 * Binds the third-level directory entries of one secondary chapter. For each entry the listener
 * decides whether its detail area is expanded, whether its video list shows and whether it is the
 * playing entry, so rows render from listener state rather than from fields here. Expanded entries
 * host a nested video list that is reused across rebinds, and taps on its videos call onPlayVideo.
 */
package com.gartelor.android.adapter.course

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.CourseExamSecondaryInfo
import com.gartelor.android.entity.CourseExamThirdInfo

class CourseStudyThirdAdapter(private var secondary: CourseExamSecondaryInfo) :
    BaseQuickAdapter<CourseExamThirdInfo, BaseViewHolder>(
        R.layout.item_course_third_directory,
        secondary.thirds
    ) {

    var onCourseItemListener: OnCourseStudyItemListener? = null

    /**
     * Replaces both the secondary passed to listener checks and the row list, so a reused adapter
     * matches its new parent row.
     */
    fun notifyData(data: CourseExamSecondaryInfo) {
        this.secondary = data
        setNewData(data.thirds)
    }

    override fun convert(helper: BaseViewHolder, item: CourseExamThirdInfo) {
        // R.id.expandLayout    明细展示区域
        // R.id.thirdNameText   明细名称
        // R.id.thirdStatusImage没有明细：箭头 有细：（学习中：状态球，完成）
        // R.id.videoRecyclerView 视频列表
        // R.id.theoryTestBtn     理论考试按钮
        // R.id.skillTestBtn      技能考试按钮

        val expandLayout = helper.getView<View>(R.id.expandLayout)
        // These child clicks reach the listener's onItemChildClick through the handler that the
        // secondary adapter installs.
        helper.addOnClickListener(R.id.thirdItemLayout, R.id.playVideoBtn, R.id.theoryTestBtn, R.id.skillTestBtn)

        val statusView = helper.getView<ImageView>(R.id.thirdStatusImage)

        helper.setText(
            R.id.thirdNameText,
            String.format("%s %s", item.chapterNo, item.chapterTitle)
        )

        // With no listener, every entry stays collapsed and shows no playing highlight.
        val isExpand = onCourseItemListener?.isExpandItem(secondary, item) ?: false

        if (isExpand) {
            expandLayout.visibility = View.VISIBLE

            val videoRecyclerView = helper.getView<RecyclerView>(R.id.videoRecyclerView)

            // When this is false, only the video list is hidden and the rest of the expanded area
            // still shows.
            if (onCourseItemListener?.isExpandVideos(secondary, item) == true) {
                val adapter = videoRecyclerView.adapter as? CourseStudyVideoAdapter

                // Created once per recycled view; later binds only swap the third through
                // notifyData.
                if (adapter == null) {
                    videoRecyclerView.layoutManager = LinearLayoutManager(mContext)
                    val videoAdapter = CourseStudyVideoAdapter(item)
                    videoAdapter.onCourseItemListener = onCourseItemListener
                    // The adapter's current third is read at tap time, as a recycled holder
                    // shows another third than the one it was created for.
                    videoAdapter.setOnItemClickListener { _, _, position ->
                        onCourseItemListener?.onPlayVideo(secondary, videoAdapter.thirdInfo, position)
                    }
                    videoRecyclerView.adapter = videoAdapter

                } else {
                    adapter.notifyData(item)
                }
                videoRecyclerView.visibility = View.VISIBLE
            } else {
                videoRecyclerView.visibility = View.GONE
            }

        } else {
            expandLayout.visibility = View.GONE
        }

        // Activated tracks expansion and selected tracks finishFlag 1, so the status image can
        // show each state on its own.
        statusView.isActivated = isExpand
        statusView.isSelected = item.finishFlag == 1

        // 当前视频是否正在播放
        val isPlay = onCourseItemListener?.isPlayingItem(secondary, item, null) ?: false
        helper.getView<TextView>(R.id.thirdNameText).let {
            // Resource 0 clears the highlight background, which a recycled row may still carry
            // from a playing entry.
            it.setBackgroundResource(if (isPlay) R.drawable.color_333875f6_r_4 else 0)
            it.setTextColor(
                ContextCompat.getColorStateList(
                    it.context,
                    if (isPlay) R.color.colorPrimary else R.color.c_666666
                )
            )
        }
    }
}
