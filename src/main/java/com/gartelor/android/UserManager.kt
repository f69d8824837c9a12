/*
 * Holds the signed-in user's profile, approval status, saved filter lists, app configuration and
 * agreement texts as properties backed by ACacheIn or SPUtil delegates under fixed keys. Login
 * state is derived only from whether the stored user has a non-empty token. loginSuccess stores
 * the user, may fetch a missing company id, refreshes approval status and posts a
 * LoginNotifyEvent. logout and justLogout reset the user and approval to defaults and post the
 * same event. OkGo requests write their results back into the delegated properties only on
 * success.
 */
package com.gartelor.android

import android.content.Context
import android.content.Intent

import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.ApprovalInfoDTO
import com.gartelor.android.entity.CompanyFillInfo
import com.gartelor.android.entity.CompanyInfoDTO
import com.gartelor.android.entity.KeyIntValuePair
import com.gartelor.android.entity.LoginNotifyEvent
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.SystemConfigInfoDTO
import com.gartelor.android.entity.UserRole
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.ACacheIn
import com.gartelor.android.util.SPUtil
import com.lzy.okgo.OkGo

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

object UserManager {

    /**
     * Reassigning a delegated property is what passes the value to the delegate's setter, so
     * changes inside an object are not stored until the property is assigned again.
     */
    private var userInfo by ACacheIn("user_info", com.gartelor.android.entity.UserInfo())
    private var companyApprovalInfo by ACacheIn("company_approval", ApprovalInfoDTO())
    private var filterResume by ACacheIn("filter_resume", arrayListOf<KeyIntValuePair>())
    private var filterJob by ACacheIn("filter_job", arrayListOf<KeyIntValuePair>())

    private var systemConfigInfo by ACacheIn("system_config", SystemConfigInfoDTO())


    /**
     * 用户协议
     */
    var userAgreement by ACacheIn("user_agreement", "")

    /**
     * 隐私协议
     */
    var privacyPolicy by ACacheIn("privacy_policy", "")


    /**
     * 首次安装app是否弹出协议
     */
    var isPopuAgreement by SPUtil("is_popu_agreement", false)

    /**
     * 筛选缓存
     */
    fun filterResume(): ArrayList<KeyIntValuePair> {
        // Changing the returned list in place does not call the delegate's setter;
        // saveFilterResume does.
        return filterResume
    }

    fun filterJob(): ArrayList<KeyIntValuePair> {
        return filterJob
    }

    fun saveFilterResume(data: ArrayList<KeyIntValuePair>) {
        filterResume = data
    }

    fun saveFilterJob(data: ArrayList<KeyIntValuePair>) {
        filterJob = data
    }

    @JvmStatic
    fun loginSuccess(user: com.gartelor.android.entity.UserInfo) {
        userInfo = user
        // Only company accounts that have no companyId trigger the extra request for the company
        // record.
        if (user.userRole == UserRole.Company) {
            if (user.companyId.isNullOrEmpty()) {
                OkGo.get<LzyResponse<CompanyInfoDTO>>(Constants.companyMy)
                    .execute(object :
                        SimpleHttpCallback<LzyResponse<CompanyInfoDTO>>() {
                        override fun onCallSuccess(response: LzyResponse<CompanyInfoDTO>) {
                            // This changes the object that was already stored above, so it is
                            // assigned to userInfo again below so the change goes through the
                            // property's delegate.
                            user.companyId = response.data?.id
                            // The response arrives later, so it is written back only if the stored
                            // user still has the same userId, for example not after a logout or a
                            // login as someone else.
                            if (user.userId == UserManager.userInfo.userId)
                                userInfo = user
                        }
                    })
            }
        }
        // userInfo is already set at this point, so isLogin and userRole here read the new user's
        // token and role.
        refreshApprovalInfo()

        // Posted at once, before the requests above answer, so listeners may still see the old
        // companyId and approval status.
        EventBus.getDefault().post(LoginNotifyEvent())
    }

    /**
     * 认证通过
     */
    fun approvalSuccess(): Boolean {
        // Status 1 is approved; for seekers it is 1 or 0 from saveSeekerApprovalInfo.
        return isLogin() && companyApprovalInfo.status == 1
    }

    fun saveSeekerApprovalInfo(isAttestation: Boolean) {
        val dto = ApprovalInfoDTO()
        // Maps seeker attestation onto the same status field, so approvalSuccess works for both
        // roles.
        dto.status = if (isAttestation) 1 else 0
        saveApprovalInfo(dto)
    }

    fun saveApprovalInfo(approvalInfoDTO: ApprovalInfoDTO?) {
        // A null DTO leaves the previous approval status in place.
        approvalInfoDTO?.let { companyApprovalInfo = it }
    }

    fun refreshApprovalInfo() {
        if (isLogin()) {
            // Non-seekers read the approval endpoint; seekers get their status from the
            // isAttestation flag of their own profile.
            if (userInfo.userRole != UserRole.Seeker) {
                OkGo.get<LzyResponse<ApprovalInfoDTO>>(Constants.approval).tag(this)
                    .execute(object :
                        SimpleHttpCallback<LzyResponse<ApprovalInfoDTO>>(false) {
                        override fun onCallSuccess(response: LzyResponse<ApprovalInfoDTO>) {
                            saveApprovalInfo(response.data)
                        }
                    })
            } else {
                OkGo.get<LzyResponse<PersonDetailInfo>>(Constants.seekerMy).tag(this).execute(object :
                    SimpleHttpCallback<LzyResponse<PersonDetailInfo>>() {
                    override fun onCallSuccess(response: LzyResponse<PersonDetailInfo>) {
                        // Missing data or a missing flag counts as not attested, so the stored
                        // status becomes 0.
                        saveSeekerApprovalInfo(response.data?.isAttestation ?: false)
                    }
                })
            }
        }
    }

    /**
     * 获取App基础配置信息 政策法规相关
     */
    fun fetchAppInfo() {
        // Three independent requests; the error handlers are empty, so on failure the previously
        // cached config and texts stay.
        OkGo.get<LzyResponse<SystemConfigInfoDTO>>(Constants.getSystemConfig)
            .execute(object : SimpleHttpCallback<LzyResponse<SystemConfigInfoDTO>>(false) {
                override fun onCallSuccess(response: LzyResponse<SystemConfigInfoDTO>) {
                    response.data?.let { systemConfigInfo = it }
                }

                override fun onCallError(error: String?) {

                }
            })

        // Type 1 is stored as the user agreement and type 2 as the privacy policy.
        OkGo.get<LzyResponse<String>>(Constants.getUserAgreement)
            .params("type", 1)
            .execute(object : SimpleHttpCallback<LzyResponse<String>>(false) {
                override fun onCallSuccess(response: LzyResponse<String>) {
                    response.data?.let { userAgreement = it }
                }

                override fun onCallError(error: String?) {

                }

            })

        OkGo.get<LzyResponse<String>>(Constants.getUserAgreement)
            .params("type", 2)
            .execute(object : SimpleHttpCallback<LzyResponse<String>>(false) {
                override fun onCallSuccess(response: LzyResponse<String>) {
                    response.data?.let { privacyPolicy = it }
                }

                override fun onCallError(error: String?) {

                }

            })
    }

    fun userInfo(): com.gartelor.android.entity.UserInfo {
        return userInfo
    }

    fun systemConfig(): SystemConfigInfoDTO {
        return systemConfigInfo
    }

    /**
     * A plain field without a delegate, so it exists only in memory.
     */
    var tempCompanyFillInfo: CompanyFillInfo? = null

    @JvmStatic
    fun logout(activity: BaseActivity? = null, call: (() -> Unit)? = null) {
        OkGo.get<LzyResponse<Boolean>>(Constants.loginOut)
            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false, activity) {
                // Success and error both clear local state and run the callback, so the local
                // logout happens even if the server call fails.
                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                    justLogout()
                    call?.invoke()
                }

                override fun onCallError(error: String?) {
                    justLogout()
                    call?.invoke()
                }
            })

    }

    @JvmStatic
    fun justLogout() {
        // Only user and approval are reset; filters, config and agreement texts remain.
        userInfo = com.gartelor.android.entity.UserInfo()
        companyApprovalInfo = ApprovalInfoDTO()
        EventBus.getDefault().post(LoginNotifyEvent())
    }

    @JvmStatic
    fun isLogin(): Boolean {
        return userToken().isNullOrEmpty().not()
    }

    @JvmStatic
    fun toLogin(context: Context?): Boolean {
        // Returns true when it opened the login screen and false when the user is already logged
        // in.
        return if (isLogin()) {
            false
        } else {
            // Without a context, the application context from App.getContext() is used.
            val context = context ?: App.getContext()
            context.startActivity(Intent(context, LoginActivity::class.java))
            true
        }
    }

    @JvmStatic
    fun userRole(): UserRole {
        // Logged-out users are treated as Seeker whatever the stored role is.
        return if (isLogin()) userInfo.userRole else UserRole.Seeker
    }

    @JvmStatic
    fun userToken(): String? {
        return userInfo.userToken
    }

    @JvmStatic
    fun userId(): String {
        // A null id is returned as an empty string.
        return userInfo.userId ?: ""
    }
}
