/*
 * Shows one person's resume, chosen by the userId that setupArguments reads from the launch
 * arguments. The screen is editable when that id equals UserManager.userId() and read-only, with a
 * download button, otherwise. initView binds views and adapters, sets up the own-or-other layout
 * and calls fetchPageInfo. fetchPageInfo picks the endpoint and, on success, passes the result to
 * loadMineResumeInfo, which fills every section and caches the record in mSeekerDetailInfo for
 * onClick to read later. userId must be set before initView, because the adapters and the
 * own-or-other layout are decided there, once.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.course.CompatVideoListActivity
import com.gartelor.android.activity.user.AddEducationExperienceActivity
import com.gartelor.android.activity.user.AddWorkExperienceActivity
import com.gartelor.android.activity.user.EditResumeBasicInfoActivity
import com.gartelor.android.activity.user.EditResumeCertificationActivity
import com.gartelor.android.activity.user.EditResumeSkillTagActivity
import com.gartelor.android.adapter.main.CertificatesAdapter
import com.gartelor.android.adapter.main.EducationExperienceAdapter
import com.gartelor.android.adapter.main.SkillTagAdapter
import com.gartelor.android.adapter.main.WorkExperienceAdapter
import com.gartelor.android.adapter.user.SeekerMedalAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.UserRole
import com.gartelor.android.entity.CertificatesInfo
import com.gartelor.android.entity.MedalInfo
import com.gartelor.android.entity.WorkExperienceDTO
import com.gartelor.android.entity.EducationalExperienceDTO
import com.gartelor.android.entity.PersonnelTagDTO
import com.gartelor.android.net.CommonRequests
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.Common
import com.gartelor.android.util.CommonKt.downloadFile
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.util.CommonKt.parseGender
import com.gartelor.android.util.CommonKt.parseRangeLable
import com.gartelor.android.util.RxThreadUtils
import com.gartelor.android.view.bindAdapter
import com.gartelor.android.view.getQuickAdapter
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

/*在线简历*/

class OnlineResumeActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Stores the id under the "userId" key, which is the key setupArguments reads back.
         */
        fun start(context: Context, userId: String) {
            val intent = Intent(context, OnlineResumeActivity::class.java)
            intent.putExtra("userId", userId)
            context.startActivity(intent)
        }
    }

    private val layoutId: Int = R.layout.activity_online_resume
    private var userId: String = ""
    override fun getLayoutId(): Int = layoutId
    private lateinit var combatVideoImage: ImageView
    private lateinit var medalLayout: View
    private lateinit var medalRecyclerView: RecyclerView
    private lateinit var totalMedalText: TextView
    private lateinit var combatView: View
    private lateinit var changeVideoBtn: View
    private lateinit var editCertificateBtn: View
    private lateinit var editSkillTagBtn: View
    private lateinit var addEducationExperienceBtn: View
    private lateinit var addWorkExperienceBtn: View
    private lateinit var userLocationText: TextView
    private lateinit var userImage: ImageView
    private lateinit var positionNameText: TextView
    private lateinit var salaryText: TextView
    private lateinit var seekerStatusText: TextView
    private lateinit var userPhoneText: TextView
    private lateinit var userEmailText: TextView
    private lateinit var sexTagText: SuperButton
    private lateinit var ageTagText: SuperButton
    private lateinit var workYearTagText: SuperButton
    private lateinit var eduTagText: SuperButton
    private lateinit var userTagLayout: FlexboxLayout
    private lateinit var userIntroTitleText: TextView
    private lateinit var userIntroText: TextView
    private lateinit var workExperienceRecyclerView: RecyclerView
    private lateinit var educationExperienceRecyclerView: RecyclerView
    private lateinit var skillTagRecyclerView: RecyclerView
    private lateinit var certificateRecyclerView: RecyclerView
    private lateinit var downloadBtn: SuperButton
    /**
     * The order matters: every view is found first, then adapters are bound, then
     * showMineOrOtherLogic changes visibility, and only then is the network load started.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("在线简历")
        medalRecyclerView = findViewById(R.id.medalRecyclerView)
        totalMedalText = findViewById(R.id.totalMedalText)
        medalLayout = findViewById(R.id.medalLayout)
        combatVideoImage = findViewById(R.id.combatVideoImage)
        combatVideoImage.setOnClickListener(this)
        combatView = findViewById(R.id.combatView)
        changeVideoBtn = findViewById(R.id.changeVideoBtn)
        editCertificateBtn = findViewById(R.id.editCertificateBtn)
        editSkillTagBtn = findViewById(R.id.editSkillTagBtn)
        addEducationExperienceBtn = findViewById(R.id.addEducationExperienceBtn)
        addWorkExperienceBtn = findViewById(R.id.addWorkExperienceBtn)
        userLocationText = findViewById(R.id.userLocationText)
        userImage = findViewById(R.id.userImage)
        positionNameText = findViewById(R.id.positionNameText)
        salaryText = findViewById(R.id.salaryText)
        seekerStatusText = findViewById(R.id.seekerStatusText)
        userPhoneText = findViewById(R.id.userPhoneText)
        userEmailText = findViewById(R.id.userEmailText)
        sexTagText = findViewById(R.id.sexTagText)
        ageTagText = findViewById(R.id.ageTagText)
        workYearTagText = findViewById(R.id.workYearTagText)
        eduTagText = findViewById(R.id.eduTagText)
        userTagLayout = findViewById(R.id.userTagLayout)
        userIntroTitleText = findViewById(R.id.userIntroTitleText)
        userIntroText = findViewById(R.id.userIntroText)
        workExperienceRecyclerView = findViewById(R.id.workExperienceRecyclerView)
        educationExperienceRecyclerView = findViewById(R.id.educationExperienceRecyclerView)
        skillTagRecyclerView = findViewById(R.id.skillTagRecyclerView)
        certificateRecyclerView = findViewById(R.id.certificateRecyclerView)
        downloadBtn = findViewById(R.id.downloadBtn)
        downloadBtn.setOnClickListener(this)
        workExperienceRecyclerView.layoutManager = LinearLayoutManager(this)
        // True only when viewing your own resume; this flag is computed once here, so it is never
        // refreshed if the id comparison changes later.
        workExperienceRecyclerView.bindAdapter(WorkExperienceAdapter(TextUtils.equals(userId, UserManager.userId())))
        educationExperienceRecyclerView.layoutManager = LinearLayoutManager(this)
        educationExperienceRecyclerView.bindAdapter(EducationExperienceAdapter(TextUtils.equals(userId, UserManager.userId())))
        skillTagRecyclerView.layoutManager = FlexboxLayoutManager(this)
        skillTagRecyclerView.adapter = SkillTagAdapter()
        certificateRecyclerView.layoutManager = LinearLayoutManager(this)
        // Certificates never show a delete button here, even on your own resume; editing them goes
        // through EditResumeCertificationActivity instead.
        certificateRecyclerView.bindAdapter(CertificatesAdapter(showDeleteBtn = false))
        medalRecyclerView.layoutManager = LinearLayoutManager(this)
        medalRecyclerView.bindAdapter(SeekerMedalAdapter())
        showMineOrOtherLogic()
        // The loading view covers contentLayout until fetchPageInfo calls hideLoadingView,
        // showEmptyView or showErrorView.
        showLoadingView(findViewById(R.id.contentLayout))
        fetchPageInfo()
    }

    /**
     * Fills every section from one PersonDetailInfo and is used for both your own and other
     * people's resumes. It also runs again on every refresh, so each setter here overwrites what
     * the previous load showed.
     */
    private fun loadMineResumeInfo(info: PersonDetailInfo) {
        // Cached first, so download and video clicks read the most recently loaded record.
        mSeekerDetailInfo = info
        // Joins the name and the wanted job with a middle dot, for example a name and a job title
        // become "name·job".
        positionNameText.text = String.format("%s·%s", info.name.parseEmpty(), info.wantJob?.wantJob.parseEmpty())
        salaryText.text = parseRangeLable(info.wantJob?.minMoney, info.wantJob?.maxMoney)
        seekerStatusText.text = info.wantJob?.statusValue
        userPhoneText.text = info.telPhone
        userEmailText.text = info.email
        userLocationText.text = info.addressShowText
        sexTagText.text = info.sex.parseGender()
        ageTagText.text = String.format("%d岁", Common.getAge(info.birthday))
        workYearTagText.text = String.format("%s年", info.workYear)
        eduTagText.text = info.educationValue;
        userIntroText.text = info.introduction.parseEmpty()
        // getQuickAdapter is null-safe: if the view has no adapter of that kind, the list is left
        // unchanged instead of failing.
        workExperienceRecyclerView.getQuickAdapter<WorkExperienceDTO>()?.setNewData(info.workExps)
        educationExperienceRecyclerView.getQuickAdapter<EducationalExperienceDTO>()
            ?.setNewData(info.educExps)
        // The same default icon is shown while the avatar loads and when it fails to load.
        Glide.with(userImage).load(info.avatar).error(R.mipmap.default_user_icon)
            .placeholder(R.mipmap.default_user_icon).into(userImage)
        certificateRecyclerView.getQuickAdapter<CertificatesInfo>()?.setNewData(info.certificates)
        Glide.with(combatVideoImage).load(info.combatVideoInfo?.cover).into(combatVideoImage)
        skillTagRecyclerView.getQuickAdapter<PersonnelTagDTO>()?.setNewData(info.tags)
        // The medal section needs both the flag and a non-null medalList. In every other case it
        // is set to GONE, so a refresh that drops medals hides a section that was shown before.
        if (info.isShowMedal && info.medalList != null) {
            medalLayout.visibility = View.VISIBLE
            totalMedalText.text = String.format("能力勋章总数：%d枚", info.medalList.medalCount)
            (medalRecyclerView.getQuickAdapter<MedalInfo>() as? SeekerMedalAdapter)?.let {
                it.setTotalMedalCount(info.medalList.medalCount)
                it.setNewData(info.medalList.medalList)
            }
        } else {
            medalLayout.visibility = View.GONE
        }
    }

    /**
     * Stays null until the first successful load. Before then, the download click reports that no
     * attachment exists and the video click does nothing.
     */
    private var mSeekerDetailInfo: PersonDetailInfo? = null
    /**
     * Your own resume comes from the onlineResume endpoint with no id. Anyone else's comes from
     * otherResume with the userId appended. Both branches handle the response the same way.
     */
    override fun fetchPageInfo() {
        if (TextUtils.equals(userId, UserManager.userId())) {
            // Each request is tagged with this activity, so OkGo can cancel it by that tag.
            OkGo.get<LzyResponse<PersonDetailInfo>>(Constants.onlineResume)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<PersonDetailInfo>>(false) {
                    override fun onCallSuccess(response: LzyResponse<PersonDetailInfo>) {
                        // A successful call with null data shows the empty view, not the error
                        // view, and the loading view stays until one of them replaces it.
                        if (response.data != null) {
                            hideLoadingView()
                            loadMineResumeInfo(response.data)
                        } else {
                            showEmptyView()
                        }
                    }

                    override fun onCallError(error: String?) {
                        // The base callback runs first, and then the page switches to the error
                        // view with the message.
                        super.onCallError(error)
                        showErrorView(error)
                    }
                })
        } else {
            OkGo.get<LzyResponse<PersonDetailInfo>>(Constants.otherResume + userId)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<PersonDetailInfo>>(false) {
                    override fun onCallSuccess(response: LzyResponse<PersonDetailInfo>) {
                        if (response.data != null) {
                            hideLoadingView()
                            loadMineResumeInfo(response.data)
                        } else {
                            showEmptyView()
                        }
                    }

                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        showErrorView(error)
                    }
                })
        }

    }

    /**
     * Starts true so that the onResume right after creation does not repeat the fetch that
     * initView already started.
     */
    private var firstLoad: Boolean = true

    //刷新数据
    override fun onResume() {
        super.onResume()
        // For example, on the first resume after creation firstLoad is true, so nothing is fetched
        // and it becomes false. Returning later from AddWorkExperienceActivity fetches again. Only
        // your own resume is refreshed, because only it can be edited from here.
        if (!firstLoad && TextUtils.equals(userId, UserManager.userId())) {
            fetchPageInfo()
        }
        firstLoad = false
    }

    //区分本人和他人查看简历的逻辑
    private fun showMineOrOtherLogic() {
        // Uses the same userId check as fetchPageInfo and onResume.
        val mine = TextUtils.equals(userId, UserManager.userId())
        if (mine) {
            downloadBtn.visibility = View.GONE
            // The edit icon on the right of the position line marks it as tappable, and it opens
            // the basic-info editor.
            positionNameText.setCompoundDrawablesWithIntrinsicBounds(
                null, null, ContextCompat.getDrawable(
                    this, R.mipmap.online_resume_edit_icon
                ), null
            )
            changeVideoBtn.visibility = View.VISIBLE
            editCertificateBtn.visibility = View.VISIBLE
            editSkillTagBtn.visibility = View.VISIBLE
            addEducationExperienceBtn.visibility = View.VISIBLE
            addWorkExperienceBtn.visibility = View.VISIBLE
            // Edit listeners are attached only in this branch, so on another person's resume these
            // views are also hidden and never receive clicks.
            positionNameText.setOnClickListener(this)
            changeVideoBtn.setOnClickListener(this)
            editCertificateBtn.setOnClickListener(this)
            editSkillTagBtn.setOnClickListener(this)
            addEducationExperienceBtn.setOnClickListener(this)
            addWorkExperienceBtn.setOnClickListener(this)
        } else {
            downloadBtn.visibility = View.VISIBLE
            // Clears any drawable so the position line shows no edit hint when viewing someone
            // else.
            positionNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            changeVideoBtn.visibility = View.GONE
            editCertificateBtn.visibility = View.GONE
            editSkillTagBtn.visibility = View.GONE
            addEducationExperienceBtn.visibility = View.GONE
            addWorkExperienceBtn.visibility = View.GONE

        }
    }

    /**
     * Handles the download button and the edit buttons. The download checks run in this order:
     * logged in, company role, approved company, and then an attached file with a non-empty path.
     * Each failed check shows its own toast and returns.
     */
    override fun onClick(v: View?) {
        //下载简历
        if (v?.id == R.id.downloadBtn) {
            if (!UserManager.isLogin()) {
                ToastUtils.show("游客无法下载简历")
                return
            }
            if (UserManager.userRole() != UserRole.Company) {
                ToastUtils.show("您的身份无法下载简历")
                return
            }
            if (!UserManager.approvalSuccess()) {
                ToastUtils.show("您尚未完成企业认证无法下载简历")
                return
            }
            // A missing resumeFile object and an empty path show the same toast.
            val url = mSeekerDetailInfo?.resumeFile
            if (url == null) {
                ToastUtils.show("该用户未上传附件简历")
                return
            }
            if (url.path.isNullOrEmpty()) {
                ToastUtils.show("该用户未上传附件简历")
                return
            }
            // The callback receives the saved file, or null when the download failed, and a toast
            // reports the path or the failure.
            downloadFile(this, url.path) {
                if (it != null) {
                    ToastUtils.show("下载成功,路径：" + it.absolutePath)
                } else {
                    ToastUtils.show("下载失败")
                }
            }
        }
        // The download branch does not return on success, so it falls through to here. Everything
        // below runs only on the user's own resume, except playing the combat video.
        if (!TextUtils.equals(userId, UserManager.userId()) && v?.id != R.id.combatVideoImage) {
            // For someone else's resume, this stops every click except the combat video, including
            // the download click that falls through.
            return
        }
        when (v?.id) {
            R.id.positionNameText -> {//修改基本信息
                EditResumeBasicInfoActivity.start(this)
            }
            R.id.changeVideoBtn -> {//更换实战视频
                // The picker hands back the chosen video. It is saved with a loading dialog shown,
                // and the subscription is bound to this activity's destroy.
                CompatVideoListActivity.start(this) {
                    showLoadingDialog()
                    CommonRequests.saveCombatVideo(this, it)
                        .compose(RxThreadUtils.bindOnDestroy(this))
                        .subscribe({
                            hideLoadingDialog()
                            //刷新数据
                            fetchPageInfo()
                        }, {
                            hideLoadingDialog()
                            ToastUtils.show(it.message)
                        })
                }
            }
            R.id.editCertificateBtn -> { //编辑职业证书

                EditResumeCertificationActivity.start(this)
            }
            R.id.editSkillTagBtn -> {//编辑标签
                EditResumeSkillTagActivity.start(this)
            }
            R.id.addEducationExperienceBtn -> {//添加教育经历
                AddEducationExperienceActivity.start(this)
            }
            R.id.addWorkExperienceBtn -> {//添加工作经历
                AddWorkExperienceActivity.start(this)
            }
            R.id.combatVideoImage -> {//播放实战视频
                // Reads the cached record, so nothing plays before the first load finishes or when
                // the video path is null or empty.
                mSeekerDetailInfo?.let { mSeekerDetailInfo ->
                    val url = mSeekerDetailInfo.combatVideoPath
                    if (!url.isNullOrEmpty()) {
                        VideoPlayerActivity.start(
                            this,
                            url,
                            "实战技能",
                            mSeekerDetailInfo.combatVideoPath
                        )
                    }
                }
            }
        }
    }

    override fun setupArguments(args: Bundle?) {
        // A missing bundle or key leaves userId as an empty string rather than null.
        userId = args?.getString("userId") ?: ""
    }
}
