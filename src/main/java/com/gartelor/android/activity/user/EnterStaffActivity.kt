/*
 * Shows a company's staff for one course, either for entering staff (type 0) or as the
 * already-entered list (any other type), and submits the chosen user IDs. The launch extras fill
 * courseId, courseCompanyId and type in setupArguments, and initView reads type to pick the title,
 * button text and adapter, so the arguments must be set first. Loading, each search edit and the
 * initial fetch all go through fetchPageInfo into the adapter. save reads the rows back from that
 * same adapter and closes the screen once the POST succeeds.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.adapter.user.EnterStaffSearchListAdapter
import com.gartelor.android.adapter.user.EnterStaffSearchRecordAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.StaffInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.getQuickAdapter
import com.gartelor.android.view.textChange
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

/**
 * 录入员工
 */
class EnterStaffActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys must match the ones setupArguments reads; courseId travels under "id".
         */
        fun start(context: Context, courseCompanyId: String, courseId: String, type: Int) {
            val intent = Intent(context, EnterStaffActivity::class.java)
            intent.putExtra("id", courseId)
            intent.putExtra("courseCompanyId", courseCompanyId)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_enter_staff

    private lateinit var searchText: EditText
    private lateinit var searchBtn: SuperButton
    private lateinit var recyclerview: RecyclerView
    private lateinit var isaveBtn: SuperButton

    /**
     * Empty strings and 0 are kept when an extra is missing, so a bare launch opens entry mode.
     */
    private var courseId: String = ""
    private var courseCompanyId: String = ""
    private var type = 0

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle(if (type == 0) "录入员工" else "已录入名单")
        searchText = findViewById(R.id.searchText)
        searchBtn = findViewById(R.id.searchBtn)
        recyclerview = findViewById(R.id.recyclerview)
        isaveBtn = findViewById(R.id.isaveBtn)

        // Type 0 enters staff; any other value edits the saved list, and the adapter below follows
        // the same split.
        isaveBtn.setText(if (type == 0) "录入" else "保存")
        isaveBtn.setOnClickListener {
            save()
        }

        recyclerview.layoutManager = LinearLayoutManager(this)
        if (type == 0) {
            recyclerview.adapter = EnterStaffSearchListAdapter()
        } else {
            recyclerview.adapter = EnterStaffSearchRecordAdapter()
        }

        // Every text change starts a new request that sends the current text as the name filter.
        searchText.textChange {
            fetchPageInfo()
        }

        // The loading view stays up until a non-empty result, the empty view or the error view
        // replaces it.
        showLoadingView(recyclerview)
        fetchPageInfo()
    }

    private fun save() {
        // If there is no adapter or it has no data, nothing is sent.
        val data = recyclerview.getQuickAdapter<StaffInfo>()?.data ?: return
        // in entry mode only the staff marked for joining are submitted
        val idList = if (type == 0) {
            // For example, rows with joinFlag 1, 0 and 1 submit two user IDs; in the other mode
            // every shown row is sent.
            data.filter { it.joinFlag == 1 }
        } else {
            data
        }.map { it.userId }

        // The company ID comes from the signed-in user, not from the launch extras.
        OkGo.post<LzyResponse<Boolean>>(Constants.companySaveUser)
            .upJsonParam(
                mapOf(
                    "companyId" to UserManager.userInfo().companyId,
                    "courseCompanyId" to courseCompanyId,
                    "courseId" to courseId,
                    "userIdList" to idList
                )
            )
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@EnterStaffActivity) {
                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                    ToastUtils.show("保存成功")
                    // The screen closes only on success; on failure it stays open.
                    finish()
                }
            })
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<List<StaffInfo>>>(Constants.companyListUser)
            .params("companyId", UserManager.userInfo().companyId)
            .params("courseCompanyId", courseCompanyId)
            .params("type", type)
            .params("name", searchText.text.toString())
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<StaffInfo>>>() {
                override fun onCallSuccess(response: LzyResponse<List<StaffInfo>>) {
                    // For a null or empty result the adapter is not given new data.
                    if (response.data.isNullOrEmpty()) {
                        showEmptyView()
                    } else {
                        hideLoadingView()
                        val quickAdapter = recyclerview.getQuickAdapter<StaffInfo>()
                        quickAdapter?.setNewData(response.data)
                    }
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    // The base handler runs first, then the page switches to the error view with
                    // the same message.
                    showErrorView(error)
                }
            })
    }

    override fun setupArguments(args: Bundle?) {
        courseId = args?.getString("id") ?: ""
        courseCompanyId = args?.getString("courseCompanyId") ?: ""
        // A missing or null bundle falls back to 0, which means entry mode.
        type = args?.getInt("type", 0) ?: 0
    }

    override fun onStatusBarColor() {
        // The toolbar gets a white background and top padding equal to the status bar height.
        findViewById<View>(R.id.toolbar)?.run {
            setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(this)
        }
        //状态栏文字颜色, 状态栏透明
        UIStatusBarHelper.translucent(this)
        // Light mode makes the status bar text readable against the white toolbar.
        UIStatusBarHelper.setStatusBarLightMode(this)
    }
}
