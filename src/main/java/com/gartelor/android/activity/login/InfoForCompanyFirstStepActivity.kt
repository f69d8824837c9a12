/*
 * Collects a company's registration details in one form: text fields, a registration city, front
 * and back ID photos and one certificate image. The pickers' callbacks store their results in the
 * activity's fields and refresh the views, and nextStep reads those same fields. nextStep checks
 * each input in a fixed order. Only when all checks pass does it put the values into
 * UserManager.tempCompanyFillInfo and open the last step, which gets them from there rather than
 * from the intent. The views must be bound in initView before any click or before the certificate
 * adapter is first used.
 */
package com.gartelor.android.activity.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.bumptech.glide.Glide
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.adapter.main.CertificatesAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CertificatesInfo
import com.gartelor.android.entity.CompanyFillInfo
import com.gartelor.android.entity.LocationInfo
import com.gartelor.android.util.CommonKt
import com.hjq.toast.ToastUtils

class InfoForCompanyFirstStepActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.activity_info_for_company_first_step

    private lateinit var companyNameText: EditText
    private lateinit var companyCodeText: EditText
    private lateinit var companyMasterText: EditText
    private lateinit var companyAddressText: TextView
    private lateinit var companyAddressBtn: View
    private lateinit var detailAddressText: EditText
    private lateinit var cardFrontImage: ImageView
    private lateinit var cardFrontBtn: ConstraintLayout
    private lateinit var cardBackImage: ImageView
    private lateinit var cardBackBtn: ConstraintLayout
    private lateinit var certificatesRecyclerView: RecyclerView
    private lateinit var addCertificatesBtn: TextView
    private lateinit var nextBtn: SuperButton

    /**
     * The paths and the location stay null until their pickers return, and nextStep refuses to
     * continue while any of them is null or empty.
     */
    private var cardFrontImagePath: String? = null
    private var cardBackImagePath: String? = null
    private var chooseLocation: LocationInfo? = null

    /**
     * Holds at most one entry, since each certificate pick clears it first.
     */
    private val mCertificatesList by lazy { arrayListOf<CertificatesInfo>() }
    /**
     * Created on first use, which also binds the recycler view to it. That first use is in the
     * certificate pick callback, so certificatesRecyclerView must already be set by initView.
     */
    private val mCertificatesAdapter by lazy {
        CertificatesAdapter(mCertificatesList).apply {
            certificatesRecyclerView.layoutManager = LinearLayoutManager(this@InfoForCompanyFirstStepActivity)
            certificatesRecyclerView.adapter = this
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        detailAddressText = findViewById(R.id.detailAddressText)
        companyAddressBtn = findViewById<View>(R.id.companyAddressBtn).apply {
            setOnClickListener(this@InfoForCompanyFirstStepActivity)
        }
        companyNameText = findViewById(R.id.companyNameText)
        companyCodeText = findViewById(R.id.companyCodeText)
        companyMasterText = findViewById(R.id.companyMasterText)
        companyAddressText = findViewById(R.id.companyAddressText)
        cardFrontImage = findViewById(R.id.cardFrontImage)
        cardFrontBtn = findViewById(R.id.cardFrontBtn)
        cardBackImage = findViewById(R.id.cardBackImage)
        cardBackBtn = findViewById(R.id.cardBackBtn)
        certificatesRecyclerView = findViewById(R.id.certificatesRecyclerView)
        addCertificatesBtn = findViewById(R.id.addCertificatesBtn)
        nextBtn = findViewById(R.id.nextBtn)

        addCertificatesBtn.setOnClickListener(this)
        nextBtn.setOnClickListener(this)
        cardBackBtn.setOnClickListener(this)
        cardFrontBtn.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            //添加证件
            R.id.addCertificatesBtn -> {
                // Only the first picked item is used, and picking again replaces the earlier
                // certificate instead of adding to it.
                CommonKt.albumPick(this, 0) {
                    mCertificatesList.apply {
                        clear()
                        add(CertificatesInfo(it.first().path))
                    }
                    mCertificatesAdapter.notifyDataSetChanged()
                }
            }
            //公司地址选择
            R.id.companyAddressBtn -> {
                CommonKt.chooseCity(this) {
                    // The whole location object is kept for submission, while only its showText is
                    // displayed.
                    chooseLocation = it
                    companyAddressText.text = it.showText
                }
            }
            //下一步
            R.id.nextBtn -> {
                nextStep()
            }
            //反面照
            R.id.cardBackBtn -> {
                CommonKt.albumPick(this) {
                    // The path is kept for the check in nextStep and for submission; Glide only
                    // shows a preview.
                    cardBackImagePath = it.first().path
                    Glide.with(this).load(it.first().path).into(cardBackImage)
                }
            }
            //正面照
            R.id.cardFrontBtn -> {
                CommonKt.albumPick(this) {
                    // Same as the back photo: the path is kept for nextStep and the image is shown
                    // as a preview.
                    cardFrontImagePath = it.first().path
                    Glide.with(this).load(it.first().path).into(cardFrontImage)
                }
            }
        }
    }

    /**
     * 下一步
     */
    private fun nextStep() {
        // Checks run in form order and stop at the first failure with one toast, so an empty name
        // hides every later error. Text made only of spaces passes, because isNullOrEmpty does not
        // trim.
        if (companyNameText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入企业名称")
            return
        }
        if (companyCodeText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入信用代码")
            return
        }
        if (companyMasterText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入法人姓名")
            return
        }
        if (chooseLocation == null) {
            ToastUtils.show("请选择企业注册地")
            return
        }
        if (detailAddressText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入详细地址")
            return
        }

        if (cardFrontImagePath.isNullOrEmpty()) {
            ToastUtils.show("请上传证件正面照")
            return
        }

        if (cardBackImagePath.isNullOrEmpty()) {
            ToastUtils.show("请上传证件反面照")
            return
        }

        // This list is non-empty only after the add-certificates pick has returned at least once.
        if (mCertificatesList.isEmpty()) {
            ToastUtils.show("请上传证件")
            return
        }

        val companyName = companyNameText.text.toString()
        val companyCode = companyCodeText.text.toString()
        val companyMaster = companyMasterText.text.toString()
        val detailAddress = detailAddressText.text.toString()

        // Stored on the shared UserManager so the next screen can read it; each press of next
        // overwrites the earlier value.
        UserManager.tempCompanyFillInfo = (
            CompanyFillInfo(
                companyName,
                companyCode,
                companyMaster,
                chooseLocation,
                detailAddress,
                cardFrontImagePath,
                cardBackImagePath,
                mCertificatesList
            )
        )

        // This screen is not finished, so going back returns to the filled form.
        InfoForCompanyLastStepActivity.start(this)


    }


}
