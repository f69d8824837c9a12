/*
 * Shows a course's practical skill test for one chosen chapter: a two-column grid of recommended
 * combat videos, the exam rule, and the user's own uploaded video with its audit status. The base
 * class calls loadCourseChapterInfo, which picks a chapter and calls chooseChapter; chooseChapter
 * fetches CourseSkillInfo and hands it to loadSkillInfo, and an EventBus event can switch the
 * chapter the same way. The fields chooseChapterInfo and courseSkillInfo are shared by this path
 * and by onClick, so uploading is possible only after a chapter has been chosen. An upload goes
 * album pick, then file upload, then the addCombatVideo post, then chooseChapter again with
 * isRefresh set, which keeps the page content and only closes the loading dialog.
 */
package com.gartelor.android.fragment.course

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.VideoPlayerActivity
import com.gartelor.android.adapter.course.CourseGoodSkillAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.ChapterSkillNotifyEvent
import com.gartelor.android.entity.CompatVideoDTO
import com.gartelor.android.entity.CourseExamChapterInfo
import com.gartelor.android.entity.CourseExamThirdInfo
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.CourseSkillInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.UserRole
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt.albumPick
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.util.CommonKt.uploadVideo
import com.gartelor.android.view.getQuickAdapter
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class CourseSkillTestFragment : BaseCourseDetailFragment(), View.OnClickListener {
    companion object {
        /**
         * The course id is stored under the key "id" in an arguments Bundle rather than a
         * constructor parameter, because fragment arguments survive re-creation by the system.
         */
        fun newInstance(courseId: String): CourseSkillTestFragment {
            val fragment = CourseSkillTestFragment()
            val bundle = Bundle()
            bundle.putString("id", courseId)
            fragment.arguments = bundle
            fragment.setInflateLazy(true)
            return fragment
        }
    }

    private lateinit var goodSkillRecyclerView: RecyclerView
    private lateinit var skillContentLayout: View
    private lateinit var uploadVideoBtn: SuperButton

    private lateinit var uploadImage: ImageView
    private lateinit var ruleText: TextView
    private lateinit var skillStatusView: View
    private lateinit var skillStatusImage: ImageView
    private lateinit var qualificationStatusText: TextView
    private lateinit var uploadImageLayout: View

    /**
     * Stays null until a chapter is chosen; while it is null, clicks on the upload views do
     * nothing and loadCourseChapterInfo will auto-select a chapter.
     */
    private var chooseChapterInfo: CourseExamThirdInfo? = null
    /**
     * Holds the last loaded info; onClick reads its own-video path to decide whether tapping the
     * image plays that video or starts a new upload.
     */
    private var courseSkillInfo: CourseSkillInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_skill_test
    }

    override fun isHaveEventBus(): Boolean {
        return true
    }

    override fun initView(rootView: View) {
        skillContentLayout = rootView.findViewById(R.id.skillContentLayout)
        ruleText = rootView.findViewById(R.id.ruleText)
        skillStatusView = rootView.findViewById(R.id.skillStatusView)
        uploadVideoBtn = rootView.findViewById(R.id.uploadVideoBtn)
        skillStatusImage = rootView.findViewById(R.id.skillStatusImage)
        uploadVideoBtn.setOnClickListener(this)
        uploadImage = rootView.findViewById(R.id.uploadImage)
        uploadImage.setOnClickListener(this)

        uploadImageLayout = rootView.findViewById(R.id.uploadImageLayout)

        goodSkillRecyclerView = rootView.findViewById(R.id.goodSkillRecyclerView)
        qualificationStatusText = rootView.findViewById(R.id.qualificationStatusText)
        // Two columns, so recommended videos fill in pairs per row.
        goodSkillRecyclerView.layoutManager = GridLayoutManager(context, 2)
        val adapter = CourseGoodSkillAdapter()
        // The empty layout appears inside the grid whenever the recommended list set by
        // loadSkillInfo has no items.
        adapter.setEmptyView(
            R.layout.layout_status_layout_manager_empty_wrap,
            goodSkillRecyclerView
        )
        goodSkillRecyclerView.adapter = adapter

        // The loading view covers the content until the first chooseChapter response replaces it
        // with content, the empty view or the error view; super.initView runs only after every
        // view field above is assigned.
        showLoadingView(skillContentLayout)
        super.initView(rootView)

    }


    override fun onClick(v: View?) {
        // The button and the image share this handler; both need a chosen chapter first.
        if (v?.id == R.id.uploadVideoBtn || v?.id == R.id.uploadImage) {
            val chapterInfo = chooseChapterInfo
            if (chapterInfo != null) {
                // Only the image can play an existing video: if a path is present it opens the
                // player and returns, while the button always falls through to a new upload.
                if (v != null && v.id == R.id.uploadImage) {
                    val path = courseSkillInfo?.myCombatList?.path
                    if (!path.isNullOrEmpty()) {
                        VideoPlayerActivity.start(requireContext(), path, "我的实战")
                        return
                    }
                }
                // Only the Seeker role may upload; any other role gets a toast and nothing is
                // picked.
                val role = UserManager.userRole()
                if (role != UserRole.Seeker) {
                    ToastUtils.show("您的身份无法上传实战视频")
                    return
                }
                albumPick(requireContext(), 1, 1) {
                    // Only the first picked item is used.
                    val path = it[0].path
                    showLoadingDialog()
                    // chapterInfo is the local captured at click time, so the post still targets
                    // that chapter even if the selection changes while the upload runs; the remark
                    // is the local file name.
                    uploadVideo(activity as BaseActivity, path, { videoUrl, coverUrl ->
                        OkGo.post<LzyResponse<Boolean>>(Constants.addCombatVideo).upJsonParam(
                            mapOf(
                                "path" to videoUrl,
                                "chapterId" to chapterInfo.chapterId,
                                "cover" to coverUrl,
                                "remark" to File(path).name
                            )
                        ).tag(this).execute(object : SimpleHttpCallback<LzyResponse<Boolean>>() {
                            override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                // Reloads with isRefresh true so the current content stays
                                // visible; the loading dialog is then closed by chooseChapter's
                                // callback, not here.
                                this@CourseSkillTestFragment.chooseChapter(chapterInfo, true)
                            }

                            override fun onCallError(error: String?) {
                                super.onCallError(error)
                                hideLoadingDialog()
                            }
                        })

                    }, {
                        ToastUtils.show("上传失败")
                        hideLoadingDialog()
                    })
                }
            }
        }
    }

    override fun loadCourseChapterInfo(data: CourseExamChapterInfo) {
        super.loadCourseChapterInfo(data)
        // The first third of the first chapter is auto-selected only when no chapter has been
        // chosen yet. An empty chapter tree or empty thirds list then shows the empty view; a
        // chosen chapter stays as it is.
        val chapterInfo = if (chooseChapterInfo == null) {
            // For example, a tree whose first chapter has thirds [a, b] selects a, while an empty
            // tree or an empty first thirds list gives null.
            if (data.courseChapterTree.isNotEmpty() && data.courseChapterTree[0].thirds.isNotEmpty()) data.courseChapterTree[0].thirds[0] else null
        } else {
            null
        }
        if (chapterInfo != null) {
            chooseChapter(chapterInfo)
        } else if (chooseChapterInfo == null) {
            showEmptyView()
        }
    }


    /**
     * The chapter is stored before the request starts, so clicks made while it loads already use
     * the new chapter; tag(this) marks the request with this fragment as its tag.
     */
    fun chooseChapter(info: CourseExamThirdInfo, isRefresh: Boolean = false) {
        chooseChapterInfo = info
        OkGo.get<LzyResponse<CourseSkillInfo>>(Constants.courseCombatVideo + info.chapterId)
            .tag(this).execute(object :
                SimpleHttpCallback<LzyResponse<CourseSkillInfo>>(false) {
                override fun onCallSuccess(response: LzyResponse<CourseSkillInfo>) {
                    // A null body shows the empty view only on a first load; on a refresh the
                    // existing content is left untouched.
                    if (response.data == null) {
                        if (!isRefresh) {
                            showEmptyView()
                        }
                    } else {
                        if (!isRefresh) {
                            hideLoadingView()
                        }
                        loadSkillInfo(response.data)
                    }
                    // Closes the dialog opened by an upload; this runs in both branches, refresh
                    // or not.
                    hideLoadingDialog()
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    // A first load swaps in the error view, while a failed refresh only closes the
                    // dialog and keeps the old content.
                    if (!isRefresh) {
                        showErrorView(error)
                    } else {
                        hideLoadingDialog()
                    }
                }
            })
    }

    /**
     * Status views and the button label are reset first so a previous chapter's status never
     * carries over. Traced through auditFlag: 1 keeps every status view hidden; 0 shows the
     * reviewing icons and grey text; 2 shows the failure icons, red text and the reupload label;
     * any other value shows the failure visuals but keeps the upload label.
     */
    fun loadSkillInfo(info: CourseSkillInfo) {
        courseSkillInfo = info
        // The safe call skips the grid update when getQuickAdapter yields null.
        goodSkillRecyclerView.getQuickAdapter<CompatVideoDTO>()?.setNewData(info.recommendCombatList)
        ruleText.text = info.examRule

        val myCombatList = info.myCombatList

        skillStatusView.visibility = View.GONE
        qualificationStatusText.visibility = View.GONE
        uploadVideoBtn.text = "上传视频"
        if (myCombatList == null) {
            // With no own video the image shows the add icon, and since no path exists, tapping it
            // starts an upload.
            uploadImage.setImageResource(R.mipmap.album_add_icon)
        } else {
            Glide.with(uploadImage).load(myCombatList.cover).into(uploadImage)
            if (myCombatList.auditFlag != 1) {
                // Not approved yet: 0 is under review, anything else is rejected
                skillStatusView.visibility = View.VISIBLE
                skillStatusImage.setImageResource(
                    if (myCombatList.auditFlag == 0) R.mipmap.certi_card_reviewing_icon else R.mipmap.certi_card_unpass_icon
                )
                qualificationStatusText.visibility = View.VISIBLE
                qualificationStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (myCombatList.auditFlag == 0) R.mipmap.certi_card_status_reviewing_icon else R.mipmap.certi_card_status_review_failer_icon,
                    0,
                    0,
                    0
                )
                qualificationStatusText.text =
                    if (myCombatList.auditFlag == 0) "实战视频审核中，请耐心等待..." else "审核未通过，理由：内容不符合"
                qualificationStatusText.setTextColor(
                    ContextCompat.getColorStateList(
                        qualificationStatusText.context,
                        if (myCombatList.auditFlag == 0) R.color.c_999999 else R.color.c_ed5333
                    )
                )
                if (myCombatList.auditFlag == 2) {
                    uploadVideoBtn.text = "重新上传"
                }
            }
        }


    }


    /**
     * Delivered on the main thread because chooseChapter's callbacks update views; an event
     * without thirdInfo is ignored, and isRefresh stays false so the response swaps the content,
     * empty or error view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChapterNotifyEvent(event: ChapterSkillNotifyEvent) {
        val third = event.thirdInfo
        if (third != null) {
            chooseChapter(third)
        }
    }

    /**
     * Left empty: this page is built from chapter info through chooseChapter, not from the course
     * info.
     */
    override fun loadPageInfo(data: CourseInfoDTO) {

    }
}
