/*
 * Lets a job seeker view and edit the basic part of their online resume. initView binds the views
 * and routes every clickable row to onClick, then requests the current resume. The response fills
 * the form and is kept in mPersonDetailInfo. Pickers and dialogs write their choice into a display
 * text, and most also store it in a selection field. save rejects any empty field, then builds a
 * JSON body, sends it with PUT and closes the screen on success. Each picker-backed value in that
 * body comes from the new selection if one was made, or else from the loaded resume.
 */
package com.gartelor.android.activity.user

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.BottomWheelDialog
import com.gartelor.android.dialog.SalaryPicker
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LocationInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.AndroidBug5497Workaround
import com.gartelor.android.util.CommonKt.chooseCity
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.util.CommonKt.parseGender
import com.gartelor.android.util.CommonKt.parseInt
import com.gartelor.android.util.CommonKt.parseRangeLable
import com.gartelor.android.util.CommonKt.parseSalary
import com.gartelor.android.util.CommonKt.showEducationChooseDialog
import com.gartelor.android.util.CommonKt.showJobStatusChooseDialog
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.formatTwo
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.NumberPicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

class EditResumeBasicInfoActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_edit_resume_basic_info


    private lateinit var userNameText: EditText //用户姓名

    private lateinit var expectPositionText: EditText //用户期望职位
    private lateinit var expactSalaryText: TextView //期望薪资
    private lateinit var expactSalaryBtn: LinearLayout
    private lateinit var seekStatusText: TextView // 求职状态
    private lateinit var seekStatusBtn: LinearLayout  //求职状态按钮
    private lateinit var userAddressText: TextView //城市


    private lateinit var userPhoneText: EditText //用户手机号
    private lateinit var userEmailText: EditText //用户邮箱
    internal lateinit var userGenderText: TextView //用户性别
    private lateinit var userBirthDayText: TextView //生日

    private lateinit var workYearText: TextView
    private lateinit var userMajorText: TextView//学历

    private lateinit var detailAddressText: EditText

    private lateinit var userIntroText: EditText //用户的个人介绍

    private lateinit var saveBtn: SuperButton  //保存按钮


    /**
     * The raw strings from the first two salary wheels. While null, save re-sends the loaded
     * wantJob minMoney and maxMoney instead.
     */
    private var salaryPair: Pair<String, String>? = null
    /**
     * Job status picked in this session. Its key is sent as wantJob.status, and null means the
     * loaded status is kept.
     */
    private var statusInfo: KeyValuePair? = null

    /**
     * Gender picked in this session. Its key is sent as sex, and null means the loaded sex is
     * re-sent.
     */
    internal var chooseGender: KeyValuePair? = null
    private var chooseEducation: KeyValuePair? = null

    /**
     * City picked in this session. When set, its codes replace the loaded address codes in the
     * save body, with countyCode sent as areaCode.
     */
    private var chooseLocation: LocationInfo? = null

    private lateinit var nestedScrollView: NestedScrollView

    override fun initView(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)
        setActivityTitle("在线简历")

        userNameText= findViewById(R.id.userNameText)

        expectPositionText= findViewById(R.id.expectPositionText)
        expactSalaryText= findViewById(R.id.expactSalaryText)
        expactSalaryBtn= findViewById(R.id.expactSalaryBtn)
        expactSalaryBtn.setOnClickListener(this)
        seekStatusText= findViewById(R.id.seekStatusText)
        seekStatusBtn= findViewById(R.id.seekStatusBtn)
        userAddressText= findViewById(R.id.userAddressText)
        seekStatusBtn.setOnClickListener(this)
        findViewById<View>(R.id.genderBtn).setOnClickListener(this)
        findViewById<View>(R.id.birthDayBtn).setOnClickListener(this)
        findViewById<View>(R.id.workYearBtn).setOnClickListener(this)
        findViewById<View>(R.id.userMajorBtn).setOnClickListener(this)
        findViewById<View>(R.id.userAddressBtn).setOnClickListener(this)

        userPhoneText = findViewById( R.id.userPhoneText)
        userEmailText = findViewById(R.id.userEmailText)
        userGenderText= findViewById(R.id.userGenderText)
        userBirthDayText = findViewById(R.id.userBirthDayText)
        workYearText = findViewById(R.id.workYearText)
        userMajorText= findViewById( R.id.userMajorText)


        detailAddressText= findViewById(R.id.detailAddressText)
        userIntroText= findViewById(R.id.userIntroText)

        saveBtn= findViewById(R.id.saveBtn)
        saveBtn.setOnClickListener(this)
        nestedScrollView= findViewById(R.id.nestedScrollView)
        // Runs last because loadMineResumeInfo writes into the views, which must already be bound.
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // The request is tagged with this activity. Only a successful response reaches
        // loadMineResumeInfo, so on failure the form stays empty.
        OkGo.get<LzyResponse<PersonDetailInfo>>(Constants.onlineResume)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PersonDetailInfo>>() {
                override fun onCallSuccess(response: LzyResponse<PersonDetailInfo>) {
                    loadMineResumeInfo(response.data)
                }
            })

    }

    /**
     * Stays null until the resume loads. save reads it for unchanged picker values and for fields
     * this screen does not show (major, idCard, nativePlace, schoolId), so a save before loading
     * sends those as null.
     */
    private var mPersonDetailInfo: PersonDetailInfo? = null

    /**
     * Fills the form only and leaves the selection fields untouched, so a choice made earlier in
     * the session still wins at save time.
     */
    private fun loadMineResumeInfo(info: PersonDetailInfo) {
        mPersonDetailInfo = info
        userNameText.setText(info.name.parseEmpty())
        val wantJob = info.wantJob
        expectPositionText.setText(wantJob?.wantJob.parseEmpty())
        // Salary is shown as a label built from min and max money, while salaryPair stays null. An
        // unchanged salary is therefore re-sent as the original numbers, not parsed back from this
        // label.
        expactSalaryText.setText(parseRangeLable(wantJob?.minMoney, wantJob?.maxMoney))
        seekStatusText.setText(wantJob?.statusValue)

        userPhoneText.setText(info.telPhone.parseEmpty())
        userEmailText.setText(info.email.parseEmpty())
        userBirthDayText.setText(info.birthday)
        userAddressText.setText(info.getAddressShowText(false))
        userGenderText.setText(info.sex.parseGender())
        // Shown as the parsed number followed by 年, e.g. 3 gives "3年". save reads it back from
        // this text through parseSalary.
        workYearText.setText(""+ info.workYear.parseInt()+"年")

        userMajorText.setText(info.educationValue)
        detailAddressText.setText(info.address.parseEmpty())
        userIntroText.setText(info.introduction.parseEmpty())
    }

    /**
     * Checks the fields in screen order, stops at the first empty one and shows its message. Only
     * emptiness is checked, not format.
     */
    private fun save() {

        if (userNameText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入姓名")
            return
        }

        if (expectPositionText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入期望职位")
            return
        }

        if (expactSalaryText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择期望薪资")
            return
        }

        if (seekStatusText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择求职状态")
            return
        }

        if (userPhoneText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入手机号")
            return
        }

        if (userEmailText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入邮箱")
            return
        }

        if (userGenderText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择性别")
            return
        }

        if (userBirthDayText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择生日")
            return
        }

        if (workYearText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择工作年限")
            return
        }

        if (userMajorText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择学历")
            return
        }

        if (userAddressText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择城市")
            return
        }

        if (detailAddressText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入详细地址")
            return
        }

        if (userIntroText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入个人介绍")
            return
        }


        val put = OkGo.put<LzyResponse<String>>(Constants.seekerModifyMy)
        // Text fields are sent as typed. workYear is parsed from its display text, either "3年"
        // from loading or "3 年" from the picker.
        val map = hashMapOf<String, Any?>(
            "name" to userNameText.text.toString(),

            "birthday" to userBirthDayText.text.toString(),

            "major" to mPersonDetailInfo?.major,

            "email" to userEmailText.text.toString(),

            "telPhone" to userPhoneText.text.toString(),

            "introduction" to userIntroText.text.toString(),
            "workYear" to workYearText.text.toString().parseSalary(),
            "address" to detailAddressText.text.toString(),
        )

        // Sends a new gender's key if one was picked, or else the sex value from the loaded
        // resume.
        if (chooseGender != null) {
            map["sex"] = chooseGender!!.key
        } else {
            map["sex"] = mPersonDetailInfo?.sex
        }

        // These are not editable here and are copied from the loaded resume so the update keeps
        // them.
        map["idCard"] = mPersonDetailInfo?.idCard
        map["nativePlace"] = mPersonDetailInfo?.nativePlace
        map["schoolId"] = mPersonDetailInfo?.schoolId

        if (chooseEducation != null) {
            map["education"] = chooseEducation!!.key
        } else {

            map["education"] = mPersonDetailInfo?.education
        }

        // All four address values come from the same source, either the new pick or the loaded
        // resume, so codes and name stay consistent.
        if (chooseLocation != null) {
            map["provinceCode"] = chooseLocation!!.provinceCode
            map["cityCode"] = chooseLocation!!.cityCode
            map["areaCode"] = chooseLocation!!.countyCode
            map["addressCodeName"] = chooseLocation!!.remoteText
        } else {
            map["provinceCode"] = mPersonDetailInfo?.provinceCode
            map["cityCode"] = mPersonDetailInfo?.cityCode
            map["areaCode"] = mPersonDetailInfo?.areaCode
            map["addressCodeName"] = mPersonDetailInfo?.addressCodeName
        }

        // wantJob is a nested object in the body.
        val wantJobData = hashMapOf<String, Any?>(
            "wantJob" to expectPositionText.text.toString(),

        )

        // It is attached before status and salary are filled in. This works because the same map
        // is mutated afterwards.
        map["wantJob"] = wantJobData

        //职业状态
        if (statusInfo != null) {
            wantJobData["status"] = statusInfo!!.key
        } else {
            wantJobData["status"] = mPersonDetailInfo?.wantJob?.status
        }


        //期望薪资
        if (salaryPair != null) {
            // Each wheel string is parsed through parseSalary before sending.
            wantJobData["minMoney"] = salaryPair!!.first.parseSalary()
            wantJobData["maxMoney"] = salaryPair!!.second.parseSalary()
        } else {
            wantJobData["minMoney"] = mPersonDetailInfo?.wantJob?.minMoney
            wantJobData["maxMoney"] = mPersonDetailInfo?.wantJob?.maxMoney
        }

        // upJsonParam sends the map as the JSON body. The callback gets this activity, and on
        // success it shows a toast and closes the screen.
        put.upJsonParam(map)
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<String>>(activity = this) {
                override fun onCallSuccess(response: LzyResponse<String>) {
                    ToastUtils.show("保存成功")
                    finish()
                }
            })

    }

    /**
     * Built once on first click and reused. The third linkage value is ignored. Picking 5 and 8
     * shows "5-8" and stores ("5","8") in salaryPair.
     */
    private val salaryPicker by lazy {
        SalaryPicker(this).apply {
            setOnLinkagePickedListener { first, second, third ->
                salaryPair = first.toString() to second.toString()
                expactSalaryText.setText(String.format("%s-%s", first.toString(), second.toString()))
            }
        }
    }

    /**
     * Lists Constants.genderArray. A pick stores the KeyValuePair, shows its value and later sends
     * its key.
     */
    private val genderDialog: Dialog by lazy {
        BottomWheelDialog<KeyValuePair>(this)
            .title("选择性别")
            .contentList(Constants.genderArray)
            .onItemClick { _, data: KeyValuePair ->
                chooseGender = data
                userGenderText.setText(data.value)
            }
            .build()
    }

    /**
     * Allows dates from 50 years back up to today. The pick only writes text as year-month-day,
     * with month and day passed through formatTwo, and save sends that text.
     */
    private val birthdayPicker by lazy {
        DatePicker(this).apply {
            wheelLayout.setRange(
                DateEntity.yearOnFuture(-50),
                DateEntity.today()
            )
            setOnDatePickedListener { year, month, day ->
                userBirthDayText.setText(String.format("%d-%s-%s", year, month.formatTwo(), day.formatTwo()))
            }
        }
    }

    /**
     * Offers 0 to 60 in steps of 1, with each wheel item shown as "N年". A pick only writes "N 年"
     * into the text, which save parses.
     */
    private val workTimePicker by lazy {
        NumberPicker(this).apply {
            setRange(0, 60, 1)
            setFormatter {
                return@setFormatter "${it}年"
            }
            setOnNumberPickedListener { position, item ->
                workYearText.setText(String.format("%s 年", item.toString()))
            }

        }
    }

    /**
     * Dispatches by view id. A null view matches no branch and does nothing.
     */
    override fun onClick(v: View?) {

        if(v?.id == R.id.expactSalaryBtn) {
            salaryPicker.show()
        }else if(v?.id ==R.id.seekStatusBtn){
            // A status pick keeps the item for its key and shows its value.
            showJobStatusChooseDialog(this@EditResumeBasicInfoActivity){ _, item ->
                statusInfo = item
                seekStatusText.setText(item.value)
            }
        }else if(v?.id == R.id.genderBtn){
            genderDialog.show()
        } else if(v?.id == R.id.birthDayBtn) {
            birthdayPicker.show()
        } else if(v?.id ==R.id.workYearBtn) {
            workTimePicker.show()
        } else if(v?.id ==R.id.userMajorBtn) {
            // A pick is stored in chooseEducation, whose key replaces the loaded education at save
            // time.
            showEducationChooseDialog(this){ _, value ->
                chooseEducation = value
                userMajorText.setText(value.value)
            }
        } else if (v?.id == R.id.userAddressBtn) {
            // The picked LocationInfo is kept whole for its codes, and only showText is displayed.
            chooseCity(this) {
                chooseLocation = it
                userAddressText.setText(it.showText)
            }
        }else if(v?.id ==R.id.saveBtn) {
            save()
        }

    }

    companion object {
        /**
         * Starts the screen with no extras. It loads its own data in initView.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, EditResumeBasicInfoActivity::class.java))
        }
    }
}
