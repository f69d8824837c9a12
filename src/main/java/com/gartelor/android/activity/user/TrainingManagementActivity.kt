/*
 * Lists company course groups and offers an edit toggle plus buttons to the staff list and to
 * course creation. initView binds the views and the adapter, then calls fetchPageInfo, which loads
 * all groups in one request and replaces the adapter's data. The bar button flips the adapter's
 * isEditMode and sets its own label from the new mode. The EventBus handlers call the same
 * fetchPageInfo, so every course change or delete reloads the whole list instead of patching one
 * row.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.TrainningCourseAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CompanyCourseGroupInfo
import com.gartelor.android.entity.CourseChangeEvent
import com.gartelor.android.entity.CourseDeleteEvent
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.view.bindAdapter
import com.gartelor.android.view.getQuickAdapter
import com.gartelor.android.view.onClick
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TrainingManagementActivity : BaseActivity() {

    private lateinit var courseRecyclerView: RecyclerView
    private lateinit var tvBarRightBtn: TextView
    /**
     * Shared by the edit toggle and the RecyclerView; assigned in initView.
     */
    private lateinit var mAdapter: TrainningCourseAdapter
    private lateinit var studyRecordBtn: LinearLayout

    companion object {
        fun start(context: Context){
            context.startActivity(Intent(context, TrainingManagementActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_training_management

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("培训管理")
        studyRecordBtn = findViewById<LinearLayout>(R.id.studyRecordBtn)
        courseRecyclerView = findViewById<RecyclerView>(R.id.courseRecyclerView)
        tvBarRightBtn = findViewById<TextView>(R.id.tvBarRightBtn)
        tvBarRightBtn.text = "编辑"
        tvBarRightBtn.visibility = View.VISIBLE
        // The click lambda reads mAdapter, which is assigned a few lines below; this works because
        // the lambda runs only on a click, after initView has finished.
        tvBarRightBtn.onClick {
            // The adapter's current mode is the source of truth, and the label is derived from it
            // on every click.
            val editMode = !mAdapter.isEditMode
            tvBarRightBtn.text = if (editMode) "完成" else "编辑"
            mAdapter.isEditMode = editMode
        }
        mAdapter = TrainningCourseAdapter()
        courseRecyclerView.layoutManager = LinearLayoutManager(this)
        courseRecyclerView.bindAdapter(mAdapter)

        studyRecordBtn.setOnClickListener {
            StaffListActivity.start(this)
        }
        findViewById<View>(R.id.createCourseBtn).setOnClickListener {
            CreateCompanyCourseActivity.start(this)
        }

        // First load; after this, only the two event handlers reload the list.
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // The request has no paging parameters, so the whole group list comes back in one
        // response.
        OkGo.get<LzyResponse<MutableList<CompanyCourseGroupInfo>>>(Constants.companyCourseGroup)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<MutableList<CompanyCourseGroupInfo>>>() {
                    override fun onCallSuccess(response: LzyResponse<MutableList<CompanyCourseGroupInfo>>) {
                        // Finds the adapter through the RecyclerView rather than mAdapter; if that
                        // lookup gives null, the response is dropped, and otherwise setNewData
                        // replaces the old rows instead of appending.
                        courseRecyclerView.getQuickAdapter<CompanyCourseGroupInfo>()?.setNewData(response.data)
                    }

                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                    }
                })
    }

    /**
     * The status bar is made translucent, so the white toolbar is padded by the status bar height
     * to keep it out from under the bar; light mode is set to match the white background.
     */
    override fun onStatusBarColor() {
        findViewById<View>(R.id.toolbar)?.let {
            it.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(it)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    /**
     * EventBus picks between the two handlers by event type, and each reloads the full list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCourseChangeEvent(event: CourseChangeEvent) {
        fetchPageInfo()
    }

    /**
     * Deletes are treated like changes, with a full reload instead of removing the row locally.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCourseDeleteEvent(event: CourseDeleteEvent) {
        fetchPageInfo()
    }

    /**
     * Returning true tells BaseActivity that this activity takes part in EventBus; the two
     * handlers above depend on it.
     */
    override fun isHaveEventBus(): Boolean {
        return true
    }
}
