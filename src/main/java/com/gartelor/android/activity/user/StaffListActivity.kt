/*
 * Shows a company's staff grouped into pinyin sections, with a side letter bar for jumping between
 * sections and a search box that filters by name. setupArguments stores the title, and initView
 * then wires the views, builds the adapter over mData and makes the first request. fetchPageInfo
 * asks for the staff of the logged-in user's company, and loadData rebuilds mData from the
 * response. The list reloads after every search edit and on each StaffChangeEvent, and tapping a
 * staff row opens that person's study records.
 */
package com.gartelor.android.activity.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.adapter.user.StaffListAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PinYinSectionEntity
import com.gartelor.android.entity.StaffChangeEvent
import com.gartelor.android.entity.StaffInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.LinearLayoutManagerWithSmoothScroller
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.messenger.ActivityMessenger
import com.gartelor.android.view.textChange
import com.lzy.okgo.OkGo
import com.zaaach.citypicker.util.ScreenUtil
import com.zaaach.citypicker.view.SideIndexBar

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the index bar listener so that touching a letter scrolls the list through
 * onIndexChanged.
 */
class StaffListActivity : BaseActivity(), SideIndexBar.OnIndexTouchedChangedListener {
    override fun getLayoutId(): Int = R.layout.activity_staff_list
    private lateinit var mIndexBar: SideIndexBar
    private lateinit var mOverlayTextView: TextView //显示指示器
    /**
     * Set in setupArguments and read in initView, so setupArguments must run first or the lateinit
     * access throws.
     */
    private lateinit var title: String
    private lateinit var recyclerview: RecyclerView
    /**
     * Shared with mAdapter as its backing list; loadData changes this same instance in place
     * instead of replacing the reference.
     */
    private val mData: ArrayList<PinYinSectionEntity<StaffInfo>> = arrayListOf()
    private lateinit var mAdapter: StaffListAdapter
    private lateinit var searchText: EditText
    private lateinit var searchBtn: SuperButton

    override fun isHaveEventBus() = true

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle(title)
        findViewById<TextView>(R.id.tvBarRightBtn).apply {
            text = "新增员工"
            visibility = View.VISIBLE
            setOnClickListener {
                AddOrEditStaffActivity.start(this@StaffListActivity)
            }
        }
        searchText = findViewById(R.id.searchText)
        searchBtn = findViewById(R.id.searchBtn)
        recyclerview = findViewById(R.id.recyclerview)
        mOverlayTextView = findViewById(R.id.cp_overlay)
        mIndexBar = findViewById(R.id.indexBar)
        // The bar shows the letters in CommonKt.DEFAULT_INDEX; onIndexChanged maps a touched
        // letter to a section in the adapter.
        mIndexBar.setIndexItems(CommonKt.DEFAULT_INDEX)
        mIndexBar.setNavigationBarHeight(ScreenUtil.getNavigationBarHeight(this))
        mIndexBar.setOverlayTextView(mOverlayTextView)
            .setOnIndexChangedListener(this)

        mAdapter = StaffListAdapter(mData)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            // Only rows whose t holds a StaffInfo open that staff member's study records; a null
            // item or null t does nothing.
            item?.t?.let {
                StaffStudyRecordActivity.start(this, it)
            }
        }

        recyclerview.layoutManager = LinearLayoutManagerWithSmoothScroller(this)
        recyclerview.adapter = mAdapter

        val contentLayout = findViewById<View>(R.id.contentLayout)
        // The loading view covers contentLayout until a response arrives; after the first fetch,
        // each edit of the search text sends a new request using the current text as the name
        // filter.
        showLoadingView(contentLayout)
        fetchPageInfo()
        searchText.textChange {
            fetchPageInfo()
        }
    }

    override fun fetchPageInfo() {
        // Filters by the logged-in user's companyId and the current search text; the tag groups
        // the request under this activity for OkGo's tag-based cancelling.
        OkGo.get<LzyResponse<List<StaffInfo>>>(Constants.companyStaffs)
            .params("companyId", UserManager.userInfo().companyId)
            .params("name", searchText.text.toString())
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<StaffInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<StaffInfo>>) {
                    val body = response.data
                    // A null or empty list, including a search with no matches, switches to the
                    // empty view and leaves the old sections in mData unchanged.
                    if (body.isNullOrEmpty()) {
                        showEmptyView()
                    } else {
                        hideLoadingView()
                        loadData(body)
                    }
                }

                override fun onCallError(detailMsg: String?) {
                    super.onCallError(detailMsg)
                    showErrorView(detailMsg)
                }
            })
    }

    private fun loadData(staffs: List<StaffInfo>) {
        mData.clear()
        // CommonKt.parsePinYinSection turns the flat staff list into PinYinSectionEntity rows,
        // which the adapter and scrollToSection both work from.
        mData.addAll(CommonKt.parsePinYinSection(staffs))
        mAdapter.notifyDataSetChanged()
    }

    override fun onIndexChanged(index: String?, position: Int) {
        if (index == null) {
            return
        }
        // If the touched letter has no section, scrollToSection returns -1 and the list stays
        // where it is; otherwise the list smooth-scrolls to that section's position.
        val sectionPosition = mAdapter.scrollToSection(index)
        if (sectionPosition != -1) {
            recyclerview.smoothScrollToPosition(sectionPosition)
        }
    }

    override fun setupArguments(args: Bundle?) {
        // Falls back to an empty title when the args or the title extra are missing.
        title = args?.getString("title") ?: ""
    }

    /**
     * Any StaffChangeEvent, delivered on the main thread, reloads the list using the current
     * search text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStaffChangeEvent(event: StaffChangeEvent) {
        fetchPageInfo()
    }

    override fun onStatusBarColor() {
        // Paints the toolbar white and pads it by the status bar height, so its content sits below
        // the translucent light-mode status bar.
        findViewById<View>(R.id.toolbar)?.apply {
            setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(this)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    companion object {
        /**
         * Extra key for a StaffInfo, used by StaffStudyRecordActivity and by the result callback
         * in start.
         */
        val BUNDLE_STAFF_INFO = "staffInfo"

        fun start(context: Activity, title: String = "员工学习记录", action: (StaffInfo) -> Unit) {
            val intent = getIntent(
                context,
                title
            )
            // action runs only when the returned data holds a StaffInfo under BUNDLE_STAFF_INFO; a
            // null intent or any other payload is dropped.
            ActivityMessenger.startActivityForResult(context, intent) { data ->
                val item = data?.getSerializableExtra(BUNDLE_STAFF_INFO)
                if (item is StaffInfo) action(item)
            }
        }

        fun start(context: Activity, title: String = "员工学习记录") {
            context.startActivity(getIntent(context, title))
        }

        /**
         * Both start variants build their intent here, and the title extra is the value
         * setupArguments reads back.
         */
        fun getIntent(context: Activity, title: String = "员工学习记录"): Intent {
            val intent = Intent(context, StaffListActivity::class.java)
            intent.putExtra("title", title)
            return intent
        }
    }
}
