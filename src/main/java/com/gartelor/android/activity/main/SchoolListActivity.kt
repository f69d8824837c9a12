/*
 * Shows a pinyin-indexed list of schools, lets the user filter it by name, and returns the tapped
 * school to the screen that opened it. start launches the screen through ActivityMessenger and
 * passes the SchoolInfo from the result intent to the callback. The item click listener stores
 * that object under BUNDLE_SCHOOL_INFO and finishes. loadData fetches the list and regroups it
 * into section entities in mData, which the adapter shares. The side index bar scrolls the list
 * through onIndexChanged, which asks the adapter for the first row of a section.
 */
package com.gartelor.android.activity.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.SchoolListAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.PinYinSectionEntity
import com.gartelor.android.entity.SchoolInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.LinearLayoutManagerWithSmoothScroller
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.messenger.ActivityMessenger
import com.gartelor.android.util.messenger.GhostFragment
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.zaaach.citypicker.util.ScreenUtil
import com.zaaach.citypicker.view.SideIndexBar

/**
 * 选择学校
 * 挂载:GhostFragment
 */
class SchoolListActivity : BaseActivity(),SideIndexBar.OnIndexTouchedChangedListener{
    companion object {
        private const val BUNDLE_SCHOOL_INFO = "school";
        fun start(context: Activity,action:(SchoolInfo)->Unit) {
            val intent = Intent(context, SchoolListActivity::class.java);
            // The result intent can be null, for example when the user backs out without picking,
            // so extra is null and action is never called.
            ActivityMessenger.startActivityForResult(context, intent) { it ->
                //获取返回
                val extra = it?.getSerializableExtra(BUNDLE_SCHOOL_INFO)
                // The cast is checked, so an extra that is not a SchoolInfo is ignored instead of
                // throwing.
                val school = if(extra is SchoolInfo) extra else null
                if (school != null) {
                    action(school)
                }
            }
        }
    }

    private val layoutId = R.layout.activity_staff_list

    override fun getLayoutId() = layoutId

    private lateinit var searchText : EditText
    private lateinit var searchBtn: SuperButton
    private lateinit var recyclerview: androidx.recyclerview.widget.RecyclerView
    private lateinit var mOverlayTextView: TextView
    private lateinit var mIndexBar: SideIndexBar

    private lateinit var mAdapter: SchoolListAdapter
    /**
     * This list is handed to the adapter in initView, so loadData updates it in place and then
     * notifies the adapter rather than building a new list.
     */
    private val mData = ArrayList<PinYinSectionEntity<SchoolInfo>>()


    /**
     * 初始化视图
     */
    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("选择学校")
        searchText = findViewById(R.id.searchText)
        searchBtn = findViewById(R.id.searchBtn)
        recyclerview = findViewById(R.id.recyclerview)
        mOverlayTextView = findViewById(R.id.cp_overlay)
        mIndexBar = findViewById(R.id.indexBar)

        //当前Index
        mIndexBar.setIndexItems(CommonKt.DEFAULT_INDEX)
        mIndexBar.setNavigationBarHeight(ScreenUtil.getNavigationBarHeight(this))
        mIndexBar.setOverlayTextView(mOverlayTextView)
            .setOnIndexChangedListener(this)

        //列表
        mAdapter = SchoolListAdapter(mData)
        // Taps on rows that have no item or no school payload do nothing.
        mAdapter.setOnItemClickListener { _, _, i ->
            val data = mAdapter.getItem(i)
            if (data != null) {
                val school = data.t
                if (school != null) {
                    // The key must match the one read in start, or the caller gets no school.
                    setResult(Activity.RESULT_OK, Intent().putExtra(BUNDLE_SCHOOL_INFO, school))
                    finish()
                }
            }
        }
        recyclerview.layoutManager = LinearLayoutManagerWithSmoothScroller(this)
        recyclerview.adapter = mAdapter

        //搜索
        searchBtn.setOnClickListener {
            loadData()
        }

        //开始加载
        showLoadingView(recyclerview)
        loadData()
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        OkGo.get<LzyResponse<PageInfo<SchoolInfo>>>(Constants.getSchoolList)
            .also {
                it.params("pageNo", 1)
                // The request asks for page 1 with the largest possible page size, so the whole
                // result set arrives in one response and the index can cover every section.
                it.params("pageSize", Int.MAX_VALUE)
                // A blank field sends no name parameter, so pressing search with empty text
                // reloads the unfiltered list.
                if (!searchText.text.isNullOrEmpty()){
                    it.params("name",searchText.text.toString())
                }
            }
            .tag(this)
            .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<SchoolInfo>>>(false) {

                override fun onCallSuccess(response: LzyResponse<PageInfo<SchoolInfo>>) {
                    hideLoadingView()
                    // A null page or an empty list both lead to the empty view instead of a list
                    // refresh.
                    if (response.data == null || response.data.list.isNullOrEmpty()) {
                        showEmptyView()
                    } else {
                        mData.clear()
                        mData.addAll(CommonKt.parsePinYinSection(response.data.list))
                        mAdapter.notifyDataSetChanged()
                    }
                }

                override fun onCallError(error: String?) {
                    showErrorView(error)
                }

            })
    }


    override fun onIndexChanged(index: String?, position: Int) {
        index?.let {
            // A result of -1 means the adapter has no row for that letter, so the list stays where
            // it is.
            val itemPosition = mAdapter.scrollToSection(index)
            if (itemPosition != -1) {
                recyclerview.smoothScrollToPosition(itemPosition)
            }
        }
    }


    /**
     * 自定义StatusBar
     */
    override fun onStatusBarColor() {
        // The safe call skips the toolbar styling if the layout has no toolbar, and the
        // window-wide status bar calls below still run.
        findViewById<View>(R.id.toolbar)?.run {
            setBackgroundColor(Color.WHITE)
            //由于toolbar透明,所以讲Padding设置为statusbar高度
            UIStatusBarHelper.setStatusBarHeightWithPadding(this)
        }
        //漫透明
        UIStatusBarHelper.translucent(this)
        //统一模式
        UIStatusBarHelper.setStatusBarLightMode(this)
    }
}
