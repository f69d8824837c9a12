/*
 * A form for creating a video course collects a title, a course group, one video and an
 * introduction. toCreateCourse checks these in order, uploads the video through
 * CommonKt.uploadVideo, and then save posts the course with the returned video and cover URLs. On
 * success it broadcasts CourseChangeEvent and finishes the host activity. The group list loads
 * when the view is built and reloads on every GroupChangeEvent, including the one this fragment
 * posts after creating a group. A group can be picked only after that list has loaded.
 */
package com.gartelor.android.fragment.user

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.adapter.user.CompanyEditAlbumAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.dialog.ChooseGroupDialog
import com.gartelor.android.dialog.CreateGroupDialog
import com.gartelor.android.entity.CompanyCourseGroupInfo
import com.gartelor.android.entity.CourseChangeEvent
import com.gartelor.android.entity.GroupChangeEvent
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.upJsonParam
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateCourseForVideoFragment : BaseLazyLoadFragment(), View.OnClickListener,
    OnCompanyCreateCourseListener {

    companion object {
        fun newInstance(): CreateCourseForVideoFragment {
            return CreateCourseForVideoFragment()
        }
    }

    private lateinit var courseNameEt: EditText
    private lateinit var addGroupBtn: TextView
    private lateinit var chooseGroupBtn: TextView
    private lateinit var videoRecyclerView: RecyclerView
    private lateinit var courseIntroText: EditText
    private val maxImageCount = 9
    private lateinit var mAdapter: CompanyEditAlbumAdapter
    /**
     * Cached group list for the choose dialog. It is null until the first load succeeds and is
     * replaced on each reload.
     */
    private var mCompanyCourseGroupInfos: List<CompanyCourseGroupInfo>? = null
    /**
     * Set only by the choose dialog. After a reload it still points at the object from the earlier
     * list.
     */
    private var chooseGroupInfo: CompanyCourseGroupInfo? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_create_course_for_video
    }

    /**
     * Returning true is required for onGroupChangeEvent to receive GroupChangeEvent.
     */
    override fun isHaveEventBus(): Boolean {
        return true
    }


    override fun initView(view: View) {
        courseNameEt = view.findViewById(R.id.courseNameEt)
        addGroupBtn = view.findViewById(R.id.addGroupBtn)
        addGroupBtn.setOnClickListener(this)
        chooseGroupBtn = view.findViewById(R.id.chooseGroupBtn)
        chooseGroupBtn.setOnClickListener(this)
        videoRecyclerView = view.findViewById(R.id.videoRecyclerView)
        courseIntroText = view.findViewById(R.id.courseIntroText)
        videoRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)


        // maxMediaCount of 1 holds the form to a single video, which toCreateCourse reads as
        // medias[0].
        mAdapter = CompanyEditAlbumAdapter(
            maxMediaCount = 1,
            albumType = 1// 1视频 2图片
        )
        videoRecyclerView.adapter = mAdapter

        fetchPageInfo()
    }

    override fun toCreateCourse() {
        // Each failed check shows a toast and returns before showLoadingDialog, so no loading
        // dialog is left open.
        if (courseNameEt.text.isNullOrEmpty()) {
            ToastUtils.show("请输入课程标题")
            return
        }
        if (chooseGroupInfo == null) {
            ToastUtils.show("请选择分组")
            return
        }

        if (mAdapter.currentMediaCount == 0) {
            ToastUtils.show("请上传视频")
            return
        }

        if (courseIntroText.text.isNullOrEmpty()) {
            ToastUtils.show("填写课程介绍")
            return
        }
        // This dialog is hidden on upload failure, on save success or on save error, and stays up
        // across both requests.
        showLoadingDialog()

        // Relies on the currentMediaCount check above, with maxMediaCount 1 leaving only this
        // item.
        val mediaInfo = mAdapter.medias[0]
        // Upload success passes the video URL and cover URL straight into save.
        CommonKt.uploadVideo((activity as BaseActivity), mediaInfo.mediaPath, { video, cover ->
            save(video, cover)
        }, {
            hideLoadingDialog()
            ToastUtils.show("上传视频失败")
        })
    }

    private fun save(video: String, cover: String) {
        // Field text is read here, after the upload finishes, so edits made during the upload are
        // the ones sent. groupId is non-null because toCreateCourse checked chooseGroupInfo.
        OkGo.post<LzyResponse<Boolean>>(Constants.companyCreateCourse)
            .upJsonParam(
                mapOf(
                    "courseTitle" to courseNameEt.text.toString(),
                    "descr" to courseIntroText.text.toString(),
                    "fromId" to UserManager.userInfo().companyId,
                    "groupId" to chooseGroupInfo?.groupId,
                    "imageUrl" to cover,
                    "videoUrl" to video
                )
            )
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>() {
                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                    hideLoadingDialog()
                    // Tells other EventBus subscribers that courses changed before the activity
                    // closes.
                    EventBus.getDefault().post(CourseChangeEvent())
                    ToastUtils.show("保存成功")
                    // activity is null if the fragment is already detached, and then nothing is
                    // finished.
                    activity?.finish()
                }

                override fun onCallError(error: String?) {
                    hideLoadingDialog()
                    // Closes the dialog first, then falls back to the base error handling.
                    super.onCallError(error)
                }
            })
    }

    override fun fetchPageInfo() {
        loadGroupInfo()
    }

    private fun loadGroupInfo() {
        OkGo.get<LzyResponse<List<CompanyCourseGroupInfo>>>(Constants.companyCourseGroup)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<CompanyCourseGroupInfo>>>() {
                override fun onCallSuccess(response: LzyResponse<List<CompanyCourseGroupInfo>>) {
                    // A null data field clears the cache, and the choose button then reports no
                    // data. A failed request keeps the previous list.
                    mCompanyCourseGroupInfos = response.data
                }
            })
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.addGroupBtn) {
            // The new group is not selected automatically. Posting GroupChangeEvent makes
            // onGroupChangeEvent reload the list so the group can be chosen.
            CreateGroupDialog.showDialog(requireContext()) { groupName ->
                OkGo.post<LzyResponse<String>>(Constants.companyCreateGroup)
                    .upJsonParam(
                        mapOf(
                            "companyId" to UserManager.userInfo().companyId,
                            "groupTitle" to groupName
                        )
                    )
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = activity as? BaseActivity) {
                        override fun onCallSuccess(response: LzyResponse<String>) {
                            EventBus.getDefault().post(GroupChangeEvent())
                        }
                    })
            }
        } else if (v?.id == R.id.chooseGroupBtn) {
            // Local copy lets the null check smart-cast, and the lambda indexes the same list the
            // dialog showed even if a reload replaces the field meanwhile.
            val groups = mCompanyCourseGroupInfos
            if (groups.isNullOrEmpty()) {
                ToastUtils.show("暂无课程分组数据")
                return
            }
            val groupNameList = groups.map { it.groupTitle }
            // The index maps back to groups, so with groups [A, B] choosing the second name
            // selects B and shows its title on the button.
            ChooseGroupDialog.showDialog(requireContext(), groupNameList, -1) { index, text ->
                chooseGroupInfo = groups[index]
                chooseGroupBtn.text = text
            }
        }
    }

    /**
     * Delivered on the main thread, so the reload starts from the UI thread whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupChangeEvent(event: GroupChangeEvent) {
        loadGroupInfo()
    }
}
