/*
 * Shows the details of one certification, fetched by the id that start passes in the "id" extra
 * and setupArguments reads back. initView binds the views and attaches adapters to both lists. It
 * then shows a loading view and calls fetchPageInfo. On success the loading view is hidden and
 * loadPageInfo fills the image, texts, tag list and training grid and wires the consulting button.
 * On error the error view replaces the content. The adapters must be attached before loadPageInfo
 * runs, because it fetches them back from the RecyclerViews to hand them data.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allen.library.SuperButton
import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.main.CourseTagAdapter
import com.gartelor.android.adapter.main.TrainingAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CertificationInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.TagInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt
import com.gartelor.android.view.bindAdapter
import com.gartelor.android.view.getQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.lzy.okgo.OkGo
import com.gartelor.android.util.CommonKt.formatHtml

class CertificationDetailActivity : BaseActivity() {
    companion object {
        /**
         * The extra key "id" must match the key setupArguments reads, or the page requests an
         * empty id.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, CertificationDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private lateinit var certificateImage: ImageView
    private lateinit var certificateNameText: TextView
    private lateinit var certificateInfoText: TextView
    private lateinit var nestedScrollView: View
    private lateinit var qualificationsCerRecyclerView: TextView
    private lateinit var relevantCourseRecyclerView: RecyclerView
    private lateinit var trainingRecyclerView: RecyclerView
    private lateinit var consultingBtn: SuperButton
    private lateinit var examBtn: SuperButton

    /**
     * Stays empty when no id extra arrives, so the request URL becomes Constants.exam followed by
     * a bare trailing slash.
     */
    private var id = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_certification_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("证书详情")

        nestedScrollView = findViewById(R.id.nestedScrollView)
        certificateImage = findViewById(R.id.certificateImage)
        certificateNameText = findViewById(R.id.certificateNameText)
        certificateInfoText = findViewById(R.id.certificateInfoText)
        qualificationsCerRecyclerView = findViewById(R.id.qualificationsCerRecyclerView)
        relevantCourseRecyclerView = findViewById(R.id.relevantCourseRecyclerView)
        trainingRecyclerView = findViewById(R.id.trainingRecyclerView)
        consultingBtn = findViewById(R.id.consultingBtn)
        examBtn = findViewById(R.id.examBtn)

        // A Flexbox layout lets the variable-width course tags wrap onto new lines instead of
        // scrolling in one row.
        relevantCourseRecyclerView.layoutManager = FlexboxLayoutManager(this)
        relevantCourseRecyclerView.adapter = CourseTagAdapter()

        // Three columns, so for example seven mechanism paths lay out as rows of 3, 3 and 1.
        trainingRecyclerView.layoutManager = GridLayoutManager(this, 3)
        trainingRecyclerView.bindAdapter(TrainingAdapter())

        // Covers the scroll content until the request either succeeds or fails.
        showLoadingView(nestedScrollView)

        fetchPageInfo()
    }

    override fun setupArguments(args: Bundle?) {
        id = args?.getString("id") ?: ""
    }

    override fun fetchPageInfo() {
        // Builds the request path by appending the id, and tags it with this activity so OkGo can
        // cancel it by tag.
        OkGo.get<LzyResponse<CertificationInfoDTO>>(Constants.exam + "/" + id)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<CertificationInfoDTO>>(false) {
                override fun onCallSuccess(response: LzyResponse<CertificationInfoDTO>) {
                    hideLoadingView()
                    loadPageInfo(response.data)
                }

                // Runs the base callback's error handling first, then swaps the page for the error
                // view with the message, which may be null.
                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                }
            })
    }

    private fun loadPageInfo(data: CertificationInfoDTO) {
        Glide.with(certificateImage).load(data.cover).into(certificateImage)
        certificateNameText.text = data.title
        certificateInfoText.formatHtml(data.synopsis)
        qualificationsCerRecyclerView.formatHtml(data.introduction)
        // Each tag name string is wrapped in a TagInfo for the tag adapter; the safe call skips
        // the update when no matching adapter is found.
        relevantCourseRecyclerView.getQuickAdapter<TagInfo>()?.setNewData(data.tagNames.map {
            TagInfo(it)
        })
        trainingRecyclerView.getQuickAdapter<String>()?.setNewData(data.mechanismPaths)

        // The listener is set only after data arrives, so tapping before then does nothing; it
        // opens the certification's link titled with its name.
        consultingBtn.setOnClickListener {
            BrowserActivity.start(this, data.links, data.title)
        }
    }
}
