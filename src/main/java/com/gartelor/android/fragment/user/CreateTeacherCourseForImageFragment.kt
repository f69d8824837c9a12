/*
 * Creates a new image-and-text course or edits an existing one, depending on whether a course id
 * came in through the arguments. With an id, fetchPageInfo loads the course and loadPageInfo fills
 * the title fields, cover grid and rich editor. The OK button runs save, which validates the form,
 * uploads a local cover if needed and passes its URL to editCourse. editCourse then POSTs a new
 * course or PUTs the edit, posts a CourseChangeEvent and finishes the host activity. Images
 * inserted into the rich editor are uploaded first and inserted only by their returned URL.
 */
package com.gartelor.android.fragment.user

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.NestedScrollView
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
import com.gartelor.android.rich.AREditor
import com.gartelor.android.rich.spans.AreImageSpan
import com.gartelor.android.rich.strategies.ImageStrategy
import com.gartelor.android.rich.styles.ARE_Image
import com.gartelor.android.rich.styles.toolitems.styles.ARE_Style_Image
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.upJsonParam
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.EventBus

/**
 * 创建教师图文课程
 */
class CreateTeacherCourseForImageFragment : BaseLazyLoadFragment() {
    /**
     * Holds "" when no arguments were given, so an empty value means create mode and a non-empty
     * one means edit mode.
     */
    private var courseId: String? = null

    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var courseNameEt: EditText
    private lateinit var courseSubNameEt: EditText
    private lateinit var richEdit: AREditor
    private lateinit var videoCoverRecyclerView: RecyclerView
    private lateinit var coverAdapter: CompanyEditAlbumAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_create_teacher_course_for_image
    }

    override fun setupArguments(args: Bundle?) {
        courseId = args?.getString("id") ?: ""
    }

    override fun initView(view: View) {
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
        richEdit = view.findViewById(R.id.rich_edit)
        richEdit.imageStrategy = object : ImageStrategy() {
            override fun uploadAndInsertImage(uri: Uri?, areStyleImage: ARE_Style_Image?) {

            }

            // Uploads the picked image's local path and inserts the returned URL as an image span.
            // As a result, the editor HTML refers only to uploaded images, never to local files.
            // If the uri or its path is null, nothing is uploaded or inserted.
            override fun uploadAndInsertImage(uri: Uri?, areStyleImage: ARE_Image?) {
                uri?.path?.let {
                    showLoadingDialog()
                    // The host activity must be a BaseActivity, or this cast throws a
                    // ClassCastException.
                    CommonKt.uploadFile(activity as BaseActivity, it) { url ->
                        hideLoadingDialog()
                        if (url.isNullOrEmpty()) {
                            ToastUtils.show("上传失败")
                            return@uploadFile
                        }

                        areStyleImage?.insertImage(url, AreImageSpan.ImageType.URL)
                    }
                }
            }
        }
        richEdit.bindScrollView(nestedScrollView)
        courseNameEt = view.findViewById(R.id.courseNameEt)
        courseSubNameEt = view.findViewById(R.id.courseSubNameEt)
        videoCoverRecyclerView = view.findViewById(R.id.videoCoverRecyclerView)
        coverAdapter = CompanyEditAlbumAdapter(ArrayList(), 1, 0)
        // The cover grid shows three items per row.
        videoCoverRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        videoCoverRecyclerView.adapter = coverAdapter

        // The listener is set before fetchPageInfo runs, so a tap can reach save while the
        // existing course is still loading.
        view.findViewById<View>(R.id.okBtn).setOnClickListener {
            save()
        }

        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // In create mode there is nothing to load, so no request is made.
        if (courseId.isNullOrEmpty()) {
            return
        }

        // The detail URL is the courseDetail constant with the course id appended, for example the
        // constant followed by "42" for id "42".
        OkGo.get<LzyResponse<CourseInfoDTO>>(Constants.courseDetail + courseId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<CourseInfoDTO>>(false) {
                override fun onCallSuccess(response: LzyResponse<CourseInfoDTO>) {
                    hideLoadingView()
                    // A successful response without data leaves the form empty.
                    val data = response.data ?: return
                    loadPageInfo(data)
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                }
            })
    }

    private fun loadPageInfo(info: CourseInfoDTO) {
        courseNameEt.setText(info.courseTitle)
        courseSubNameEt.setText(info.courseSubTitle)
        // The existing cover is put into the adapter, so an unchanged cover reaches save as the
        // adapter's first media item.
        info.imageUrl ?.let {
            coverAdapter.addMedia(listOf(MediaInfo(it, true, true)))
        }
        info.classContent ?.let {
            // The stored HTML content is parsed back into the editor, and getHtml serializes it
            // again on save.
            richEdit.fromHtml(it)
        }
    }

    private fun save() {
        // The checks run in order and stop at the first failure, so only one toast is shown per
        // tap.
        if (courseNameEt.text.isNullOrEmpty()) {
            ToastUtils.show("请输入课程标题")
            return
        }
        if (courseSubNameEt.text.isNullOrEmpty()) {
            ToastUtils.show("请输入课程副标题")
            return
        }
        // This check also ensures that index 0 exists for the cover lookups below.
        if (coverAdapter.currentMediaCount == 0) {
            ToastUtils.show("请上传封面")
            return
        }
        // The editor's text is checked, not its HTML.
        if (richEdit.getARE().text.isNullOrEmpty()) {
            ToastUtils.show("请填写内容")
            return
        }
        // A remote cover is reused as it is. A local one is uploaded first, and only a non-empty
        // returned URL moves on to editCourse.
        if (coverAdapter.getMediaDatas()[0].isRemote) {
            editCourse(coverAdapter.getMediaDatas()[0].mediaPath!!)
        } else {
            CommonKt.uploadFile(activity as BaseActivity, coverAdapter.getMediaDatas()[0].mediaPath!!) {
                if (it.isNullOrEmpty()) {
                    ToastUtils.show("上传失败")
                    return@uploadFile
                }

                editCourse(it)
            }
        }
    }

    private fun editCourse(coverUrl: String) {
        // The branch depends only on courseId: null or "" takes the create request, and anything
        // else takes the edit request.
        if (courseId.isNullOrEmpty()) {
            OkGo.post<LzyResponse<Boolean>>(Constants.teacherCourseCreate)
                .upJsonParam(mapOf(
                    "courseType" to 2,
                    "courseTitle" to courseNameEt.text.toString(),
                    "courseSubTitle" to courseSubNameEt.text.toString(),
                    "classContent" to richEdit.getHtml(),
                    "imageUrl" to coverUrl
                ))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity as? BaseActivity) {
                    // Other screens are notified through EventBus before this screen closes.
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        EventBus.getDefault().post(CourseChangeEvent())
                        ToastUtils.show("创建课程成功")
                        activity?.finish()
                    }
                })
        } else {
            // The edit request sends the same fields as the create request, plus courseId to
            // identify the course.
            OkGo.put<LzyResponse<Boolean>>(Constants.teacherCourseEdit)
                .upJsonParam(mapOf(
                    "courseType" to 2,
                    "courseTitle" to courseNameEt.text.toString(),
                    "courseSubTitle" to courseSubNameEt.text.toString(),
                    "classContent" to richEdit.getHtml(),
                    "imageUrl" to coverUrl,
                    "courseId" to courseId
                ))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity as? BaseActivity) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        EventBus.getDefault().post(CourseChangeEvent())
                        ToastUtils.show("修改课程成功")
                        activity?.finish()
                    }
                })
        }
    }

    companion object {
        /**
         * Arguments are set only for a non-empty id. Without them, setupArguments stores "" and
         * the fragment opens in create mode.
         */
        fun newInstance(courseId: String? = null): CreateTeacherCourseForImageFragment {
            val f = CreateTeacherCourseForImageFragment()
            if (!courseId.isNullOrEmpty()) {
                val args = Bundle()
                args.putString("id", courseId)
                f.arguments = args
            }
            return f
        }
    }
}
