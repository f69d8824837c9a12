/*
 * Collects a job seeker's expected salary range, desired position, city and job-search status,
 * then posts them as JSON and opens the main screen. Taps on the fields all go through onClick,
 * which opens a picker or dialog. Each picker callback stores its choice in salaryPair,
 * chooseLocation or statusInfo and shows it in the matching text view. saveInfo needs all four
 * inputs before it sends anything. On success it starts MainActivity and finishes this screen.
 */
package com.gartelor.android.activity.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.SalaryPicker
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LocationInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt.chooseCity
import com.gartelor.android.util.CommonKt.parseSalary
import com.gartelor.android.util.CommonKt.showJobStatusChooseDialog
import com.gartelor.android.util.upJsonParam
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

class InfoForSeekerLastStepActivity : BaseActivity(), View.OnClickListener {

    private lateinit var userSalaryText: TextView
    private lateinit var userPositionText: EditText
    private lateinit var userCityText: TextView
    private lateinit var userStateText: TextView
    private lateinit var okBtn: SuperButton

    /**
     * Built on the first salary tap, and the same picker is reused after that. The range is kept
     * as strings and parsed again by parseSalary when saving. Picking 5 and 8 stores ("5", "8")
     * and shows "5-8".
     */
    private val salaryPicker by lazy {
        SalaryPicker(this).apply {

            setOnLinkagePickedListener { minSalary, maxSalary, _ ->
                salaryPair = Pair(minSalary.toString(), maxSalary.toString())
                userSalaryText.text= String.format("%s-%s",minSalary.toString(), maxSalary.toString())
            }

        }
    }

    /**
     * These stay null until the user picks a value, and saveInfo reads null as "not chosen yet".
     */
    private var salaryPair: Pair<String, String>? = null
    private var chooseLocation: LocationInfo? = null
    private var statusInfo: KeyValuePair? = null

    override fun getLayoutId(): Int = R.layout.activity_info_for_seeker_last_step

    override fun initView(savedInstanceState: Bundle?) {

        userSalaryText = findViewById(R.id.userSalaryText)
        userPositionText = findViewById(R.id.userPositionText)
        userCityText = findViewById(R.id.userCityText)
        userStateText = findViewById(R.id.userStateText)
        okBtn = findViewById(R.id.okBtn)

        userSalaryText.setOnClickListener(this)
        // onClick has no branch for the position field, so tapping it only focuses it for typing;
        // saveInfo reads its text directly.
        userPositionText.setOnClickListener(this)
        userCityText.setOnClickListener(this)
        userStateText.setOnClickListener(this)
        okBtn.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // Matches on the view id; a null view matches no branch and is ignored.
        when {
            v?.id == R.id.userSalaryText -> {
                salaryPicker.show()
            }
            v?.id == R.id.userStateText -> {
                showJobStatusChooseDialog(this) { _, item ->
                    statusInfo = item
                    userStateText.text = item.value
                }
            }
            v?.id == R.id.userCityText -> {
                chooseCity(this, false) {
                    chooseLocation = it
                    userCityText.text = it.showText
                }
            }
            v?.id == R.id.okBtn -> {
                saveInfo()
            }
        }
    }

    /**
     * Checks run in a fixed order: salary, position, city, then status. The first missing input
     * shows a toast and returns, so no request is sent.
     */
    private fun saveInfo() {
        if (salaryPair == null) {
            ToastUtils.show("请选择期望月薪")
            return
        }

        if (userPositionText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入期望职位")
            return
        }

        if (chooseLocation == null) {
            ToastUtils.show("请选择期望城市")
            return
        }

        if (statusInfo == null) {
            ToastUtils.show("请选择求职状态")
            return
        }

        // The JSON body takes the min and max salary parsed back from the stored strings, the
        // typed position, the province and city codes, and the location's remote text. The request
        // is tagged with this activity.
        OkGo.post<LzyResponse<Boolean>>(Constants.resumeSetWantJob).upJsonParam(
            mapOf(
                "minMoney" to salaryPair?.first?.parseSalary(),
                "maxMoney" to salaryPair?.second?.parseSalary(),
                "wantJob" to userPositionText.text.toString(),
                "provinceCode" to chooseLocation?.provinceCode,
                "cityCode" to chooseLocation?.cityCode,
                "codeName" to chooseLocation?.getRemoteText(),
                "status" to statusInfo?.key
            )
        ).tag(this).execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this) {
            // Opens MainActivity, then finish takes this step off the back stack.
            override fun onCallSuccess(response: LzyResponse<Boolean>) {
                startActivity(
                    Intent(
                        this@InfoForSeekerLastStepActivity,
                        MainActivity::class.java
                    )
                )
                finish()
            }
        })
    }

    companion object {
        /**
         * Starts the screen with no extras, so every selection begins empty.
         */
        fun start(context: Context) {
            val intent = Intent(context, InfoForSeekerLastStepActivity::class.java)
            context.startActivity(intent)
        }
    }

}
