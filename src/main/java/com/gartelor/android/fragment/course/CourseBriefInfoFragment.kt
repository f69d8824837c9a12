/*
 * Shows a course's summary panel (title, intro, author avatar and name, like and collect counts)
 * and two tag lists of related positions and certificates fetched by course id. newInstance puts
 * the id in the arguments; initView binds the views and both adapters, then calls super.initView
 * and fetchPageInfo. loadPageInfo fills the panel from a CourseInfoDTO, and onClick handles like,
 * collect, share and source taps with requests tagged with this fragment. Like and collect state
 * lives only in each button's isActivated flag and displayed count, which change only after a
 * successful response.
 */
package com.gartelor.android.fragment.course

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gartelor.android.App
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.course.TeacherHomePageActivity
import com.gartelor.android.activity.main.CompanyDetailActivity
import com.gartelor.android.activity.main.PositionDetailActivity
import com.gartelor.android.adapter.main.CourseTagAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.entity.TagInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.share.GoShare
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.ReadMoreTextView
import com.gartelor.android.view.getQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.lzy.okgo.OkGo
import com.gartelor.android.util.CommonKt.parseInt

class CourseBriefInfoFragment : BaseCourseDetailFragment(), View.OnClickListener {

    companion object {
        /**
         * Stores the course id under the argument key "id" and enables lazy inflation before the
         * fragment is attached.
         */
        fun newInstance(courseId: String): CourseBriefInfoFragment {
            return CourseBriefInfoFragment().apply {
                arguments = Bundle().apply {
                    putString("id", courseId)
                }
                setInflateLazy(true)
            }
        }
    }

    private lateinit var handleLayout: View
    private lateinit var courseTitleText: TextView
    private lateinit var userImage: ImageView
    private lateinit var userNameText: TextView
    private lateinit var homePageText: TextView
    private lateinit var courseIntro: ReadMoreTextView
    /**
     * These two are public, unlike the other views, so code outside this class can read or set
     * them; onClick treats isActivated as the current liked or collected state.
     */
    lateinit var likeBtn: TextView
    lateinit var collectBtn: TextView
    private lateinit var shareBtn: TextView
    private lateinit var relevantPostsRecyclerView: RecyclerView
    private lateinit var relevantCertificatesRecyclerView: RecyclerView

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_brief_info
    }

    override fun initView(view: View) {
        handleLayout = view.findViewById(R.id.handleLayout)
        courseTitleText = view.findViewById(R.id.courseTitleText)
        userImage = view.findViewById(R.id.userImage)
        userNameText = view.findViewById(R.id.userNameText)
        homePageText = view.findViewById(R.id.homePageText)
        courseIntro = view.findViewById(R.id.courseIntro)
        likeBtn = view.findViewById(R.id.likeBtn)
        likeBtn.setOnClickListener(this)
        collectBtn = view.findViewById(R.id.collectBtn)
        collectBtn.setOnClickListener(this)
        shareBtn = view.findViewById(R.id.shareBtn)
        shareBtn.setOnClickListener(this)
        view.findViewById<View>(R.id.fromLayout).setOnClickListener(this)
        relevantPostsRecyclerView = view.findViewById(R.id.relevantPostsRecyclerView)
        relevantCertificatesRecyclerView = view.findViewById(R.id.relevantCertificatesRecyclerView)

        // Each position tag carries its PositionInfoDTO as the tag object (set in fetchPageInfo),
        // so a click can open that position; the safe cast skips any item whose tag is not a
        // PositionInfoDTO.
        relevantPostsRecyclerView.apply {
            layoutManager = FlexboxLayoutManager(context)
            adapter = CourseTagAdapter().also {
                it.setOnItemClickListener { _, _, position ->
                    val data = it.getItem(position)?.tag
                    (data as? PositionInfoDTO)?.let { positionInfo ->
                        PositionDetailActivity.start(requireContext(), positionInfo.id)
                    }
                }
            }
        }

        // Certificate tags get no click listener, so tapping one does nothing.
        relevantCertificatesRecyclerView.apply {
            layoutManager = FlexboxLayoutManager(context)
            adapter = CourseTagAdapter()
        }
        super.initView(view)
        // Runs after both adapters are assigned, so the getQuickAdapter calls in the response
        // handlers have an adapter to fill.
        fetchPageInfo()
    }

    /**
     * Calls the base version first, then sends two independent GET requests whose URLs are the
     * endpoint constant with the course id appended directly, with no separator added.
     */
    override fun fetchPageInfo() {
        super.fetchPageInfo()
        OkGo.get<LzyResponse<List<TagInfo>>>(String.format("%s%s", Constants.courseCertificates, courseId)).tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<TagInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<TagInfo>>) {
                    // Each certificate's content is rebuilt into a new TagInfo with a fixed suffix
                    // after a middle dot, and the mapped list replaces the adapter's data.
                    relevantCertificatesRecyclerView.getQuickAdapter<TagInfo>()
                        ?.setNewData(response.data.map {
                            TagInfo(String.format("%s\u00b7\u53bb\u8003\u8bc1", it.content))
                        })

                }

            })
        OkGo.get<LzyResponse<PageInfo<PositionInfoDTO>>>(String.format("%s%s", Constants.coursePositions, courseId)).tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<PositionInfoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<PositionInfoDTO>>) {
                    // The position list is wrapped as TagInfo(name, dto) so the click listener can
                    // cast the dto back; when data or its list is null, null is passed to
                    // setNewData.
                    relevantPostsRecyclerView.getQuickAdapter<TagInfo>()
                        ?.setNewData(response.data?.list?.map {
                            TagInfo(it.positionName, it)
                        })

                }

            })
    }

    /**
     * The counts are shown as raw text and later parsed back by onClick. courseFrom 1 hides
     * homePageText, 2 hides handleLayout, and any other value, such as 3, shows both.
     */
    override fun loadPageInfo(data: CourseInfoDTO) {
        courseTitleText.text = data.courseTitle
        courseIntro.text = data.descr
        Glide.with(userImage).load(data.fromAvatar).into(userImage)
        userNameText.text = data.fromName
        likeBtn.text = data.likeCount
        likeBtn.isActivated = data.isLike
        collectBtn.text = data.collectionCount
        collectBtn.isActivated = data.isCollection
        homePageText.visibility = if (data.courseFrom == 1) View.GONE else View.VISIBLE
        handleLayout.visibility = if (data.courseFrom == 2) View.GONE else View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.likeBtn -> {
                // When UserManager.toLogin returns true the click ends here and no request is
                // sent.
                if (UserManager.toLogin(requireContext())) return
                // The endpoint follows the current state: an inactive button sends the like
                // request, an active one sends the unlike request.
                OkGo.get<LzyResponse<Boolean>>(
                    String.format(
                        "%s%s",
                        if (!likeBtn.isActivated) Constants.couseLike else Constants.couseUnLike,
                        courseId
                    )
                ).tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity as? BaseActivity) {
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            // The flag is flipped first, so the count moves in the new direction:
                            // "12" becoming active shows "13", and "13" becoming inactive shows
                            // "12".
                            likeBtn.isActivated = !likeBtn.isActivated

                            likeBtn.text =
                                (likeBtn.text.toString().parseInt() + if (likeBtn.isActivated) 1 else -1).toString()
                        }
                    })
            }
            R.id.collectBtn -> {
                if (UserManager.toLogin(requireContext())) return
                // Not yet collected sends a POST, already collected sends a DELETE, both with the
                // same JSON body of the course id and type 1.
                if (!collectBtn.isActivated) OkGo.post<LzyResponse<Boolean>>(Constants.collection)
                    .upJsonParam(mapOf("relationId" to courseId, "type" to 1)).tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity as? BaseActivity) {
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            // Set to true rather than toggled, so a successful POST always adds
                            // one to the shown count.
                            collectBtn.isActivated = true
                            collectBtn.text =
                                (collectBtn.text.toString().parseInt() + if (collectBtn.isActivated) 1 else -1).toString()
                        }

                    }) else OkGo.delete<LzyResponse<Boolean>>(Constants.collection)
                    .upJsonParam(mapOf("relationId" to courseId, "type" to 1)).tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity as? BaseActivity) {
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            // Set to false, so a successful DELETE always subtracts one from the
                            // shown count.
                            collectBtn.isActivated = false
                            collectBtn.text =
                                (collectBtn.text.toString().parseInt() + if (collectBtn.isActivated) 1 else -1).toString()
                        }

                    })
            }
            R.id.shareBtn -> {
                // The file provider authority is built from the app's package name plus
                // ".album.fileprovider"; the title and subject come from a fixed string and the
                // app name resource.
                GoShare.FShareBuilder(
                    activity,
                    App.getContext().packageName + ".album.fileprovider"
                )
                    .setTopTitle("\u8bfe\u7a0b\u5206\u4eab")
                    .setShareContent("https://baidu.com")
                    .setShareSubject(resources.getString(R.string.app_name)).build()
                    .shareByCustom {
                        // Reports the share to the share-count endpoint for this course; the
                        // response is ignored and no view changes.
                        OkGo.get<LzyResponse<Boolean>>(String.format("%s%s", Constants.courseShareCount, courseId)).tag(
                            this
                        )
                            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                }

                            })
                    }
            }
            R.id.fromLayout -> {
                // Does nothing while courseDetailInfo is null; courseFrom 2 opens the company page
                // and 3 opens the teacher home page, both with fromId, and any other value is
                // ignored.
                courseDetailInfo?.let {
                    when (it.courseFrom) {
                        2 -> CompanyDetailActivity.start(requireContext(), it.fromId)
                        3 -> TeacherHomePageActivity.start(requireContext(), it.fromId)
                    }
                }

            }
        }
    }
}
