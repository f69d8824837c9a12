/*
 * Shows one staff member's course study records. setupArguments reads the StaffInfo passed under
 * StaffListActivity.BUNDLE_STAFF_INFO, and initView uses it to set the title and a
 * StaffStudyRecordAdapter. fetchPageInfo requests the records for that staff member's userId and
 * hands the page's list to the adapter, or shows the empty view when the list is empty.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.StaffStudyRecordAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CourseStudyRecordDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.StaffInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.view.getQuickAdapter
import com.lzy.okgo.OkGo

class StaffStudyRecordActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_staff_study_record
    private var staffInfo: StaffInfo? = null
    private lateinit var recyclerView: RecyclerView

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recyclerView)
        // Without a StaffInfo the activity finishes, and the let block below skips setting the
        // title and the adapter.
        if (staffInfo == null) {
            finish()
        }
        staffInfo?.let {
            setActivityTitle(it.name)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = StaffStudyRecordAdapter()
        }
        showLoadingView(recyclerView)
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // The request URL is Constants.companyStudyRecord with the staff userId appended as text.
        OkGo.get<LzyResponse<PageInfo<CourseStudyRecordDTO?>>>(Constants.companyStudyRecord + "${staffInfo?.userId}")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseStudyRecordDTO?>>>() {
                override fun onCallSuccess(response: LzyResponse<PageInfo<CourseStudyRecordDTO?>>) {
                    // Null data, a null list or an empty list all show the empty view; otherwise
                    // the list replaces the data of the adapter found through getQuickAdapter.
                    if (response.data?.list.isNullOrEmpty()) {
                        showEmptyView()
                    } else {
                        recyclerView.getQuickAdapter<CourseStudyRecordDTO>()
                            ?.setNewData(response.data?.list)
                        hideLoadingView()
                    }
                }

                // Only the base error handling runs here; no error view is shown.
                override fun onCallError(detailMsg: String?) {
                    super.onCallError(detailMsg)
                }
            })
    }


    override fun setupArguments(args: Bundle?) {
        // The safe cast leaves staffInfo null when the args are missing or hold something other
        // than a StaffInfo, and initView then finishes the activity.
        staffInfo = args?.getSerializable(StaffListActivity.BUNDLE_STAFF_INFO) as? StaffInfo
    }

    companion object{
        fun start(context: Context,staff:StaffInfo){
            val intent = Intent(context, StaffStudyRecordActivity::class.java)
            // Uses the same key that setupArguments reads.
            intent.putExtra(StaffListActivity.BUNDLE_STAFF_INFO,staff)
            context.startActivity(intent)
        }
    }
}
