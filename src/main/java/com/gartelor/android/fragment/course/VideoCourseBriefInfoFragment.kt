/*
 * Shows a video course's brief info (title, intro, author avatar and name, like and collect
 * counts) and handles taps on like, collect, share and the author area. The base class supplies
 * courseId and courseDetailInfo and calls loadPageInfo with a CourseInfoDTO. That method fills the
 * views and seeds the activated state and counts of the like and collect buttons. onClick then
 * sends OkGo requests tagged with the fragment and changes those buttons only in the success
 * callbacks. The new count is computed from the number currently shown in the button text.
 */
package com.gartelor.android.fragment.course

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.gartelor.android.App
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.course.TeacherHomePageActivity
import com.gartelor.android.activity.main.CompanyDetailActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt.parseInt
import com.gartelor.android.util.share.GoShare
import com.gartelor.android.util.upJsonParam
import com.lzy.okgo.OkGo

class VideoCourseBriefInfoFragment : BaseCourseDetailFragment(), View.OnClickListener {

    private lateinit var handleLayout: View
    private lateinit var courseTitleText: TextView
    private lateinit var userImage: ImageView
    private lateinit var userNameText: TextView
    private lateinit var homePageText: TextView
    private lateinit var courseIntro: TextView
    lateinit var likeBtn: TextView
    lateinit var collectBtn: TextView
    private lateinit var shareBtn: TextView

    companion object {
        /**
         * Puts the course id into the arguments under the key "id" and turns on lazy inflation
         * through setInflateLazy before returning the fragment.
         */
        fun newInstance(courseId: String): VideoCourseBriefInfoFragment {
            val fragment = VideoCourseBriefInfoFragment()
            fragment.arguments = Bundle().apply {
                putString("id", courseId)
            }
            fragment.setInflateLazy(true)
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_video_course_brief_info

    /**
     * Binds every lateinit view field and registers this fragment as the click listener for like,
     * collect, share and fromLayout.
     */
    override fun initView(view: View) {
        handleLayout = view.findViewById(R.id.handleLayout)
        courseTitleText = view.findViewById(R.id.courseTitleText)
        userImage = view.findViewById(R.id.userImage)
        userNameText = view.findViewById(R.id.userNameText)
        homePageText = view.findViewById(R.id.homePageText)
        courseIntro = view.findViewById(R.id.courseIntro)
        likeBtn = view.findViewById<TextView>(R.id.likeBtn).also {
            it.setOnClickListener(this)
        }
        collectBtn = view.findViewById<TextView>(R.id.collectBtn).also {
            it.setOnClickListener(this)
        }
        shareBtn = view.findViewById<TextView>(R.id.shareBtn).also {
            it.setOnClickListener(this)
        }
        view.findViewById<View>(R.id.fromLayout).setOnClickListener(this)
        // Called only after every lateinit field is assigned, so anything the base class triggers
        // from here that reads those fields finds them set.
        super.initView(view)
    }

    /**
     * The server supplies the like and collect counts as text, and onClick later parses and
     * increments that same text, so the button text serves as the running counter.
     */
    override fun loadPageInfo(data: CourseInfoDTO) {
        courseTitleText.text = data.courseTitle
        courseIntro.text = data.courseSubTitle
        Glide.with(userImage).load(data.fromAvatar).into(userImage)
        userNameText.text = data.fromName
        likeBtn.text = data.likeCount
        likeBtn.isActivated = data.isLike
        collectBtn.text = data.collectionCount
        collectBtn.isActivated = data.isCollection
        // For example, courseFrom 1 hides homePageText, courseFrom 2 hides handleLayout, and
        // courseFrom 3 leaves both visible.
        homePageText.visibility = if (data.courseFrom == 1) View.GONE else View.VISIBLE
        handleLayout.visibility = if (data.courseFrom == 2) View.GONE else View.VISIBLE
    }

    /**
     * A null view or an unlisted id matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.likeBtn -> {
                // When UserManager.toLogin returns true, the tap is dropped without sending any
                // request.
                if (UserManager.toLogin(requireContext())) return
                // The endpoint is chosen from the current activated state and the course id is
                // appended, so an activated button sends the unlike URL and an inactive one sends
                // the like URL.
                val url = String.format(
                    "%s%s",
                    if (likeBtn.isActivated) {
                        Constants.couseUnLike
                    } else {
                        Constants.couseLike
                    }, courseId
                )
                OkGo.get<LzyResponse<Boolean>>(url)
                        .tag(this)
                        .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity as? BaseActivity) {
                            override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                // The state is flipped only after the server succeeds, so a failed
                                // request leaves both the state and the count unchanged.
                                likeBtn.isActivated = !likeBtn.isActivated
                                // For example, with "12" shown and the button inactive, a
                                // successful like activates it and shows "13", while a successful
                                // unlike from "13" shows "12".
                                val count = likeBtn.text.toString().parseInt()
                                val targetCount = if (likeBtn.isActivated) {
                                    count + 1
                                } else {
                                    count - 1
                                }
                                likeBtn.text = targetCount.toString()
                            }
                        })
            }
            R.id.collectBtn -> {
                if (UserManager.toLogin(requireContext())) return
                // The button's activated state decides the method: POST adds the collection and
                // DELETE removes it, and both send the same JSON body of relationId and type.
                if (!collectBtn.isActivated) {
                    OkGo.post<LzyResponse<Boolean>>(Constants.collection)
                            .upJsonParam(mapOf("relationId" to courseId, "type" to 1))
                            .tag(this)
                            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity as? BaseActivity) {
                                // Marks the course as collected, so the count always goes up by
                                // one, for example from "7" to "8".
                                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                    collectBtn.isActivated = true
                                    val count = collectBtn.text.toString().parseInt()
                                    val targetCount = if (collectBtn.isActivated) {
                                        count + 1
                                    } else {
                                        count - 1
                                    }
                                    collectBtn.text = targetCount.toString()
                                }
                            })
                } else {
                    // The DELETE request sends the same body as the POST, so the server can
                    // identify which collection entry to remove.
                    OkGo.delete<LzyResponse<Boolean>>(Constants.collection)
                            .upJsonParam(mapOf("relationId" to courseId, "type" to 1))
                            .tag(this)
                            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity as? BaseActivity) {
                                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                    // Marks the course as not collected, so the count always goes
                                    // down by one, for example from "8" to "7".
                                    collectBtn.isActivated = false
                                    val count = collectBtn.text.toString().parseInt()
                                    val targetCount = if (collectBtn.isActivated) {
                                        count + 1
                                    } else {
                                        count - 1
                                    }
                                    collectBtn.text = targetCount.toString()
                                }
                            })
                }
            }
            R.id.shareBtn -> {
                // Builds the share sheet using the app's ".album.fileprovider" authority, which is
                // derived from the package name.
                GoShare.FShareBuilder(
                    activity,
                    App.getContext().packageName + ".album.fileprovider"
                )
                        .setTopTitle("课程分享")
                        .setShareContent("https://baidu.com")
                        .setShareSubject(resources.getString(R.string.app_name))
                        .build()
                        .shareByCustom {
                            // Runs only when the custom share path is taken and reports the share
                            // for this course. The displayed counts do not change here.
                            val url = String.format(
                                "%s%s",
                                Constants.courseShareCount,
                                courseId
                            )
                            OkGo.get<LzyResponse<Boolean>>(url)
                                    .tag(this)
                                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                                        // The response is ignored on success, so the share does
                                        // not depend on this request.
                                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                        }
                                    })
                        }
            }
            // Does nothing until the base class has set courseDetailInfo.
            R.id.fromLayout -> {
                courseDetailInfo?.let {
                    // A courseFrom of 2 opens the company detail screen and 3 opens the teacher
                    // home page, both using fromId. Any other value, including 1, is ignored.
                    when (it.courseFrom) {
                        2 -> {
                            CompanyDetailActivity.start(requireContext(), it.fromId)
                        }
                        3 -> {
                            TeacherHomePageActivity.start(requireContext(), it.fromId)
                        }
                        else -> {

                        }
                    }
                }
            }
        }
    }
}
