/*
 * Shows the user's attachment resume as a one-row list inside a pull-to-refresh layout. initView
 * wires the list, its click handlers and the refresh listener, then shows the loading view and
 * calls fetchPageInfo. fetchPageInfo is also what pull-to-refresh and a successful delete call to
 * reload. Each fetch stops the refresh animation and replaces the loading state with the list, the
 * empty view or the error view. Tapping a row downloads its file and opens it in another app;
 * tapping the settings icon opens a bottom menu with one entry that sends a delete request.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ch.xpopup.XPopup
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.AttachmentResumeAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.BottomListDialog
import com.gartelor.android.entity.AttachmentResumeDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt.downloadFile
import com.gartelor.android.util.CommonKt.openThirdByFile
import com.gartelor.android.view.quickAdapter
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class AttachmentResumeActivity : BaseActivity(), OnRefreshListener {

    override fun getLayoutId() = R.layout.activity_attachment_resume

    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("附件简历")

        recyclerView = findViewById(R.id.recyclerView)
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)

        // The activity is its own refresh listener, so a pull runs onRefresh, which reloads
        // through fetchPageInfo.
        smartRefreshLayout.setOnRefreshListener(this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        val quickAdapter = AttachmentResumeAdapter()
        quickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = quickAdapter.getItem(position) ?: return@setOnItemChildClickListener
            // Child clicks act only on the settings icon, and a position with no item is ignored
            // before this check.
            if (view.id == R.id.settingIcon) {
                XPopup.Builder(this)
                    .asCustom(
                        BottomListDialog.Builder(this)
                            .contentList(listOf("删除"))
                            .choosePosition(0)
                            .onItemClick { index, value ->
                                OkGo.delete<LzyResponse<Boolean>>(Constants.delResumeFile).tag(quickAdapter)
                                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@AttachmentResumeActivity) {
                                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                            ToastUtils.show("删除成功")
                                            fetchPageInfo()
                                        }
                                    })
                            }
                            .build()
                    )
                    .show()
            }
        }
        quickAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = quickAdapter.getItem(position) ?: return@setOnItemClickListener
            // The row tap downloads the item's filePath. Only a non-null file from the callback is
            // passed to openThirdByFile; a null file does nothing.
            downloadFile(this, bean.filePath) { file ->
                file?.let {
                    openThirdByFile(this, it)
                }
            }
        }
        recyclerView.adapter = quickAdapter

        // The loading view goes up before the first fetch because both callback paths replace it.
        showLoadingView(smartRefreshLayout)
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<AttachmentResumeDTO>>(Constants.resumeFile)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<AttachmentResumeDTO>>() {
                override fun onCallSuccess(response: LzyResponse<AttachmentResumeDTO>) {
                    // The refresh spinner is stopped first, so it ends whether or not data came
                    // back.
                    smartRefreshLayout.finishRefresh()

                    if (response.data == null) {
                        showEmptyView()
                    } else {
                        hideLoadingView()
                        // The response carries a single AttachmentResumeDTO, so it is wrapped into
                        // a one-item list. Null data shows the empty view instead.
                        recyclerView.quickAdapter?.setNewData(listOf(response.data))
                    }
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    // After the base error handling, the spinner is stopped and the message is
                    // passed to the error view.
                    smartRefreshLayout.finishRefresh()
                    showErrorView(error)
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        fetchPageInfo()
    }

    companion object {
        fun start(context: Context) {
            Intent(context, AttachmentResumeActivity::class.java).also {
                context.startActivity(it)
            }
        }
    }
}
