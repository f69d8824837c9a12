/*
 * Shows a company's album as two two-column grids, with photos in one and every other file type in
 * the other. The company id arrives as the "id" extra, is read in setupArguments and is appended
 * to the company detail URL in fetchPageInfo. fetchPageInfo runs once from initView, after the
 * loading view is shown. Data in the response hides the loading view and splits its file list
 * between the grids, no data shows the empty view, and a failed request shows the error view. The
 * toolbar gets a white background and status bar padding, and the status bar is made translucent
 * and light.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.CompanyAlbumPageAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CompanyInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.view.quickAdapter
import com.lzy.okgo.OkGo

class CompanyAlbumActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_company_album

    private lateinit var imageRecyclerView: RecyclerView
    private lateinit var videoRecyclerView: RecyclerView

    /**
     * This stays empty when the extra is missing, and the detail URL then ends right after the
     * constant.
     */
    private var companyId: String = ""

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("公司相册")
        imageRecyclerView = findViewById(R.id.imageRecyclerView)
        videoRecyclerView = findViewById(R.id.videoRecyclerView)

        imageRecyclerView.layoutManager = GridLayoutManager(this, 2)
        // Both grids use the same adapter type, and loadDetailInfo reaches each one through
        // quickAdapter.
        imageRecyclerView.adapter = CompanyAlbumPageAdapter()

        videoRecyclerView.layoutManager = GridLayoutManager(this, 2)
        videoRecyclerView.adapter = CompanyAlbumPageAdapter()

        showLoadingView(findViewById(R.id.contentLayout))
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<CompanyInfoDTO>>(Constants.companyDetail + companyId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<CompanyInfoDTO>>(false) {
                override fun onCallSuccess(response: LzyResponse<CompanyInfoDTO>) {
                    if (response.data != null) {
                        hideLoadingView()
                        // Data was checked as non-null just above, so the forced unwrap holds
                        // here.
                        loadDetailInfo(response.data!!)
                    } else {
                        showEmptyView()
                    }
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                }
            })
    }

    private fun loadDetailInfo(info: CompanyInfoDTO?) {
        // Photos go to the image list, every other file type to the video list
        imageRecyclerView.quickAdapter?.setNewData(info?.files?.filter { it.type == "photo" })

        // A null info or null files list gives both grids null. A list with no photos leaves the
        // image grid empty and sends everything here.
        videoRecyclerView.quickAdapter?.setNewData(info?.files?.filter { it.type != "photo" })
    }

    override fun setupArguments(args: Bundle?) {
        // A null Bundle or a missing id falls back to an empty string rather than null.
        companyId = args?.getString("id") ?: ""
    }

    override fun onStatusBarColor() {
        // The toolbar is styled only when the layout has one, but the status bar calls below run
        // either way.
        findViewById<View>(R.id.toolbar)?.let {
            it.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(it)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    companion object {
        fun start(context: Context, id: String) {
            Intent(context, CompanyAlbumActivity::class.java).also {
                // Callers must pass the company id, since it travels only in this extra.
                it.putExtra("id", id)
                context.startActivity(it)
            }
        }
    }
}
