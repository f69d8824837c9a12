/*
 * Shows the signed-in user's profile header and a four-column grid of shortcut menu items on the
 * "mine" tab, adapting both to the user's role. loadUserInfo does the work: it resets the labels,
 * chooses a role-specific request (company, teacher or seeker) and fills the avatar, name and
 * introduction when the response arrives. It runs on every fragment resume and on each
 * LoginNotifyEvent, so a login or logout updates the header. The company response is kept in
 * companyInfo so that a header tap can open that company's detail page.
 */
package com.gartelor.android.fragment.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.CompanyDetailActivity
import com.gartelor.android.activity.user.SeekerMyInfoActivity
import com.gartelor.android.activity.user.TeacherMyInfoActivity
import com.gartelor.android.adapter.main.HomeMenuAdapter
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.dialog.MenuInfo
import com.gartelor.android.entity.CompanyInfoDTO
import com.gartelor.android.entity.LoginNotifyEvent
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.UserRole
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.view.getQuickAdapter
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainMineFragment : BaseLazyLoadFragment(), View.OnClickListener {

    private lateinit var userIntroText: TextView
    private lateinit var editInfoBtn: TextView
    private lateinit var menuNameText: TextView
    private lateinit var userImage: ImageView
    private lateinit var userNameText: TextView
    private lateinit var menuRecyclerView: RecyclerView
    private lateinit var userTopPanel: ConstraintLayout
    /**
     * Set only by the company request and cleared before each new company request; null means the
     * tap handler uses the id held by UserManager instead.
     */
    private var companyInfo: CompanyInfoDTO? = null

    override fun initView(view: View) {
        userIntroText = view.findViewById(R.id.userIntroText)
        menuNameText = view.findViewById(R.id.menuNameText)
        userImage = view.findViewById(R.id.userImage)
        userNameText = view.findViewById(R.id.userNameText)
        userNameText.setOnClickListener(this)
        editInfoBtn = view.findViewById(R.id.editInfoBtn)
        userTopPanel = view.findViewById(R.id.userTopPanel)
        menuRecyclerView = view.findViewById(R.id.menuRecyclerView)
        UIStatusBarHelper.setStatusBarPadding(userTopPanel)
        userTopPanel.setOnClickListener(this)
        // The grid has four columns, so eight menu items make two rows.
        menuRecyclerView.layoutManager = GridLayoutManager(menuRecyclerView.context, 4)
        // Starts empty; loadUserInfo loads the menu items through getQuickAdapter on every
        // refresh, and the ?. there means nothing is shown if that lookup returns null.
        val adapter = HomeMenuAdapter(mutableListOf(), true)
        menuRecyclerView.adapter = adapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.userTopPanel -> {
                // When toLogin returns true, the handler stops here and no profile screen opens;
                // roles other than the three checked below also do nothing.
                if (UserManager.toLogin(requireContext())) {
                    return
                }
                val role = UserManager.userRole()
                if (role == UserRole.Seeker) {
                    SeekerMyInfoActivity.start(requireContext())
                } else if (role == UserRole.Company) {
                    // If the company request has returned, for example with id 42, that id is
                    // used; otherwise the id stored with the user's info is used.
                    val companyID = if (companyInfo != null) companyInfo!!.id else UserManager.userInfo().companyId
                    CompanyDetailActivity.start(requireContext(), companyID)
                } else if (role == UserRole.Teacher) {
                    TeacherMyInfoActivity.start(requireContext())
                }
            }
            // Tapping the name only calls toLogin and ignores its result, unlike the header tap,
            // which also opens a profile.
            R.id.userNameText -> {
                UserManager.toLogin(requireContext())
            }
        }
    }

    private fun loadUserInfo() {
        // The menu, the section label and the hidden introduction are reset first, so a teacher's
        // settings do not carry over after a role change.
        menuRecyclerView.getQuickAdapter<MenuInfo>()?.setNewData(MenuInfo.loadMineMenu(requireContext()))
        menuNameText.text = "常用功能"
        userIntroText.visibility = View.GONE
        val role = UserManager.userRole()
        if (role == UserRole.Company) {
            editInfoBtn.text = "企业主页"
            editInfoBtn.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(requireContext(), R.mipmap.mine_company_home_icon),
                null
            )
            if (UserManager.isLogin()) {
                // The last account's company is dropped until this account's answer arrives.
                companyInfo = null
                // Tagging the request with this fragment lets it be cancelled by tag through OkGo.
                OkGo.get<LzyResponse<CompanyInfoDTO>>(Constants.companyMy)
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<CompanyInfoDTO>>() {
                        override fun onCallSuccess(response: LzyResponse<CompanyInfoDTO>) {
                            // Stored before the views are updated, so a tap made after this
                            // callback opens the returned company's page.
                            companyInfo = response.data
                            Glide.with(userImage).load(response.data?.logo).into(userImage)
                            userNameText.text = companyInfo?.name
                        }
                    })
            } else {
                userImage.setImageResource(R.mipmap.default_user_icon)
            }
        } else {
            editInfoBtn.text = "个人信息"
            editInfoBtn.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(requireContext(), R.mipmap.user_edit_icon),
                null
            )
            // Only teachers get the introduction text and a different section label; every other
            // non-company role takes the seeker path below.
            if (role == UserRole.Teacher) {
                menuNameText.text = "个人介绍"
                userIntroText.visibility = View.VISIBLE
                if (UserManager.isLogin()) {
                    OkGo.get<LzyResponse<PersonDetailInfo>>(Constants.teacherMy)
                        .tag(this)
                        .execute(object : SimpleHttpCallback<LzyResponse<PersonDetailInfo>>() {
                            override fun onCallSuccess(response: LzyResponse<PersonDetailInfo>) {
                                Glide.with(userImage).load(response.data?.avatar).into(userImage)
                                userIntroText.text = response.data?.introduction.parseEmpty("暂无内容")
                                userNameText.text = response.data?.name
                            }
                        })
                } else {
                    userImage.setImageResource(R.mipmap.default_user_icon)
                }
            } else {
                if (UserManager.isLogin()) {
                    OkGo.get<LzyResponse<PersonDetailInfo>>(Constants.seekerMy)
                        .tag(this)
                        .execute(object : SimpleHttpCallback<LzyResponse<PersonDetailInfo>>() {
                            override fun onCallSuccess(response: LzyResponse<PersonDetailInfo>) {
                                // A null data object is saved as not attested.
                                UserManager.saveSeekerApprovalInfo(
                                    response.data?.isAttestation ?: false
                                )
                                Glide.with(userImage).load(response.data?.avatar).into(userImage)
                                userNameText.text = response.data?.name
                            }
                        })
                } else {
                    userImage.setImageResource(R.mipmap.default_user_icon)
                }
            }
        }
        // This runs after the role branches and overwrites the name for logged-out users;
        // logged-in users keep their old name until a callback sets the new one.
        if (!UserManager.isLogin()) {
            userNameText.text = "点击登录"
        }
    }

    /**
     * Reloads on every resume, not only the first, so returning from an edit screen shows the
     * updated profile.
     */
    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)
        fetchPageInfo()
    }

    /**
     * Holds no logic of its own; the base class and onFragmentResume both reach loadUserInfo
     * through it.
     */
    override fun fetchPageInfo() {
        loadUserInfo()
    }

    /**
     * Runs on the main thread because loadUserInfo changes views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginNotifyEvent(event: LoginNotifyEvent) {
        loadUserInfo()
    }

    /**
     * The layout must contain every view id looked up in initView, or findViewById returns null
     * for that view.
     */
    override fun getLayoutId(): Int = R.layout.fragment_main_mine

    /**
     * Returns true, which presumably lets the base class register the fragment with EventBus so
     * that onLoginNotifyEvent is delivered.
     */
    override fun isHaveEventBus(): Boolean = true
}
