/*
 * Shows a course's chapter tree as a nested list and tracks which third-level item is expanded and
 * which video is playing. initView gives CourseStudySecondaryAdapter a listener object whose two
 * EditablePair fields hold that state. The adapter reads the state back through isExpandItem,
 * isExpandVideos and isPlayingItem, and each change redraws the whole list. Chapter data from the
 * base class replaces the adapter's list, and test button clicks post the clicked item on
 * EventBus.
 */
package com.gartelor.android.fragment.course

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gartelor.android.R
import com.gartelor.android.adapter.course.CourseStudySecondaryAdapter
import com.gartelor.android.adapter.course.CourseStudyThirdAdapter
import com.gartelor.android.adapter.course.OnCourseStudyItemListener
import com.gartelor.android.entity.ChapterSkillNotifyEvent
import com.gartelor.android.entity.ChapterTheoryNotifyEvent
import com.gartelor.android.entity.CourseExamChapterInfo
import com.gartelor.android.entity.CourseExamSecondaryInfo
import com.gartelor.android.entity.CourseExamThirdInfo
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.EditablePair
import com.gartelor.android.entity.OnCourseDetailListener
import com.gartelor.android.view.getQuickAdapter

import org.greenrobot.eventbus.EventBus

class CourseStudyFragment : BaseCourseDetailFragment() {
    private lateinit var recyclerView: RecyclerView
    override fun getLayoutId() = R.layout.fragment_course_study

    override fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val quickAdapter = CourseStudySecondaryAdapter()
        quickAdapter.setEmptyView(R.layout.layout_status_layout_manager_empty, recyclerView)
        quickAdapter.setOnCourseItemListener(object : OnCourseStudyItemListener {
            // Expanded third-level item; second tells whether its videos are shown
            private var expandInfo: EditablePair<CourseExamThirdInfo, Boolean>? = null
            // Item and video index most recently chosen for playback; stays set until another
            // video is chosen.
            private var playingInfo: EditablePair<CourseExamThirdInfo, Int>? = null

            override fun isExpandItem(
                secondary: CourseExamSecondaryInfo,
                third: CourseExamThirdInfo
            ): Boolean {
                // Only one third-level item is expanded at a time, so this matches just the item
                // stored in expandInfo, compared with equals.
                return expandInfo?.first == third
            }

            override fun onItemClick(
                secondPosition: Int?,
                secondAdapter: CourseStudySecondaryAdapter?,
                thirdPosition: Int?,
                thirdAdapter: CourseStudyThirdAdapter?,
                targetView: View
            ) {


            }

            override fun isExpandVideos(
                secondary: CourseExamSecondaryInfo,
                third: CourseExamThirdInfo
            ): Boolean {
                // Videos show only for the expanded item, and only after the play button has
                // flipped second to true.
                return expandInfo?.first == third && expandInfo?.second == true
            }

            override fun onItemChildClick(
                secondPosition: Int?,
                secondAdapter: CourseStudySecondaryAdapter?,
                thirdPosition: Int?,
                thirdAdapter: CourseStudyThirdAdapter?,
                targetView: View
            ) {
                // A null position returns from the whole method; a null adapter or item does
                // nothing.
                thirdAdapter?.getItem(thirdPosition ?: return)?.apply {
                    when (targetView.id) {
                        R.id.thirdItemLayout -> {
                            // Clicking the expanded item collapses it; clicking another expands
                            // that one with videos hidden, so switching items resets the video
                            // toggle.
                            expandInfo =
                                if (this == expandInfo?.first) null else EditablePair(this, false)
                            // The whole list is redrawn because expand state lives in this
                            // listener, not in the items.
                            recyclerView.adapter?.notifyDataSetChanged()
                        }
                        R.id.playVideoBtn -> {
                            // Flips second on the currently expanded pair; with nothing expanded
                            // the click only redraws.
                            expandInfo?.let { it.second = !it.second!! }
                            recyclerView.adapter?.notifyDataSetChanged()
                        }
                        R.id.skillTestBtn -> {
                            EventBus.getDefault().post(ChapterSkillNotifyEvent(this))
                        }
                        R.id.theoryTestBtn -> {
                            EventBus.getDefault().post(ChapterTheoryNotifyEvent(this))
                        }
                    }

                }
            }

            override fun onPlayVideo(
                secondary: CourseExamSecondaryInfo,
                third: CourseExamThirdInfo,
                videoPosition: Int
            ) {
                // The host activity, if it implements OnCourseDetailListener, is told which video
                // to play, and the redraw lets isPlayingItem mark it.
                playingInfo = EditablePair(third, videoPosition)
                (activity as? OnCourseDetailListener)?.chooseExerciseVideoInfo(
                    third,
                    videoPosition
                )
                recyclerView.adapter?.notifyDataSetChanged()
            }

            override fun isPlayingItem(
                secondary: CourseExamSecondaryInfo?,
                third: CourseExamThirdInfo,
                videoPosition: Int?
            ): Boolean {
                // A null videoPosition matches any video of the playing item: with playingInfo (X,
                // 2), positions null and 2 give true, 1 gives false.
                return playingInfo?.first == third && (videoPosition == null || videoPosition == playingInfo?.second)
            }
        })
        // The adapter must be attached before super.initView, which may call loadCourseChapterInfo
        // at once with the host's current chapter data and needs recyclerView and its adapter
        // ready.
        recyclerView.adapter = quickAdapter
        super.initView(view)
        fetchPageInfo()

    }

    override fun loadCourseChapterInfo(data: CourseExamChapterInfo) {
        // Replaces the whole list with the top-level chapter nodes; expand and playing state is
        // kept, since it lives in the listener.
        recyclerView.getQuickAdapter<CourseExamSecondaryInfo>()?.setNewData(data.courseChapterTree)
    }

    override fun loadPageInfo(data: CourseInfoDTO) {

    }

    companion object {
        fun newInstance(courseId: String): CourseStudyFragment {
            return CourseStudyFragment().apply {
                // The id stored under "id" is what setupArguments reads back into courseId.
                arguments = Bundle().apply { putString("id", courseId) }
                setInflateLazy(true)
            }
        }
    }
}
