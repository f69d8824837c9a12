/*
 * Lets the user add, edit or delete one education entry of a resume. start launches the screen and
 * may pass an existing entry under "info". setupArguments reads that entry back, and whether it is
 * present decides the title, the prefilled fields and the delete button. Two lazily built pickers
 * fill the start and end time fields. save checks the fields, copies them into the entry and posts
 * it, while delete posts only the entry's id to the same endpoint; both close the screen on
 * success.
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
import com.gartelor.android.entity.EducationalExperienceDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.upJsonParam
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

class AddEducationExperienceActivity : BaseActivity(), View.OnClickListener {

    private val layoutId = R.layout.activity_add_education_experience
    private lateinit var schoolNameText: EditText
    private lateinit var userMajorText: EditText
    private lateinit var schoolTimeStartText: TextView
    private lateinit var schoolTimeEndText: TextView
    private lateinit var deleteBtn: SuperButton
    private lateinit var saveBtn: SuperButton

    /**
     * Null means add mode, and non-null means edit mode. Set only by setupArguments and then
     * mutated in place by save.
     */
    private var educationalExperienceDTO: EducationalExperienceDTO? = null

    /**
     * Built on first tap. The listener shows a single value when both picked columns are equal,
     * e.g. 2019 and 2019 give "2019", otherwise it joins them, e.g. 2019 and 09 give "2019-09".
     * The third value is ignored.
     */
    private val startTimePicker: WorkTimePicker by lazy {
        val picker = WorkTimePicker(this, true)
        picker.setOnLinkagePickedListener { first, second, third -> schoolTimeStartText.text = if(TextUtils.equals(first.toString(), second.toString())) first.toString() else String.format("%s-%s", first.toString(), second.toString()) }
        return@lazy picker
    }

    /**
     * Same formatting as startTimePicker, but it writes into the end field and passes false to the
     * picker.
     */
    private val endTimePicker: WorkTimePicker by lazy {
        val picker = WorkTimePicker(this, false)
        picker.setOnLinkagePickedListener { first, second, third -> schoolTimeEndText.text = if(TextUtils.equals(first.toString(), second.toString())) first.toString() else String.format("%s-%s", first.toString(), second.toString()) }
        return@lazy picker
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Reads educationalExperienceDTO, so the edit title appears only if setupArguments has
        // already set it.
        setActivityTitle(if(educationalExperienceDTO == null) "添加教育经历" else "编辑教育经历")
        schoolNameText = findViewById<EditText>(R.id.schoolNameText)
        userMajorText = findViewById<EditText>(R.id.userMajorText)
        schoolTimeStartText = findViewById<TextView>(R.id.schoolTimeStartText)
        schoolTimeStartText.setOnClickListener(this)

        schoolTimeEndText = findViewById<TextView>(R.id.schoolTimeEndText)
        schoolTimeEndText.setOnClickListener(this)

        deleteBtn = findViewById<SuperButton>(R.id.deleteBtn)
        deleteBtn.setOnClickListener(this)
        saveBtn = findViewById<SuperButton>(R.id.saveBtn)
        saveBtn.setOnClickListener(this)

        // Must come after the views are bound above, because it writes into them.
        fetchPageInfo()
    }

    /**
     * Does nothing in add mode, so the fields stay empty and deleteBtn keeps its layout
     * visibility.
     */
    override fun fetchPageInfo() {
        educationalExperienceDTO?.let {
            schoolNameText.setText(it.schoolName)
            schoolTimeStartText.setText(it.startTime)
            schoolTimeEndText.setText(it.endTime)
            userMajorText.setText(it.majorCourses)

            deleteBtn.visibility = View.VISIBLE
        }
    }

    /**
     * Checks run in order and stop at the first failure: school name, major, both times present,
     * then the start/end order via WorkTimeDataProvider.compare.
     */
    private fun save() {
        if(schoolNameText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入学校名称")
            return
        }
        if(userMajorText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入专业名称")
            return
        }
        if(schoolTimeStartText.text.isNullOrEmpty() || schoolTimeEndText.text.isNullOrEmpty()) {
            ToastUtils.show("请设置时间")
            return
        } else {
            if(!WorkTimeDataProvider.compare(schoolTimeStartText.text.toString(), schoolTimeEndText.text.toString())) {
                ToastUtils.show("开始时间不能大于结束时间")
                return
            }
        }
        // Reusing the edit-mode object keeps its other fields, including id, in the request. A new
        // object is used only in add mode.
        val dto = educationalExperienceDTO ?: EducationalExperienceDTO()
        dto.schoolName = schoolNameText.text.toString()
        dto.startTime = schoolTimeStartText.text.toString()
        dto.endTime = schoolTimeEndText.text.toString()
        dto.majorCourses = userMajorText.text.toString()
        // Sends a list of one entry under "educationList". The request is tagged with this
        // activity so it can be cancelled by tag.
        OkGo.post<LzyResponse<Boolean>>(Constants.resumeSetEducation)
            .upJsonParam(mapOf("educationList" to listOf(dto)))
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@AddEducationExperienceActivity) {
                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                    ToastUtils.show("设置成功")
                    finish()
                }
            })
    }

    /**
     * A no-op in add mode. It uses the same endpoint as save, but sends the entry's id under
     * "delIds" instead of an education list.
     */
    private fun delete() {
        educationalExperienceDTO?.let {
            OkGo.post<LzyResponse<Boolean>>(Constants.resumeSetEducation)
                .upJsonParam(mapOf("delIds" to listOf(it.id)))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@AddEducationExperienceActivity) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        ToastUtils.show("删除成功")
                        finish()
                    }
                })
        }
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when(v?.id) {
            R.id.schoolTimeStartText -> {
                startTimePicker.show()
            }
            R.id.schoolTimeEndText -> {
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
        // The safe cast yields null when the extra is missing or of another type, which falls back
        // to add mode.
        educationalExperienceDTO = args?.getSerializable("info") as? EducationalExperienceDTO
    }

    override fun onStatusBarColor() {
        val toolbar = findViewById<View>(R.id.toolbar)
        // The toolbar may be absent from the layout, so padding is applied only when it is found.
        toolbar?.let {
            it.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(it)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    companion object {
        fun start(context: Context, education: EducationalExperienceDTO? = null) {
            val intent = Intent(context, AddEducationExperienceActivity::class.java)
            // Omits the extra when no entry is given. The "info" key must match the one read in
            // setupArguments.
            education?.let {
                intent.putExtra("info", it)
            }
            context.startActivity(intent)
        }
    }
}
