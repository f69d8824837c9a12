/*
 * Lists the user's certificates, lets each be deleted, and opens the add screen from the toolbar
 * button. initView wires the list, the delete click and the loading view but loads nothing itself.
 * fetchPageInfo runs from onResume, so the list is fetched on first show and again after returning
 * from the add screen. Entries whose type is "6" are dropped before display. A delete request
 * targets the certificate's id, and on success DeleteCertificateCallback removes the row locally
 * without refetching.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.EditResumeCertificationAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CertificatesInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.view.getQuickAdapter
import com.lzy.okgo.OkGo

/**
 * Description: 证书认证
 */
class EditResumeCertificationActivity : BaseActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, EditResumeCertificationActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var certificationRecyclerView: RecyclerView

    private lateinit var tvBarRightBtn: TextView

    override fun getLayoutId(): Int = R.layout.activity_edit_resume_certification

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("我的证书")
        certificationRecyclerView = findViewById(R.id.certificationRecyclerView)
        tvBarRightBtn = findViewById(R.id.tvBarRightBtn)
        tvBarRightBtn.text = "添加证书"
        tvBarRightBtn.setOnClickListener {
            AddResumeCertificationActivity.start(this)
        }
        tvBarRightBtn.visibility = View.VISIBLE
        certificationRecyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = EditResumeCertificationAdapter()
        adapter.setOnItemChildClickListener { baseAdapter, view, position ->
            val info = adapter.getItem(position) ?: return@setOnItemChildClickListener
            if (view.id == R.id.deleteBtn) {
                // The certificate id is appended straight onto the delete path, and this request
                // is tagged with the adapter rather than the activity.
                OkGo.delete<LzyResponse<Boolean>>(Constants.resumeDelCertificate + info.id)
                    .tag(adapter)
                    .execute(
                        DeleteCertificateCallback(
                            this@EditResumeCertificationActivity,
                            adapter,
                            position
                        )
                    )
            }
        }
        certificationRecyclerView.adapter = adapter
        // The loading view stays up until fetchPageInfo, called from onResume, shows data, the
        // empty view or the error view.
        showLoadingView(certificationRecyclerView)
    }

    /**
     * Paints the toolbar white and pads it by the status bar height, then makes the status bar
     * translucent and switches it to light mode.
     */
    override fun onStatusBarColor() {
        findViewById<View>(R.id.toolbar)?.let {
            it.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(it)
        }
        UIStatusBarHelper.translucent(this@EditResumeCertificationActivity)
        UIStatusBarHelper.setStatusBarLightMode(this@EditResumeCertificationActivity)
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<List<CertificatesInfo>>>(Constants.resumeGetCertificates)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<CertificatesInfo>>>(false) {

                override fun onCallSuccess(response: LzyResponse<List<CertificatesInfo>>) {
                    val list = response.data?.filter {
                        // 过滤掉 type 为 "6" 的条目
                        it.type != "6"
                    }
                    // A result that is empty after filtering also shows the empty view; for
                    // example, a response holding only type "6" entries.
                    if (list.isNullOrEmpty()) {
                        showEmptyView()
                    } else {
                        hideLoadingView()
                        certificationRecyclerView.getQuickAdapter<CertificatesInfo>()
                            ?.setNewData(list)
                    }
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                }
            })
    }

    /**
     * Refetching on every resume picks up certificates added on AddResumeCertificationActivity and
     * replaces the whole list.
     */
    override fun onResume() {
        super.onResume()
        fetchPageInfo()
    }


}
