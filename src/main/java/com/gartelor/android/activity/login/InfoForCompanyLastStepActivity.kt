/*
 * Runs the last step of company sign-up, where the user types a company introduction and then
 * submits everything gathered in earlier steps. A text watcher updates a character counter and
 * enables the OK button only while the introduction is non-empty. Submitting has three stages in
 * order: upload the ID card and licence images, post the uploaded paths for approval, then PUT the
 * company profile. The loading dialog is shown once before the upload and stays up across the
 * stages until one of them fails or the profile save ends.
 */
package com.gartelor.android.activity.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import android.widget.TextView

import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CompanyFillInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.util.CommonKt.uploadFile
import com.gartelor.android.util.SimpleTextWatcher
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

class InfoForCompanyLastStepActivity : BaseActivity() {


    private val layoutId: Int = R.layout.activity_info_for_company_last_step


    private lateinit var editText: EditText
    private lateinit var numberText: TextView
    private lateinit var okBtn: SuperButton

    /**
     * Used only as the counter's denominator, so typing 12 characters shows "12/3000".
     */
    private val maxLength = 3000

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        editText = findViewById(R.id.editText)
        numberText = findViewById(R.id.numberText)
        okBtn = findViewById(R.id.okBtn)

        editText.addTextChangedListener(object : SimpleTextWatcher() {

            override fun afterTextChanged(s: Editable?) {
                setTextCount()
                // The button state follows the text on every edit, so clearing the field disables
                // submission again.
                okBtn.isEnabled = !editText.text.isNullOrEmpty()
            }
        })

        okBtn.setOnClickListener { submit() }
    }


    private fun setTextCount() {
        if (editText.text.isNullOrEmpty()) {
            numberText.text = "0/${maxLength}"
        } else {
            numberText.text = "${editText.text.toString().length}/${maxLength}"
        }

    }



    private fun submit() {

        // These are the details saved by the earlier sign-up steps; if there are none, the method
        // returns before the loading dialog is shown.
        val tempCompanyFillInfo = UserManager.tempCompanyFillInfo

        if (tempCompanyFillInfo== null){
            ToastUtils.show("资料填写不完整，请返回重新填写")
            return
        }

        showLoadingDialog()

        val paths = ArrayList<String>()

        // The order of this list sets each item's key later: index 0 is the card front, index 1
        // the card back, and index 2 the licence.
        paths.add(tempCompanyFillInfo.cardFrontImagePath)
        paths.add(tempCompanyFillInfo.cardBackImagePath)

        val mCertificatesList = tempCompanyFillInfo.certificatesList
        // Only the first certificate is uploaded. With no certificates, just two paths go up, the
        // size check below fails, and the upload error toast is shown.
        if (!mCertificatesList.isNullOrEmpty()) {
            paths.add(tempCompanyFillInfo.certificatesList[0].filePath)
        }
        uploadFile(this, paths) {

            // ID card front, ID card back and business license are all required
            if (it != null && it.size >= 3) {
                // Each returned path is sent as an itemKey/path pair, with the key chosen by the
                // path's position in the list.
                OkGo.post<LzyResponse<Boolean>>(Constants.approval)
                    .upJsonParam(it.mapIndexed { index, path ->
                        mapOf(
                            "itemKey" to when (index) {
                                0 -> "id_card_front"
                                1 -> "id_card_back"
                                else -> "business_license"
                            }, "path" to path
                        )
                    })
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            // The dialog is left open here and is hidden by the profile request's
                            // own callbacks.
                            submit(tempCompanyFillInfo)
                        }

                        override fun onCallError(error: String?) {
                            super.onCallError(error)
                            hideLoadingDialog()
                            ToastUtils.show(error)
                        }
                    })
            } else {
                hideLoadingDialog()
                ToastUtils.show("上传证件照失败")
            }

        }

    }


    /**
     * Builds the profile from the saved details and the introduction as it reads when this runs.
     * If no location was chosen, the address code fields are sent as null.
     */
    fun submit(
        fillInfo: CompanyFillInfo
    ) {
        val chooseLocation = fillInfo.chooseLocation
        OkGo.put<LzyResponse<Boolean>>(Constants.companyModifyMy)
            .upJsonParam(
                mapOf(
                    "addressCodeName" to chooseLocation?.remoteText,
                    "address" to fillInfo.detailAddressText,
                    "areaCode" to chooseLocation?.countyCode,
                    "cityCode" to chooseLocation?.cityCode,
                    "provinceCode" to chooseLocation?.provinceCode,
                    "creditCode" to fillInfo.companyCodeText,
                    "introduction" to editText.text.toString(),
                    "legalPerson" to fillInfo.companyMasterText,
                    "name" to fillInfo.companyNameText,
                    "telPhone" to UserManager.userInfo().loginPhone
                )
            )
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>() {
                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                    hideLoadingDialog()
                    startActivity(Intent(this@InfoForCompanyLastStepActivity, MainActivity::class.java))
                    // Finishing stops the back button from returning to the sign-up flow.
                    finish()
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    hideLoadingDialog()
                }
            })
    }



    companion object {
        /**
         * Opens this screen from any context with no extras, because it reads its input from
         * UserManager.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    InfoForCompanyLastStepActivity::class.java,
                )
            )
        }
    }


}
