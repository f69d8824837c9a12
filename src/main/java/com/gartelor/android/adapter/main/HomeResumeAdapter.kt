/*
 * Binds job-seeker resume rows for a home list and handles three buttons in each row: collect,
 * phone call and resume view. convert fills the text, avatar and button styling from each
 * PersonDetailInfo. It also registers the three buttons as child-click targets, which routes their
 * taps to the listener set up in init. Each tap is gated on login, company role and approval state
 * from UserManager. Collect is a toggle: a network request's success callback flips
 * item.isCollection and rebinds the row, so the activated state that convert sets decides whether
 * the next tap adds or removes.
 */
package com.gartelor.android.adapter.main

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.allen.library.SuperButton
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.OnlineResumeActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.UserRole
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.Common
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.CommonKt.getCityName
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.util.upJsonParam
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

class HomeResumeAdapter : BaseQuickAdapter<PersonDetailInfo, BaseViewHolder>(R.layout.item_home_resume) {

    init {
        // Taps arrive here only for views registered with addOnClickListener in convert; a
        // position whose item can no longer be fetched is ignored.
        setOnItemChildClickListener { _, view, position ->
            val item = getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.collectBtn -> {
                    // Unlike the other two buttons, collect hands the not-logged-in case to
                    // UserManager.toLogin and stops whenever that returns true.
                    if (UserManager.toLogin(mContext)) return@setOnItemChildClickListener
                    if (UserManager.userRole() != UserRole.Company) {
                        ToastUtils.show("您的身份无法收藏")
                        return@setOnItemChildClickListener
                    }
                    if (UserManager.approvalSuccess().not()) {
                        ToastUtils.show("您尚未完成企业认证无法收藏")
                        return@setOnItemChildClickListener
                    }
                    // isActivated mirrors item.isCollection from the last bind, so a non-activated
                    // button sends POST to add and an activated one sends DELETE with the same
                    // body to remove.
                    if (view.isActivated.not()) {
                        // The request is tagged with the context so OkGo can cancel it by tag; the
                        // callback gets a BaseActivity only when the context is one, otherwise
                        // null.
                        OkGo.post<LzyResponse<Boolean>>(Constants.collection).upJsonParam(
                            mapOf(
                                "relationId" to item.userId,
                                "type" to 5
                            )
                        ).tag(mContext)
                            .execute(object :
                                SimpleHttpCallback<LzyResponse<Boolean>>(activity = mContext as? BaseActivity) {
                                // Only a successful response changes local state; rebinding the
                                // row then updates the button's text and activated flag from
                                // isCollection.
                                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                    item.isCollection = true
                                    notifyItemChanged(position)
                                }
                            })
                    } else {
                        OkGo.delete<LzyResponse<Boolean>>(Constants.collection).upJsonParam(
                            mapOf(
                                "relationId" to item.userId,
                                "type" to 5
                            )
                        ).tag(mContext)
                            .execute(object :
                                SimpleHttpCallback<LzyResponse<Boolean>>(activity = mContext as? BaseActivity) {
                                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                    item.isCollection = false
                                    notifyItemChanged(position)
                                }
                            })
                    }
                }
                // Guests get a toast here instead of the login step; the same login, role,
                // approval order repeats for the resume button.
                R.id.phoneConnectBtn -> {
                    if (UserManager.isLogin().not()) {
                        ToastUtils.show("游客无法电话联系")
                        return@setOnItemChildClickListener
                    }
                    if (UserManager.userRole() != UserRole.Company) {
                        ToastUtils.show("您的身份无法电话联系")
                        return@setOnItemChildClickListener
                    }
                    if (UserManager.approvalSuccess().not()) {
                        ToastUtils.show("您尚未完成企业认证无法联系")
                        return@setOnItemChildClickListener
                    }
                    // The seeker's telPhone goes to Common.call only after all three checks pass.
                    Common.call(mContext, item.telPhone)
                }
                R.id.resumeDownloadBtn -> {
                    if (UserManager.isLogin().not()) {
                        ToastUtils.show("游客无法查看简历")
                        return@setOnItemChildClickListener
                    }
                    if (UserManager.userRole() != UserRole.Company) {
                        ToastUtils.show("您的身份无法查看他人简历")
                        return@setOnItemChildClickListener
                    }
                    if (UserManager.approvalSuccess().not()) {
                        ToastUtils.show("您尚未完成企业认证无法查看")
                        return@setOnItemChildClickListener
                    }
                    // The online resume is opened by the seeker's userId, under the same three
                    // checks.
                    OnlineResumeActivity.start(mContext, item.userId)
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: PersonDetailInfo) {
        // Registering these ids on every bind is what lets their taps reach the child-click
        // listener in init.
        helper.addOnClickListener(R.id.collectBtn, R.id.phoneConnectBtn, R.id.resumeDownloadBtn)
        val cityName = getCityName(item.addressCodeName)
        // With no resolved city the plain name is shown; otherwise name "A" and city "B" become
        // "A【B】".
        val name = if (cityName.isNullOrEmpty()) {
            item.name
        } else {
            String.format("%s【%s】", item.name, cityName)
        }
        helper.setText(R.id.seekerNameText, name)
        helper.setText(
            R.id.expectInfoText,
            String.format("期望职位：%s", item.wantJob?.wantJob.parseEmpty())
        )
        // A missing wantJob passes 0 for both bounds to parseRangeLable.
        helper.setText(
            R.id.salaryText,
            CommonKt.parseRangeLable(item.wantJob?.minMoney ?: 0, item.wantJob?.maxMoney ?: 0)
        )
        // Builds "year年 | age岁", then appends " | education" and " | first work position" only
        // when present; a seeker born 1995 with an education value and no work history gets "1995年
        // | N岁 | education", with N from Common.getAge.
        val stringBuilder = StringBuilder()
        stringBuilder.append(String.format("%s年", item.birthdayYear))
        stringBuilder.append(" | ")
        stringBuilder.append(String.format("%d岁", Common.getAge(item.birthday)))
        if (!item.educationValue.isNullOrEmpty()) {
            stringBuilder.append(" | ")
            stringBuilder.append(item.educationValue)
        }
        if (!item.workExps.isNullOrEmpty()) {
            stringBuilder.append(" | ")
            // Only the first entry of workExps is shown.
            stringBuilder.append(item.workExps?.get(0)?.positionName)
        }
        helper.setText(R.id.seekerInfoText, stringBuilder.toString())
        val seekerImage = helper.getView<ImageView>(R.id.seekerImage)
        // Loading on every bind replaces the avatar a recycled row held.
        Glide.with(seekerImage).load(item.avatar).into(seekerImage)
        helper.setText(
            R.id.seekerAllText,
            String.format("%s|%s", item.graduationSchool.parseEmpty(), item.major.parseEmpty())
        )
        val collectBtn = helper.getView<TextView>(R.id.collectBtn)
        // Guests also see the collect button, so a tap leads them to the login step; logged-in
        // users with other roles never see it.
        if (UserManager.isLogin().not() || UserManager.userRole() == UserRole.Company) {
            collectBtn.visibility = View.VISIBLE
            collectBtn.isActivated = item.isCollection
            collectBtn.text = if (item.isCollection) "已收藏" else "收藏"
        } else {
            collectBtn.visibility = View.GONE
        }
        val phoneConnectBtn = helper.getView<SuperButton>(R.id.phoneConnectBtn)
        val resumeDownloadBtn = helper.getView<SuperButton>(R.id.resumeDownloadBtn)
        // Approval counts only together with the company role; unapproved users can still tap, and
        // the click handlers answer with toasts.
        val isApprovedCompany =
            UserManager.userRole() == UserRole.Company && UserManager.approvalSuccess()
        if (isApprovedCompany) {
            // Approved companies get a light outlined resume button with dark text, and everyone
            // else a grey filled one with white text; the other branch resets the stroke width to
            // 0 so a recycled row loses the outline.
            resumeDownloadBtn.setShapeStrokeWidth(1)
                .setShapeStrokeColor(ContextCompat.getColor(mContext, R.color.c_dddddd))
                .setShapeSolidColor(Color.parseColor("#fafafa"))
                .setUseShape()
            resumeDownloadBtn.setTextColor(ContextCompat.getColor(mContext, R.color.c_333333))
        } else {
            resumeDownloadBtn.setShapeStrokeWidth(0)
                .setShapeSolidColor(Color.parseColor("#cccccc"))
                .setUseShape()
            resumeDownloadBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        }
        // The phone button changes only its fill: blue for approved companies and grey otherwise.
        phoneConnectBtn.setShapeSolidColor(
                Color.parseColor(
                    if (isApprovedCompany) "#3875F6" else "#cccccc"
                )
            ).setUseShape()
    }
}
