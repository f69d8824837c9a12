/*
 * Builds and submits a form for creating or editing a video course: a title, a subtitle, one video
 * and one cover image. When setupArguments yields a course id, fetchPageInfo loads the existing
 * course and loadPageInfo fills the fields and both media adapters. Pressing the OK button runs
 * save, which validates the form and uploads any media that are not yet remote. It then calls
 * editCourse, which creates or updates the course depending on courseId. On success it posts a
 * CourseChangeEvent and closes the host activity.
 */
package com.gartelor.android.fragment.user

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.CompanyEditAlbumAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.entity.CourseChangeEvent
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.MediaInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.upJsonParam
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.EventBus

/**
 * 创建或修改视频课程
 */
class CreateTeacherCourseForVideoFragment : BaseLazyLoadFragment() {

    companion object {
        /**
         * Arguments are attached only for a non-null, non-empty id, so a fragment built without
         * one opens in create mode.
         */
        fun newInstance(courseId: String? = null): CreateTeacherCourseForVideoFragment {
            val fragment = CreateTeacherCourseForVideoFragment()
            if (!courseId.isNullOrEmpty()) {
                val bundle = Bundle()
                bundle.putString("id", courseId)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    /**
     * An empty or null value means create mode, and both fetchPageInfo and editCourse branch on
     * this.
     */
    private var courseId: String? = null

    private lateinit var courseNameEt: EditText
    private lateinit var videoRecyclerView: RecyclerView
    private lateinit var courseSubNameEt: EditText
    private lateinit var videoCoverRecyclerView: RecyclerView

    private lateinit var videoAdapter: CompanyEditAlbumAdapter
    private lateinit var coverAdapter: CompanyEditAlbumAdapter

    override fun initView(view: View) {
        courseNameEt = view.findViewById(R.id.courseNameEt)
        videoRecyclerView = view.findViewById(R.id.videoRecyclerView)
        courseSubNameEt = view.findViewById(R.id.courseSubNameEt)
        videoCoverRecyclerView = view.findViewById(R.id.videoCoverRecyclerView)

        // Both adapters are capped at one item, so save reads only element 0 of each adapter's
        // media list.
        videoAdapter = CompanyEditAlbumAdapter(maxMediaCount = 1, albumType = 1)
        videoRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        videoRecyclerView.adapter = videoAdapter
        coverAdapter = CompanyEditAlbumAdapter(maxMediaCount = 1, albumType = 0)
        videoCoverRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        videoCoverRecyclerView.adapter = coverAdapter

        view.findViewById<View>(R.id.okBtn).setOnClickListener { save() }

        // Runs after the adapters exist, because loadPageInfo adds media to them.
        fetchPageInfo()
    }

    override fun fetchPageInfo() {

        // In create mode there is nothing to load, so the form starts blank and no request is
        // sent.
        if (TextUtils.isEmpty(courseId)) {
            return
        }

        OkGo.get<LzyResponse<CourseInfoDTO>>(Constants.courseDetail + courseId)
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<CourseInfoDTO>>() {
                override fun onCallSuccess(response: LzyResponse<CourseInfoDTO>) {
                    hideLoadingView()
                    // A success response with null data leaves the form empty.
                    response.data?.let {
                        loadPageInfo(it)
                    }
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                }
            })
    }

    /**
     * Existing media are added as remote items (isRemote true), so save does not upload them again
     * unless the user replaces them.
     */
    private fun loadPageInfo(info: CourseInfoDTO) {
        courseNameEt.setText(info.courseTitle)

        courseSubNameEt.setText(info.courseSubTitle)

        info.imageUrl?.let {
            coverAdapter.addMedia(listOf(MediaInfo(it, true, true)))
        }

        info.videoUrl?.let {
            videoAdapter.addMedia(listOf(MediaInfo(it, false, true)))
        }
    }

    /**
     * Checks run in a fixed order (title, subtitle, video, cover), and only the first failure is
     * shown as a toast.
     */
    private fun save() {
        if (courseNameEt.text.isNullOrEmpty()) {
            ToastUtils.show("请输入课程标题")
            return
        }
        if (courseSubNameEt.text.isNullOrEmpty()) {
            ToastUtils.show("请输入课程副标题")
            return
        }

        // The checks that both counts are non-zero are what the index-0 reads below rely on.
        if (videoAdapter.currentMediaCount == 0) {
            ToastUtils.show("请上传视频")
            return
        }

        if (coverAdapter.currentMediaCount == 0) {
            ToastUtils.show("请上传封面")
            return
        }

        // Collects only local paths. For example, a newly picked video with a cover still loaded
        // from the server gives one entry, the video path.
        val wantUploadFiles = arrayListOf<String>()

        if (!videoAdapter.getMediaDatas()[0].isRemote) {
            wantUploadFiles.add(videoAdapter.getMediaDatas()[0].mediaPath)
        }
        if (!coverAdapter.getMediaDatas()[0].isRemote) {
            wantUploadFiles.add(coverAdapter.getMediaDatas()[0].mediaPath)
        }

        // Both items are already remote, so their paths are sent as URLs without any upload.
        if (wantUploadFiles.isEmpty()) {
            val videoUrl = videoAdapter.getMediaDatas()[0].mediaPath
            val coverUrl = coverAdapter.getMediaDatas()[0].mediaPath
            editCourse(videoUrl, coverUrl)
        } else {
            // Exactly one item is local, so the isRemote flag on the video decides which path is
            // uploaded, which error toast is shown, and which argument of editCourse receives the
            // returned remote path.
            if (wantUploadFiles.size == 1) {
                CommonKt.uploadFile((activity as BaseActivity), if (!videoAdapter.getMediaDatas()[0].isRemote) {
                    videoAdapter.getMediaDatas()[0].mediaPath
                } else {
                    coverAdapter.getMediaDatas()[0].mediaPath
                }) { remotePath ->
                    if (remotePath.isNullOrEmpty()) {
                        ToastUtils.show(if (!videoAdapter.getMediaDatas()[0].isRemote) {
                            "上传视频失败"
                        } else {
                            "上传封面失败"
                        })
                        return@uploadFile
                    }
                    // If the uploaded item was the video, the cover keeps its existing URL, and
                    // the reverse holds when the cover was uploaded.
                    if (!videoAdapter.getMediaDatas()[0].isRemote) {
                        editCourse(
                            remotePath,
                            coverAdapter.getMediaDatas()[0].mediaPath
                        )
                    } else {
                        editCourse(
                            videoAdapter.getMediaDatas()[0].mediaPath,
                            remotePath
                        )
                    }
                }
            } else {
                // Both paths are uploaded in the order video then cover, so remotePaths[0] is the
                // video URL and remotePaths[1] is the cover URL.
                CommonKt.uploadFile((activity as BaseActivity), listOf<String>(
                    videoAdapter.getMediaDatas()[0].mediaPath,
                    coverAdapter.getMediaDatas()[0].mediaPath
                )) { remotePaths ->
                    if (remotePaths == null || remotePaths.size < 2) {
                        // A null result or fewer than two returned paths aborts the save without
                        // sending the course.
                        ToastUtils.show("上传失败")
                        return@uploadFile
                    }
                    editCourse(remotePaths[0], remotePaths[1])
                }
            }
        }
    }

    /**
     * Sends a POST to the create endpoint when courseId is empty, otherwise a PUT to the edit
     * endpoint. courseType is fixed at 1, and both bodies carry the same fields.
     */
    private fun editCourse(videoUrl: String, coverUrl: String) {
        if (TextUtils.isEmpty(courseId)) {
            OkGo.post<LzyResponse<Boolean>>(Constants.teacherCourseCreate).upJsonParam(mapOf(
                "courseType" to 1,
                "courseTitle" to courseNameEt.text.toString(),
                "courseSubTitle" to courseSubNameEt.text.toString(),
                "videoUrl" to videoUrl,
                "imageUrl" to coverUrl
            ))
                .tag(this@CreateTeacherCourseForVideoFragment)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity as? BaseActivity) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        // The event is posted before the activity finishes, so subscribers are
                        // told about the change before this screen closes.
                        EventBus.getDefault().post(CourseChangeEvent())
                        ToastUtils.show("创建课程成功")
                        this@CreateTeacherCourseForVideoFragment.activity?.finish()
                    }
                })
        } else {
            // Unlike the create body, the edit body also includes courseId to identify the course
            // being changed.
            OkGo.put<LzyResponse<Boolean>>(Constants.teacherCourseEdit).upJsonParam(mapOf(
                "courseType" to 1,
                "courseTitle" to courseNameEt.text.toString(),
                "courseSubTitle" to courseSubNameEt.text.toString(),
                "videoUrl" to videoUrl,
                "imageUrl" to coverUrl,
                "courseId" to courseId
            ))
                .tag(this@CreateTeacherCourseForVideoFragment)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity as? BaseActivity) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        EventBus.getDefault().post(CourseChangeEvent())
                        ToastUtils.show("修改课程成功")
                        this@CreateTeacherCourseForVideoFragment.activity?.finish()
                    }
                })
        }
    }

    /**
     * A missing bundle or missing "id" key becomes an empty string, which TextUtils.isEmpty treats
     * as create mode.
     */
    override fun setupArguments(args: Bundle?) {
        courseId = args?.getString("id") ?: ""
    }

    override fun getLayoutId() = R.layout.fragment_create_teacher_course_for_video
}
