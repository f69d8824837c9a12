/*
 * Adds or edits one work-experience entry. A WorkExperienceDTO passed under the "info" extra puts
 * the screen in edit mode, which prefills the fields and shows the delete button. The title and
 * the prefill read that DTO, so they rely on setupArguments having stored it before initView runs.
 * Two lazily built pickers fill the start and end time labels. Save and delete both post to the
 * same endpoint, and either one closes the screen once the request succeeds.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.WorkTimeDataProvider
import com.gartelor.android.dialog.WorkTimePicker
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.WorkExperienceDTO
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.upJsonParam
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

class AddWorkExperienceActivity : BaseActivity(), View.OnClickListener {
    companion object {

        /**
         * Leaving work null opens the screen in add mode; the "info" key must match the one
         * setupArguments reads back.
         */
        fun start(context: Context,work: WorkExperienceDTO? = null) {
            context.startActivity(Intent(context, AddWorkExperienceActivity::class.java).apply {
                if(work != null){
                    putExtra("info",work)
                }
            })
        }

    }

    private val layoutId = R.layout.activity_add_work_experience

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * 公司名称输入框
     */
    private lateinit var companyNameText:EditText

    /**
     * 在职开始时间
     */
    private lateinit var workTimeStartText:TextView

    /**
     * 在职结束时间
     */
    private lateinit var workTimeEndText:TextView

    /**
     * 岗位名称
     */
    private lateinit var jobNameText:EditText

    /**
     * 保存按钮
     */
    private lateinit var saveBtn: SuperButton

    /**
     * 删除按钮
     */
    private lateinit var deleteBtn: SuperButton

    /**
     * The picker is built on its first show, so workTimeStartText is already bound when its
     * listener runs.
     */
    private val startTimePicker by lazy {
        WorkTimePicker(this,true).apply {
            // The third picked value is ignored. When the first two print identically, only one is
            // shown, so "X","X" gives "X", while "X","Y" gives "X-Y".
            setOnLinkagePickedListener { first, second, third ->
                workTimeStartText.text = if(TextUtils.equals(first.toString(),second.toString())){ first.toString() }else{ String.format("%s-%s",first.toString(),second.toString()) }
            }
        }
    }

    /**
     * This picker formats its result the same way as the start picker but is constructed with
     * false instead of true.
     */
    private val endTimePicker by lazy {
        WorkTimePicker(this,false).apply {
            setOnLinkagePickedListener { first, second, third ->
                workTimeEndText.text = if(TextUtils.equals(first.toString(),second.toString())){ first.toString() }else{ String.format("%s-%s",first.toString(),second.toString()) }
            }
        }
    }

    /**
     * Null means add mode; save replaces it with a new DTO the first time validation passes.
     */
    private var workExperienceDTO: WorkExperienceDTO? = null

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle(if(workExperienceDTO==null) "添加工作经历" else "编辑工作经历")

        companyNameText = findViewById(R.id.companyNameText)
        workTimeStartText = findViewById(R.id.workTimeStartText)
        workTimeStartText.setOnClickListener(this)
        workTimeEndText = findViewById(R.id.workTimeEndText)
        workTimeEndText.setOnClickListener(this)
        jobNameText = findViewById(R.id.jobNameText)
        saveBtn = findViewById(R.id.saveBtn)
        saveBtn.setOnClickListener(this)
        deleteBtn = findViewById(R.id.deleteBtn)
        deleteBtn.setOnClickListener(this)

        fetchPageInfo()
    }

    /**
     * Does nothing in add mode, so the delete button keeps the visibility set in the layout.
     */
    override fun fetchPageInfo() {
        workExperienceDTO?.also{
            companyNameText.setText(it.companyName)
            workTimeStartText.text = it.startTime
            workTimeEndText.text = it.endTime
            jobNameText.setText(it.positionName)

            deleteBtn.visibility = View.VISIBLE
        }
    }

    private fun save() {
        // The checks run in order, and the first one that fails shows its toast and stops; the
        // request is sent only when all four pass.
        if(companyNameText.text.isNullOrEmpty()){
            ToastUtils.show("请输入公司名称")
        }else if(workTimeStartText.text.isNullOrEmpty()||workTimeEndText.text.isNullOrEmpty()){
            ToastUtils.show("请设置在职时间")
        }else if(!WorkTimeDataProvider.compare(workTimeStartText.text.toString(),workTimeEndText.text.toString())){
            ToastUtils.show("开始时间不能大于结束时间")
        }else if(jobNameText.text.isNullOrEmpty()){
            ToastUtils.show("请输入岗位名称")
        }else{
            // The DTO is created only once, so a second tap after a failed request reuses the same
            // object.
            if(workExperienceDTO == null){
                workExperienceDTO = WorkExperienceDTO()
            }

            with(workExperienceDTO!!){
                companyName = companyNameText.text.toString()
                startTime = workTimeStartText.text.toString()
                endTime = workTimeEndText.text.toString()
                positionName = jobNameText.text.toString()
            }
            // The entry is sent as a one-element experienceList. Only success is acted on, which
            // shows a toast and finishes the activity.
            OkGo.post<LzyResponse<Boolean>>(Constants.resumeSetExperience)
                .upJsonParam(
                    mapOf(Pair("experienceList", listOf(workExperienceDTO))
                    )
                )
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        ToastUtils.show("设置成功")
                        finish()
                    }
                })
        }
    }

    /**
     * In add mode there is no DTO, so the tap sends nothing. Otherwise the entry's id goes to the
     * server as a one-element delIds list.
     */
    private fun delete() {
        workExperienceDTO?.let {
            OkGo.post<LzyResponse<Boolean>>(Constants.resumeSetExperience)
                .upJsonParam(
                    mapOf(Pair("delIds", listOf(it.id)))
                )
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@AddWorkExperienceActivity) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        ToastUtils.show("删除成功")
                        finish()
                    }
                })
        }
    }

    /**
     * Views are dispatched by id, and a null view or any other id is ignored.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.workTimeStartText -> {
                startTimePicker.show()
            }
            R.id.workTimeEndText -> {
                endTimePicker.show()
            }
            R.id.saveBtn -> {
                save()
            }
            R.id.deleteBtn -> {
                delete()
            }
        }
    }

    override fun setupArguments(args: Bundle?) {
        // The safe cast yields null when the extra is absent or of another type, which leaves the
        // screen in add mode.
        workExperienceDTO = args?.getSerializable("info") as? WorkExperienceDTO
    }

    override fun onStatusBarColor() {
        // The toolbar lookup is null-safe, so the white background and status-bar padding are
        // skipped if the layout has no toolbar.
        findViewById<View>(R.id.toolbar)?.apply {
            setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(this)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }
}
