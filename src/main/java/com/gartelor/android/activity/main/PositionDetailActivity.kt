/*
 * Shows one job posting fetched by its id, lets the posting's owner hide, reopen or delete it, and
 * lets job seekers apply to it. Entry goes through start, which stops users who are not logged in
 * or not approved before launching with the "id" extra. setupArguments stores that id, initView
 * binds the views and calls fetchPageInfo, and a successful response flows into loadDetailInfo,
 * which fills the screen and caches the DTO. onClick reads that cached DTO for the toggle and
 * company actions, and every PositionChangeEvent reloads the page, including the ones this screen
 * posts itself.
 */
package com.gartelor.android.activity.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.allen.library.SuperButton
import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.user.AddOrEditJobActivity
import com.gartelor.android.activity.user.PositionDeliveryRecordActivity
import com.gartelor.android.adapter.main.PositionTagAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PositionChangeEvent
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.entity.UserRole
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.Common
import com.gartelor.android.util.ComplexSpannableStringUtils
import com.gartelor.android.util.TheLocationManager
import com.gartelor.android.util.CommonKt.parseDouble
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.util.CommonKt.parseRangeLable
import com.gartelor.android.util.CommonKt.formatHtml
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.appendTags
import com.gartelor.android.view.onClick
import com.gartelor.android.view.getQuickAdapter
import com.gartelor.android.view.layout.dp
import com.gartelor.android.view.layout.normal
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements View.OnClickListener itself, so one onClick handles the apply, delete, toggle,
 * record-list and company views by their ids.
 */
class PositionDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Entry point that checks access before any activity is created, so the detail screen only
     * ever opens for a logged-in, approved user.
     */
    companion object {
        fun start(context: Context, id: String) {
            // A user who is not logged in gets a dialog instead of the screen, and only its
            // confirm button leads to login.
            if (!UserManager.isLogin()) {
                ConfirmDialog.Builder(context)
                    .title("系统提醒")
                    .content("您还未登录，无法浏览内容")
                    .cancleText("取消")
                    .okText("去登录")
                    .okClick {
                        // Hands the caller's context to UserManager.toLogin; nothing is launched
                        // for the detail screen on this path.
                        UserManager.toLogin(context)
                    }
                    .build()
                    .show()
                return
            }
            // Unapproved users get a role-specific toast; a role matching none of the three
            // branches gets no message but is still turned away by the return.
            if (!UserManager.approvalSuccess()) {
                if (UserManager.userRole() == UserRole.Company) {
                    ToastUtils.show("您尚未完成企业认证无法查看")
                } else if (UserManager.userRole() == UserRole.Teacher) {
                    ToastUtils.show("您尚未完成教师认证无法查看")
                } else if (UserManager.userRole() == UserRole.Seeker) {
                    ToastUtils.show("您尚未完善个人信息无法查看")
                }
                return
            }
            val intent = Intent(context, PositionDetailActivity::class.java)
            // The "id" key must match the one read in setupArguments, or positionId stays empty.
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private val layoutId: Int = R.layout.activity_position_detail

    private lateinit var hrImage: ImageView

    private lateinit var hrPositionText: TextView

    private lateinit var hrNameText: TextView

    private lateinit var closePositionBtn: SuperButton

    private lateinit var lookPostBtn: View

    private lateinit var postIntroText: TextView

    private lateinit var postListBtn: View

    private lateinit var positionNameText: TextView

    private lateinit var salaryText: TextView

    private lateinit var positionInfoText: TextView

    private lateinit var positionDetailText: TextView

    private lateinit var userImage: ImageView

    private lateinit var companyNameText: TextView

    private lateinit var companyTagLayout: FlexboxLayout

    private lateinit var arrowRightIcon: ImageView

    private lateinit var skillTagRecyclerView: RecyclerView

    private lateinit var benefitsTagRecyclerView: RecyclerView

    private lateinit var addressImage: ImageView

    private lateinit var hireNumberText: TextView

    private lateinit var postBtn: SuperButton

    private lateinit var handleLayout: View

    private lateinit var tvBarRightBtn: TextView

    /**
     * Empty until setupArguments runs; it is appended to every request URL, so an empty value
     * sends requests with no id.
     */
    private var positionId = ""

    /**
     * Stays null until the first successful load, so the toggle and company clicks do nothing
     * before then.
     */
    private var mPositionInfoDTO: PositionInfoDTO? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("岗位详情")
        tvBarRightBtn = findViewById<TextView>(R.id.tvBarRightBtn)
        tvBarRightBtn.text = "编辑"
        hrImage = findViewById<ImageView>(R.id.hrImage)
        hrPositionText = findViewById<TextView>(R.id.hrPositionText)
        hrNameText = findViewById<TextView>(R.id.hrNameText)
        closePositionBtn = findViewById<SuperButton>(R.id.closePositionBtn)
        lookPostBtn = findViewById<View>(R.id.lookPostBtn)
        lookPostBtn.setOnClickListener(this)
        postIntroText = findViewById<TextView>(R.id.postIntroText)
        postListBtn = findViewById<View>(R.id.postListBtn)
        handleLayout = findViewById<View>(R.id.handleLayout)
        positionNameText = findViewById<TextView>(R.id.positionNameText)
        salaryText = findViewById<TextView>(R.id.salaryText)
        positionInfoText = findViewById<TextView>(R.id.positionInfoText)
        positionDetailText = findViewById<TextView>(R.id.positionDetailText)
        userImage = findViewById<ImageView>(R.id.userImage)
        companyNameText = findViewById<TextView>(R.id.companyNameText)
        companyTagLayout = findViewById<FlexboxLayout>(R.id.companyTagLayout)
        arrowRightIcon = findViewById<ImageView>(R.id.arrowRightIcon)
        skillTagRecyclerView = findViewById<RecyclerView>(R.id.skillTagRecyclerView)
        benefitsTagRecyclerView = findViewById<RecyclerView>(R.id.benefitsTagRecyclerView)
        addressImage = findViewById<ImageView>(R.id.addressImage)
        hireNumberText = findViewById<TextView>(R.id.hireNumberText)
        postBtn = findViewById<SuperButton>(R.id.postBtn)
        postBtn.setOnClickListener(this)
        // The view with id editPositionBtn is wired to the delete request in onClick, not to
        // editing; editing is reached through tvBarRightBtn.
        findViewById<View>(R.id.editPositionBtn).setOnClickListener(this)
        findViewById<View>(R.id.closePositionBtn).setOnClickListener(this)
        findViewById<View>(R.id.companyLayout).setOnClickListener(this)
        skillTagRecyclerView.layoutManager = FlexboxLayoutManager(this)
        skillTagRecyclerView.adapter = PositionTagAdapter()
        benefitsTagRecyclerView.layoutManager = FlexboxLayoutManager(this)
        benefitsTagRecyclerView.adapter = PositionTagAdapter()
        // Captures positionId when clicked, so it uses the id read from the launch intent.
        tvBarRightBtn.onClick {
            AddOrEditJobActivity.start(this, positionId)
        }
        // Shows the loading state over the content before the request; each fetch outcome replaces
        // it with content, an empty view or an error view.
        showLoadingView(findViewById(R.id.contentLayout))
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // The id is joined straight onto the endpoint constant, so positionId must already hold
        // the launch extra.
        OkGo.get<LzyResponse<PositionInfoDTO>>(Constants.positionDetail + positionId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PositionInfoDTO>>(false) {
                override fun onCallSuccess(response: LzyResponse<PositionInfoDTO>) {
                    // A successful call with null data is treated as an empty page rather than an
                    // error.
                    if (response.data != null) {
                        hideLoadingView()
                        loadDetailInfo(response.data)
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

    @SuppressLint("SetTextI18n")
    private fun loadDetailInfo(info: PositionInfoDTO) {
        mPositionInfoDTO = info
        positionNameText.setText(info.positionName)
        salaryText.setText(parseRangeLable(info.minSalary, info.maxSalary))
        // Builds two parts joined by a bar: the experience range labelled with the year unit, then
        // the education value followed by "及以上".
        positionInfoText.setText(
            String.format(
                "%s|%s及以上",
                parseRangeLable(
                    info.minExperience,
                    info.maxExperience,
                    "年"
                ),
                info.educationValue
            )
        )
        positionDetailText.formatHtml(info.description)
        skillTagRecyclerView.getQuickAdapter<KeyValuePair>()?.setNewData(info.skillLabel)
        benefitsTagRecyclerView.getQuickAdapter<KeyValuePair>()?.setNewData(info.welfares)
        // %d needs an integer count; for example num 3 renders as "3人".
        hireNumberText.setText(String.format("%d人", info.num))
        // Stored coordinates are used only when both strings are present; otherwise the address is
        // geocoded and the map is drawn from the callback.
        if (!info.longitude.isNullOrEmpty() && !info.latitude.isNullOrEmpty()) {
            setMapImage(info.latitude.parseDouble(), info.longitude.parseDouble())
        } else {
            // The callback supplies (longitude, latitude), while setMapImage takes latitude first,
            // so the two values are swapped when passed on.
            TheLocationManager.getInstance()
                .searchLocation(this, info.addressName, info.address) { longitude, latitude ->
                    setMapImage(latitude, longitude)
                }
        }
        Glide.with(hrImage).load(info.hrImg).error(R.mipmap.default_hr_icon)
            .placeholder(R.mipmap.default_hr_icon).into(hrImage)
        hrNameText.setText(info.hrName.parseEmpty("--"))
        hrPositionText.setText(info.hrWork.parseEmpty("--"))
        // Hidden before the company block so it stays hidden when companyInfo is null; only the
        // owner branch shows it again.
        handleLayout.visibility = View.GONE
        info.companyInfo?.apply {
            Glide.with(userImage).load(info.companyInfo.logo).into(userImage)
            companyNameText.setText(info.companyInfo.name.parseEmpty())
            // Holds 0 to 2 labels, because the company type and staff size are each added only
            // when non-empty.
            val tagArray: MutableList<String> = ArrayList()
            if (!info.companyInfo.typeDesc.isNullOrEmpty())
                tagArray.add(info.companyInfo.typeDesc)
            if (!info.companyInfo.staffNumText.isNullOrEmpty())
                tagArray.add(info.companyInfo.staffNumText)
            companyTagLayout.appendTags(tagArray) {
                textSize = 12f
                // Fixes each tag at 18dp high while keeping its existing width, or 0 when the tag
                // has no layout params yet.
                layoutParams = ViewGroup.MarginLayoutParams(layoutParams?.width ?: 0, 18.dp)
                setTypeface(typeface, normal)
                setShapeSolidColor(ContextCompat.getColor(this@PositionDetailActivity, R.color.albumTransparent))
                setShapeStrokeWidth(1)
                setShapeCornersRadius(4f)
                setShapeStrokeColor(Color.parseColor("#CECECE"))
                setTextColor(Color.parseColor("#CECECE"))
            }
            // Ownership test: only when the company's userId matches the current user are the
            // owner controls shown and the apply button hidden.
            if (info.companyInfo.userId == UserManager.userId()) {
                postListBtn.visibility = View.VISIBLE
                handleLayout.visibility = View.VISIBLE
                postBtn.visibility = View.GONE
                // The label shows the opposite of the current state; a visible posting (isIsShow
                // true) offers "关闭职位".
                closePositionBtn.text = if (info.isIsShow) "关闭职位" else "开启职位"
                // Builds "共收到N份简历" with the count in the primary colour; a null approvalNum shows
                // as "0".
                postIntroText.setText(
                    ComplexSpannableStringUtils.getBuilder("共收到")
                        .append(info.approvalNum ?: "0")
                        .setForegroundColor(
                            ContextCompat.getColor(
                                this@PositionDetailActivity,
                                R.color.colorPrimary
                            )
                        )
                        .append("份简历")
                        .create()
                )
                tvBarRightBtn.visibility = View.VISIBLE
            } else {
                postListBtn.visibility = View.GONE
                handleLayout.visibility = View.GONE
                postBtn.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Also sets the click listener, so the map image does nothing when tapped until coordinates
     * have been resolved once.
     */
    private fun setMapImage(latitude: Double, longitude: Double) {
        // getMapImageUrl takes longitude before latitude, the reverse of this method's own
        // parameters.
        Glide.with(addressImage).load(
            TheLocationManager.getInstance().getMapImageUrl(
                longitude,
                latitude,
                2.09375f
            )
        )
            .into(addressImage)
        addressImage.setOnClickListener {
            // Passes the same coordinates used for the image, so the preview and the navigation
            // target always match.
            Common.showMoreDaohang(this, latitude, longitude)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.postBtn -> {
                // Stops here whenever UserManager.toLogin(this) returns true; only the false
                // result goes on to the role and approval checks.
                if (UserManager.toLogin(this))
                    return
                // Only seekers may apply, and only after approval; each failed check shows its
                // toast and sends no request.
                if (UserManager.userRole() != UserRole.Seeker) {
                    ToastUtils.show("您的身份无法投递简历")
                    return
                }
                if (!UserManager.approvalSuccess()) {
                    ToastUtils.show("您尚未完善个人信息无法投递简历")
                    return
                }
                // Applying is a GET with the position id appended; the response value is not
                // checked, so any successful call shows the success toast.
                OkGo.get<LzyResponse<Boolean>>(Constants.sendPosition + positionId)
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@PositionDetailActivity) {
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            ToastUtils.show("投递成功")
                        }
                    })
            }

            R.id.editPositionBtn -> {
                // Sends a DELETE for this position id; the screen only closes when the call
                // succeeds.
                OkGo.delete<LzyResponse<Boolean>>(Constants.delPosition + positionId)
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@PositionDetailActivity) {
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            ToastUtils.show("删除职位成功")
                            finish()
                            // Unregistering before posting keeps this activity's own subscriber
                            // from refetching the position it has just deleted.
                            EventBus.getDefault().unregister(this@PositionDetailActivity)
                            EventBus.getDefault().post(PositionChangeEvent())
                        }
                    })
            }

            R.id.closePositionBtn -> {
                // Resubmits the whole cached posting with only isShow flipped, so the request
                // depends on the last loaded DTO for every other field.
                mPositionInfoDTO?.apply {
                    // Tags are sent as their keys only; a null tag list is sent as null rather
                    // than as an empty list.
                    val params = hashMapOf(
                        "description" to description,
                        "isShow" to !isIsShow,
                        "num" to num,
                        "positionName" to positionName,
                        "address" to address,
                        "skillLabel" to skillLabel?.map { it.key },
                        "welfares" to welfares?.map { it.key },
                    )
                    params["provinceCode"] = provinceCode
                    params["cityCode"] = cityCode
                    params["areaCode"] = areaCode
                    params["addressCodeName"] = addressCodeName
                    params["demand"] = demand
                    params["education"] = education
                    // Uses the launch id, not a field of the DTO, to name the posting being saved.
                    params["id"] = positionId
                    params["minSalary"] = minSalary
                    params["maxSalary"] = maxSalary
                    params["minExperience"] = minExperience
                    params["maxExperience"] = maxExperience
                    OkGo.post<LzyResponse<Boolean>>(Constants.savePosition)
                        .upJsonParam(params)
                        .tag(this@PositionDetailActivity)
                        .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@PositionDetailActivity) {
                            override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                EventBus.getDefault().post(PositionChangeEvent())
                                // isIsShow still holds the pre-toggle value here; for example true
                                // means the request hid the posting, so the toast reports it
                                // closed.
                                ToastUtils.show(if (isIsShow) "关闭职位成功" else "开启职位成功")
                                finish()
                            }
                        })
                }
            }

            R.id.lookPostBtn -> {
                PositionDeliveryRecordActivity.start(this, positionId)
            }

            R.id.companyLayout -> {
                // Inside apply, id resolves to the company's id, not the position's, so the
                // company screen opens for the posting's owner company.
                mPositionInfoDTO?.companyInfo?.apply {
                    CompanyDetailActivity.start(this@PositionDetailActivity, id)
                }
            }
        }
    }

    override fun setupArguments(args: Bundle?) {
        // A missing bundle or extra leaves positionId as an empty string instead of null.
        positionId = args?.getString("id") ?: ""
    }

    /**
     * Runs on the main thread because it calls fetchPageInfo, whose callbacks update views; any
     * PositionChangeEvent, from this screen or another, triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPositionChangeEvent(event: PositionChangeEvent) {
        fetchPageInfo()
    }

    override fun isHaveEventBus(): Boolean {
        return true
    }

}
