/*
 * Shows the detail page for one image-and-text course and lets the user like, collect, share, edit
 * or delete it. setupArguments stores the course id, and initView uses that id to build the
 * request URLs. fetchPageInfo loads a CourseInfoDTO, and loadPage copies it into the views and
 * keeps it in courseDetailInfo. The like and collect handlers flip each button's activated state
 * and change its count text only after the server succeeds. A CourseChangeEvent reloads the page,
 * and a successful delete posts a CourseDeleteEvent and closes the screen.
 */
package com.gartelor.android.activity.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.gartelor.android.App
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.CompanyDetailActivity
import com.gartelor.android.activity.user.CreateTeacherCourseActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.CourseChangeEvent
import com.gartelor.android.entity.CourseDeleteEvent
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.rich.render.AreTextView
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.util.share.GoShare
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.gartelor.android.util.CommonKt.parseInt

/**
 * initView builds every request URL from courseId, so it expects setupArguments to have stored the
 * id before it runs.
 */
class ImageTextCourseDetailActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId() = R.layout.activity_image_text_course_detail

    /**
     * Stays empty when no "id" extra is passed, and every URL then ends with its bare endpoint.
     */
    private var courseId: String = ""

    private lateinit var areTextView: AreTextView

    private lateinit var courseTitleText: TextView
    private lateinit var courseIntroText: TextView
    private lateinit var userImage: ImageView
    private lateinit var userNameText: TextView
    private lateinit var homePageText: TextView
    /**
     * For likeBtn and collectBtn, isActivated holds the current liked or collected state and the
     * text holds the count, which the click handlers parse and change.
     */
    internal lateinit var likeBtn: TextView
    internal lateinit var collectBtn: TextView
    private lateinit var shareBtn: TextView

    private lateinit var modifyCourseBtn: View
    private lateinit var deleteCourseBtn: View

    /**
     * Stays null until the first detail load that returns data, so a tap on fromLayout before then
     * does nothing.
     */
    private var courseDetailInfo: CourseInfoDTO? = null

    /**
     * Holds the edit and delete buttons, which loadPage shows only to the teacher who owns the
     * course.
     */
    private lateinit var courseHandleLayout:View

    private lateinit var handleLayout:View

    override fun initView(savedInstanceState: Bundle?) {

        setActivityTitle("图文详情")
        modifyCourseBtn = findViewById(R.id.modifyCourseBtn)
        modifyCourseBtn.setOnClickListener(this)
        deleteCourseBtn = findViewById(R.id.deleteCourseBtn)
        deleteCourseBtn.setOnClickListener(this)

        courseHandleLayout = findViewById(R.id.courseHandleLayout)
        handleLayout = findViewById(R.id.handleLayout)
        courseTitleText = findViewById(R.id.courseTitleText)
        courseIntroText = findViewById(R.id.courseIntroText)
        userImage = findViewById(R.id.userImage)
        userNameText = findViewById(R.id.userNameText)
        homePageText = findViewById(R.id.homePageText)
        likeBtn = findViewById(R.id.likeBtn)
        likeBtn.setOnClickListener(this)
        collectBtn = findViewById(R.id.collectBtn)
        collectBtn.setOnClickListener(this)
        shareBtn = findViewById(R.id.shareBtn)
        shareBtn.setOnClickListener(this)
        areTextView = findViewById(R.id.areTextView)
        findViewById<View>(R.id.fromLayout).setOnClickListener(this)
        // The loading view covers the content until fetchPageInfo either fills the page or shows
        // the error view.
        showLoadingView(findViewById(R.id.contentLayout))
        fetchPageInfo()
        // Sends the view-count request and ignores its response, so the page does not depend on
        // it.
        OkGo.get<LzyResponse<Any>>(Constants.viewCount + courseId)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Any>>(false) {
                    override fun onCallSuccess(response: LzyResponse<Any>) {
                    }
                })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.likeBtn -> {
                // When toLogin returns true the click is dropped, so no request is sent.
                if (UserManager.toLogin(this)) return
                // Picks the like or unlike endpoint from the current activated state, and the
                // state changes only after the server succeeds.
                OkGo.get<LzyResponse<Boolean>>(String.format("%s%s", if (!likeBtn.isActivated) Constants.couseLike else Constants.couseUnLike, courseId)).
                        tag(this)
                        .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false, this) {
                            override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                likeBtn.isActivated = !likeBtn.isActivated
                                // Flips first, then adds 1 or subtracts 1 depending on the new
                                // state; for example, an inactive button showing "12" becomes
                                // active and shows "13".
                                likeBtn.text = "${likeBtn.text.toString().parseInt() + if (likeBtn.isActivated) 1 else -1}"
                            }
                        })
            }
            R.id.collectBtn -> {
                if (UserManager.toLogin(this)) return
                // Adding and removing both use the same collection endpoint and the same JSON body
                // (relationId plus type 1), sent as POST to add and DELETE to remove.
                if (!collectBtn.isActivated) {
                    OkGo.post<LzyResponse<Boolean>>(Constants.collection)
                            .upJsonParam(mapOf("relationId" to courseId, "type" to 1))
                            .tag(this)
                            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false, this) {
                                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                    collectBtn.isActivated = true
                                    // isActivated was just set to true, so this always adds one;
                                    // for example, "4" becomes "5".
                                    collectBtn.text =
                                            "${
                                                collectBtn.text.toString().parseInt() +
                                                        if (collectBtn.isActivated) 1 else -1
                                            }"
                                }
                            })
                } else {
                    OkGo.delete<LzyResponse<Boolean>>(Constants.collection)
                            .upJsonParam(mapOf("relationId" to courseId, "type" to 1))
                            .tag(this)
                            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false, this) {
                                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                    collectBtn.isActivated = false
                                    // isActivated was just set to false, so this always subtracts
                                    // one.
                                    collectBtn.text =
                                            "${
                                                collectBtn.text.toString().parseInt() +
                                                        if (collectBtn.isActivated) 1 else -1
                                            }"
                                }
                            })
                }
            }
            R.id.shareBtn -> {
                // The file-provider authority is the app package name plus ".album.fileprovider".
                GoShare.FShareBuilder(this, App.getContext().packageName + ".album.fileprovider")
                        .setTopTitle("课程分享")
                        .setShareContent("https://baidu.com")
                        .setShareSubject(resources.getString(R.string.app_name))
                        .build()
                        .shareByCustom {
                            // The share-count request sits inside the shareByCustom callback, so
                            // it runs from there and not on the click itself.
                            OkGo.get<LzyResponse<Boolean>>(String.format("%s%s", Constants.courseShareCount, courseId))
                                    .tag(this)
                                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                        }
                                    })
                        }
            }
            R.id.fromLayout -> {
                courseDetailInfo?.let {
                    // A null courseFrom counts as 1, which has no branch, so nothing opens. A
                    // value of 2 opens the company page and 3 opens the teacher page, both with
                    // fromId.
                    when(it.courseFrom ?:1){
                        2->{
                            CompanyDetailActivity.start(this, it.fromId)
                        }
                        3->{
                            TeacherHomePageActivity.start(this, it.fromId)
                        }
                    }
                }
            }
            R.id.modifyCourseBtn -> {
                // Opens the editor with mode 1 for this course, and onCourseChangeEvent reloads
                // the page when a CourseChangeEvent arrives.
                CreateTeacherCourseActivity.start(this, 1, courseId)
            }
            R.id.deleteCourseBtn -> {
                ConfirmDialog.Builder(this)
                        .title("删除警告")
                        .content("您确定要删除您的课程吗？\n操作无法恢复，请三思而后行！")
                        .cancleText("我再想想")
                        .okText("确定删除")
                        .okClick {
                            // The delete request is sent only after the user confirms in the
                            // dialog.
                            OkGo.delete<LzyResponse<Boolean>>(Constants.teacherCourseDelete + courseId)
                                    .tag(this)
                                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false,this) {
                                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                            ToastUtils.show("删除课程成功")
                                            //发送广播，通知更新
                                            EventBus.getDefault().post(CourseDeleteEvent())

                                            finish();
                                        }
                                    })
                        }
                        .build()
                        .show()
            }
        }
    }

    /**
     * Called by initView and by onCourseChangeEvent. When the response has no data, the loading
     * view is hidden but the views keep whatever they showed before.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<CourseInfoDTO>>(Constants.courseDetail + courseId)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<CourseInfoDTO>>(false) {
                    override fun onCallSuccess(response: LzyResponse<CourseInfoDTO>) {
                        hideLoadingView()
                        if (response.data != null) {
                            loadPage(response.data)
                        }
                    }

                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        // Calls super first, then replaces the content with the error view that
                        // carries the message.
                        showErrorView(error)
                    }
                })
    }

    /**
     * Visibility follows courseFrom. A value of 1 hides the home-page link, 2 hides the like,
     * collect and share row, and 3 shows edit and delete only when fromId equals the logged-in
     * user's id.
     */
    private fun loadPage(data: CourseInfoDTO) {
        courseDetailInfo = data
        areTextView.fromHtml(data.classContent)
        courseTitleText.text = data.courseTitle
        courseIntroText.text = data.courseSubTitle

        Glide.with(userImage)
                .load(data.fromAvatar)
                .into(userImage)

        userNameText.text = data.fromName
        // The server's count strings go straight into the button text, and the click handlers
        // later parse that text to change it.
        likeBtn.text = data.likeCount
        likeBtn.isActivated = data.isLike
        collectBtn.text = data.collectionCount
        collectBtn.isActivated = data.isCollection
        homePageText.visibility =
                if (data.courseFrom == 1) View.GONE else View.VISIBLE

        handleLayout.visibility =
                if (data.courseFrom == 2) View.GONE else View.VISIBLE


        if (data.courseFrom == 3 && data.fromId == UserManager.userId()) {
            courseHandleLayout.visibility = View.VISIBLE
        } else {
            courseHandleLayout.visibility = View.GONE
        }

    }

    override fun setupArguments(args: Bundle?) {
        // Reads the "id" key that start() writes, and falls back to an empty id.
        courseId = args?.getString("id") ?: ""
    }

    override fun isHaveEventBus() = true

    /**
     * Runs on the main thread, so fetchPageInfo and the view updates that follow happen there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCourseChangeEvent(event: CourseChangeEvent) {
        fetchPageInfo()
    }

    companion object {
        /**
         * Passes the course id as the "id" extra, which setupArguments reads when the screen
         * starts.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, ImageTextCourseDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

}
