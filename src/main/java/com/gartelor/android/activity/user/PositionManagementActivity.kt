/*
 * Lists positions from the companyPositions endpoint one page at a time, and lets an approved
 * account open the screen for adding a position. The base list class asks for a page through
 * loadPage. Each result or error is passed back through onRequestSuccess or onRequestError with
 * the same page number. A PositionChangeEvent posted elsewhere makes the list reload through the
 * base class's fetchPageInfo.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.adapter.user.PositionManageAdapter
import com.gartelor.android.base.BaseListActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.PositionChangeEvent
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.net.SimpleHttpCallback
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PositionManagementActivity: BaseListActivity() {

    private lateinit var tvBarRightBtn: TextView

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setActivityTitle("职位管理")
        tvBarRightBtn = findViewById(R.id.tvBarRightBtn)
        tvBarRightBtn.text = "新增"
        tvBarRightBtn.visibility = View.VISIBLE
        tvBarRightBtn.setOnClickListener {
            // The approval check runs on every tap, so a change in approval takes effect without
            // reopening the screen. An unapproved account only gets a toast, and nothing is
            // launched.
            if (!UserManager.approvalSuccess()) {
                ToastUtils.show("您尚未完成企业认证无法发布职位")
                return@setOnClickListener
            }
            AddOrEditJobActivity.start(this)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = PositionManageAdapter()
    }

    override fun loadPage(page: Int) {
        // Asks for the given page with a fixed size of 10. Tagging the request with the activity
        // lets OkGo cancel it by that tag.
        OkGo.get<LzyResponse<PageInfo<PositionInfoDTO>>>(Constants.companyPositions)
            .params("pageNo", page)
            .params("pageSize", 10)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<PositionInfoDTO>>>(false){
                override fun onCallSuccess(response: LzyResponse<PageInfo<PositionInfoDTO>>) {
                    // Hands the response back to the base class together with the page number it
                    // was requested for.
                    onRequestSuccess(page, response)
                }

                override fun onCallError(error: String?) {
                    // The parent callback handles the error first, and then the base list is told
                    // which page failed.
                    super.onCallError(error)
                    onRequestError(page, error)
                }
            })
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PositionManagementActivity::class.java))
        }
    }

    /**
     * Returns true so the base class treats this screen as one that uses EventBus; the subscriber
     * below depends on that.
     */
    override fun isHaveEventBus(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread. Any position change reloads through the base class's
     * fetchPageInfo rather than editing the adapter's items directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPositionChangeEvent(event: PositionChangeEvent) {
        fetchPageInfo()
    }

}
