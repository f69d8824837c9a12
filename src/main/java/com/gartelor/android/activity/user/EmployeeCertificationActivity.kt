/*
 * Shows the company the user has joined as an employee, lists its courses and lets the user leave
 * it. initView binds the views and a two-column course grid, covers the content with a loading
 * view and calls fetchPageInfo. That request sets the page state. No company id shows an empty
 * view and an error shows an error view. A company fills the contact fields, reveals the exit
 * controls and only then starts loadCourse. The loaded company is kept in companyInfo, which the
 * exit button later uses to build the quit request.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.CourseAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.CompanySimpleInfoDTO
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.view.bindAdapter
import com.gartelor.android.view.getQuickAdapter
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

/**
 * 员工认证
 *
 */
class EmployeeCertificationActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId() = R.layout.activity_employee_certification


    private lateinit var exitGroupLine: View
    private lateinit var employeerNameText: TextView
    private lateinit var phoneText: TextView
    private lateinit var companyNameText: TextView
    private lateinit var courseRecyclerView: RecyclerView

    private lateinit var exitGroupBtn: SuperButton

    /**
     * Assigned only when the company request succeeds with a non-empty companyId. The exit request
     * reads its id field.
     */
    private var companyInfo: CompanySimpleInfoDTO? = null

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("员工认证")
        exitGroupLine = findViewById(R.id.exitGroupLine)
        employeerNameText = findViewById(R.id.employeerNameText)
        phoneText = findViewById(R.id.phoneText)
        companyNameText = findViewById(R.id.companyNameText)
        courseRecyclerView = findViewById(R.id.courseRecyclerView)
        exitGroupBtn = findViewById(R.id.exitGroupBtn)
        exitGroupBtn.setOnClickListener(this)
        courseRecyclerView.layoutManager = GridLayoutManager(this, 2)
        courseRecyclerView.bindAdapter(CourseAdapter())

        // The loading view stays until fetchPageInfo replaces it with content, an empty view or an
        // error view.
        showLoadingView(findViewById<View>(R.id.contentLayout))
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<CompanySimpleInfoDTO>>(Constants.myCompany)
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<CompanySimpleInfoDTO>>() {
                override fun onCallSuccess(response: LzyResponse<CompanySimpleInfoDTO>) {
                    // A null data object, a null companyId and an empty string are treated the
                    // same: each means the user belongs to no company.
                    if (response.data?.companyId.isNullOrEmpty()) {
                        showEmptyView("您还没有加入任何公司...")
                    } else {
                        hideLoadingView()
                        companyInfo = response.data
                        employeerNameText.text = companyInfo?.name.parseEmpty()
                        phoneText.text = companyInfo?.phone.parseEmpty()
                        companyNameText.text = companyInfo?.companyName.parseEmpty()
                        // The exit line and button are made visible here, after companyInfo has
                        // been assigned.
                        exitGroupLine.visibility = View.VISIBLE
                        exitGroupBtn.visibility = View.VISIBLE
                        // Courses are requested only after a company is confirmed. With no company
                        // they are never loaded.
                        loadCourse()
                    }
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                }
            })
    }

    private fun loadCourse() {
        OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.userCompanyCourse)
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {
                    // Replaces the grid's items with the returned page's list. A null data object
                    // or null list is passed straight to setNewData.
                    courseRecyclerView.getQuickAdapter<CourseInfoDTO>()?.setNewData(response.data?.list)
                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.exitGroupBtn -> {
                // The company's id is appended to the quit endpoint path, e.g. an id of 42 gives
                // quitCompany followed by 42. This uses the id field, not the companyId checked in
                // fetchPageInfo.
                OkGo.delete<LzyResponse<Boolean>>(Constants.quitCompany + companyInfo?.id)
                    .tag(this)
                    .execute(object :
                        SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@EmployeeCertificationActivity) {
                        // The screen closes only after the server confirms the quit.
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            ToastUtils.show("退出团队成功")
                            finish()
                        }
                    })
            }
        }
    }

    private fun showInviteDialog() {
        ConfirmDialog.Builder(this)
            .title("新·邀请通知")
            .content("示例单位邀请您加入企业团队")
            .cancleText("拒绝加入")
            .okText("同意加入")
            .okClick {

            }
            .build().show()
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, EmployeeCertificationActivity::class.java)
            context.startActivity(starter)
        }
    }
}
