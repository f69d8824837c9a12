/*
 * Acts as a hub page that shows the first three entries of each of the three certification kinds
 * and links to the full list of each kind and to three study tools. initView binds every button to
 * onClick and gives each list an EnterpriseCertificationAdapter. fetchPageInfo then sends three
 * independent requests, one per list, whose answers may arrive in any order. The "more" buttons
 * open EnterpriseCertificationActivity with the matching PAGE_ constant. The tool buttons run
 * through filter, which lets the action go ahead only for a logged-in user whose role is Seeker.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.user.SeekerCapabilitySpaceActivity
import com.gartelor.android.activity.user.StudyCourseActivity
import com.gartelor.android.adapter.main.EnterpriseCertificationAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.CertificationInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.UserRole
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.view.bindAdapter
import com.gartelor.android.view.getQuickAdapter
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

class ExamCenterActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ExamCenterActivity::class.java))
        }
    }

    private val layoutId = R.layout.activity_exam_center
    private lateinit var moreCompanyCerBtn: TextView
    private lateinit var companyCerRecyclerView: RecyclerView
    private lateinit var moreQualificationsCerBtn: TextView
    private lateinit var qualificationsCerRecyclerView: RecyclerView
    private lateinit var moreSkillCerBtn: TextView
    private lateinit var skillCerRecyclerView: RecyclerView
    private lateinit var studyDurationBtn: ImageView
    private lateinit var theoryTestBtn: ImageView
    private lateinit var skillTestBtn: ImageView

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("考培中心")

        moreCompanyCerBtn = findViewById(R.id.moreCompanyCerBtn)
        moreCompanyCerBtn.setOnClickListener(this)
        companyCerRecyclerView = findViewById(R.id.companyCerRecyclerView)
        moreQualificationsCerBtn = findViewById(R.id.moreQualificationsCerBtn)
        moreQualificationsCerBtn.setOnClickListener(this)
        qualificationsCerRecyclerView = findViewById(R.id.qualificationsCerRecyclerView)
        moreSkillCerBtn = findViewById(R.id.moreSkillCerBtn)
        moreSkillCerBtn.setOnClickListener(this)
        skillCerRecyclerView = findViewById(R.id.skillCerRecyclerView)
        studyDurationBtn = findViewById(R.id.studyDurationBtn)
        studyDurationBtn.setOnClickListener(this)
        theoryTestBtn = findViewById(R.id.theoryTestBtn)
        theoryTestBtn.setOnClickListener(this)
        skillTestBtn = findViewById(R.id.skillTestBtn)
        skillTestBtn.setOnClickListener(this)

        skillCerRecyclerView.layoutManager = LinearLayoutManager(this)
        // loadPreview looks the adapter up again through getQuickAdapter and skips the update when
        // none is found, so binding has to happen before fetchPageInfo runs.
        skillCerRecyclerView.bindAdapter(EnterpriseCertificationAdapter())
        qualificationsCerRecyclerView.layoutManager = LinearLayoutManager(this)
        qualificationsCerRecyclerView.bindAdapter(EnterpriseCertificationAdapter())
        companyCerRecyclerView.layoutManager = LinearLayoutManager(this)
        companyCerRecyclerView.bindAdapter(EnterpriseCertificationAdapter())

        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        loadPreview(1, companyCerRecyclerView)
        loadPreview(2, qualificationsCerRecyclerView)
        // Third preview, type 3, which is the skill list in EnterpriseCertificationActivity.
        loadPreview(3, skillCerRecyclerView)
    }

    /**
     * type is the server's kind number from 1 to 3, the same value EnterpriseCertificationActivity
     * sends for its PAGE_ constant plus one; every preview asks for page 1 of size 3 with an empty
     * title.
     */
    private fun loadPreview(type: Int, recyclerView: RecyclerView) {
        OkGo.get<LzyResponse<PageInfo<CertificationInfoDTO>>>(Constants.exam)
            .params("pageNo", 1)
            .params("pageSize", 3)
            .params("type", type)
            .params("title", "")
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<PageInfo<CertificationInfoDTO>>>(false) {
                // Only success is handled here; with no error override, a failed request leaves
                // that list as it was.
                override fun onCallSuccess(response: LzyResponse<PageInfo<CertificationInfoDTO>>) {
                    recyclerView.getQuickAdapter<CertificationInfoDTO>()
                        ?.setNewData(response.data?.list)
                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Each "more" button opens the full list, and its constant picks both the title there
            // and the type sent; for example, PAGE_QUALIFICATION (1) sends type 2, which matches
            // the second preview.
            R.id.moreCompanyCerBtn -> {
                // 更多企业认证
                EnterpriseCertificationActivity.start(this, EnterpriseCertificationActivity.PAGE_ENTERPRIRSE)
            }

            R.id.moreQualificationsCerBtn -> {
                // 更多资格认证
                EnterpriseCertificationActivity.start(this, EnterpriseCertificationActivity.PAGE_QUALIFICATION)
            }

            R.id.moreSkillCerBtn -> {
                // 更多技能认证
                EnterpriseCertificationActivity.start(this, EnterpriseCertificationActivity.PAGE_SKILL)
            }

            // The remaining three buttons go through filter, so their screens open only for a
            // logged-in seeker; this button and the theory test open the same activity with
            // different numbers.
            R.id.studyDurationBtn -> {
                // 学习时长
                filter {
                    StudyCourseActivity.start(this, 1)
                }
            }

            R.id.theoryTestBtn -> {
                // 理论测试
                filter {
                    StudyCourseActivity.start(this, 2)
                }
            }

            R.id.skillTestBtn -> {
                // 技能体检
                filter {
                    SeekerCapabilitySpaceActivity.start(this)
                }
            }
        }
    }

    /**
     * 仅已登录的求职者能查看
     */
    private fun filter(action: () -> Unit) {
        // Login is checked before role, so a logged-out user gets the login prompt rather than the
        // role toast. The prompt's confirm button only starts login; action is not kept for later,
        // so the user must tap again afterwards.
        if (!UserManager.isLogin()) {
            ConfirmDialog.Builder(this)
                .title("系统提醒")
                .content("您还未登录，无法浏览内容")
                .cancleText("取消")
                .okText("去登录")
                .okClick {
                    UserManager.toLogin(this)
                }.build().show()
            return
        }
        // A logged-in user with any other role only sees a toast, and nothing opens.
        if (UserManager.userRole() != UserRole.Seeker) {
            ToastUtils.show("您的身份无法查看")
            return
        }
        // Reached only when both checks pass.
        action()
    }

}
