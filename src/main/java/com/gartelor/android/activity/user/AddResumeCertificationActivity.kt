/*
 * Collects one certificate entry for a resume and submits it. The user picks a certificate type
 * from a tree loaded at start, then either types a name (for the company type) or picks a child of
 * that type, and attaches two images from the album. initView wires every clickable view to
 * onClick and calls fetchPageInfo, which fills certificateTreeInfo. The type and name pickers read
 * from that list and store their picks in chooseCertificateType and chooseCertificateName. save
 * checks those picks and the two image paths in order, builds the request fields from them, and
 * closes the screen once the save call emits a response.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.allen.library.SuperButton
import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.BottomWheelDialog
import com.gartelor.android.entity.CertificateTreeInfo
import com.gartelor.android.entity.CertificatesInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.CommonRequests
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.RxThreadUtils
import com.gartelor.android.util.UIStatusBarHelper
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AddResumeCertificationActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Starts the screen with no extras, so no state is passed in and all choices begin unset.
         */
        fun start(context: Context) {
            val intent = Intent(context, AddResumeCertificationActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val layoutId = R.layout.activity_add_resume_certification
    private lateinit var etNameEdit: EditText
    private lateinit var saveBtn: SuperButton
    private lateinit var etTypeText: TextView
    private lateinit var etNameText: TextView
    private lateinit var addImageBtn: View
    private lateinit var imageView: ImageView
    private lateinit var addOtherImageBtn: View
    private lateinit var otherImageView: ImageView

    /**
     * Code of the one certificate type whose name is typed into etNameEdit rather than picked from
     * that type's children; save, the type picker and the name button all branch on it.
     */
    private val companyType = "company_certificate"
    /**
     * Local paths set only by the two album picks; save refuses to submit while either is null or
     * empty.
     */
    private var imagePath: String? = null
    private var otherImagePath: String? = null
    /**
     * Holds the chosen type and, for non-company types, one of its children; choosing a different
     * type clears the name so the two stay consistent.
     */
    private var chooseCertificateName: CertificateTreeInfo? = null
    private var chooseCertificateType: CertificateTreeInfo? = null

    /**
     * Filled by fetchPageInfo and handed to the type picker as its list; it stays empty until the
     * request succeeds, so the picker can open with nothing in it.
     */
    private val certificateTreeInfo = arrayListOf<CertificateTreeInfo>()

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("添加证书")
        etNameEdit = findViewById(R.id.etNameEdit)
        saveBtn = findViewById(R.id.saveBtn)
        etTypeText = findViewById(R.id.etTypeText)
        etNameText = findViewById(R.id.etNameText)
        addImageBtn = findViewById(R.id.addImageBtn)
        imageView = findViewById(R.id.imageView)
        addOtherImageBtn = findViewById(R.id.addOtherImageBtn)
        otherImageView = findViewById(R.id.otherImageView)
        saveBtn.setOnClickListener(this)
        addImageBtn.setOnClickListener(this)
        addOtherImageBtn.setOnClickListener(this)
        findViewById<View>(R.id.typeBtn).setOnClickListener(this)
        findViewById<View>(R.id.nameBtn).setOnClickListener(this)
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // With IF_NONE_CACHE_REQUEST, OkGo serves a cached response if one exists and only hits
        // the network otherwise, so an older tree can be shown. The request is tagged with this
        // activity.
        OkGo.get<LzyResponse<List<CertificateTreeInfo>>>(Constants.certInfos)
            .tag(this)
            .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
            .execute(object : SimpleHttpCallback<LzyResponse<List<CertificateTreeInfo>>>() {
                override fun onCallSuccess(response: LzyResponse<List<CertificateTreeInfo>>) {
                    // Clearing before adding means a null or empty data field leaves the list
                    // empty rather than keeping earlier entries.
                    certificateTreeInfo.clear()
                    if (!response.data.isNullOrEmpty()) {
                        certificateTreeInfo.addAll(response.data)
                    }
                }
            })
    }

    private fun save() {
        // Checks run in a fixed order and stop at the first failure with a toast: type, then the
        // name field that matches the type, then the first image, then the second.
        if (etTypeText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择证书类型")
            return
        }
        // For the company type the typed name in etNameEdit is required; for any other type the
        // picked name shown in etNameText is required, since only one of the two views is visible.
        if (chooseCertificateType?.code == companyType) {
            if (etNameEdit.text.isNullOrEmpty()) {
                ToastUtils.show("请输入证书名称")
                return
            }
        } else {
            if (etNameText.text.isNullOrEmpty()) {
                ToastUtils.show("请选择证书名称")
                return
            }
        }
        if (imagePath.isNullOrEmpty()) {
            ToastUtils.show("请上传证书电子件")
            return
        }
        if (otherImagePath.isNullOrEmpty()) {
            ToastUtils.show("请上传证书审核件")
            return
        }
        // For example, with the company type and typed name N, the call gets stdCertificateCoding
        // null, type equal to companyType and iflyCertificateType N. For another type whose chosen
        // child has code C, it gets C, null and null, with the child's descr as the name.
        val tmpCertificateType: String?
        val tmpCertificateName: String?
        var iflyCertificateType: String? = null
        var stdCertificateCoding: String? = null
        // Company certificates carry a typed-in name; others use the chosen standard certificate
        if (chooseCertificateType?.code == companyType) {
            tmpCertificateType = chooseCertificateType?.code
            tmpCertificateName = etNameEdit.text.toString()
            iflyCertificateType = tmpCertificateName
        } else {
            // Falls back to an empty string if the chosen name has no code.
            stdCertificateCoding = chooseCertificateName?.code ?: ""
            tmpCertificateName = chooseCertificateName?.descr
            tmpCertificateType = null
            iflyCertificateType = null
        }
        showLoadingDialog()
        // Both images are sent as separate CertificatesInfo entries that share the same name.
        CommonRequests.saveCertificates(
            this,
            stdCertificateCoding,
            tmpCertificateType,
            iflyCertificateType,
            listOf(CertificatesInfo(imagePath, tmpCertificateName),
                CertificatesInfo(otherImagePath, tmpCertificateName))
        )
            .compose(RxThreadUtils.bindOnDestroy(this))
            .subscribe(object : Observer<LzyResponse<Boolean>> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                // The dialog is hidden and the screen finished on any emitted response; the
                // Boolean payload is not inspected here.
                override fun onNext(t: LzyResponse<Boolean>) {
                    hideLoadingDialog()
                    ToastUtils.show("设置成功")
                    finish()
                }

                // On failure the screen stays open with its inputs intact, so the user can try
                // again.
                override fun onError(e: Throwable) {
                    hideLoadingDialog()
                    ToastUtils.show(e.message)
                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.addImageBtn -> {
                // Single-image pick; the callback reads only the first result and replaces any
                // earlier path and preview.
                CommonKt.albumPick(this, multipleCount = 1) {
                    imageView.visibility = View.VISIBLE
                    imagePath = it[0].path
                    Glide.with(imageView).load(imagePath).into(imageView)
                }
            }
            R.id.addOtherImageBtn -> {
                CommonKt.albumPick(this, multipleCount = 1) {
                    otherImageView.visibility = View.VISIBLE
                    otherImagePath = it[0].path
                    Glide.with(otherImageView).load(otherImagePath).into(otherImageView)
                }
            }
            R.id.typeBtn -> {
                BottomWheelDialog<CertificateTreeInfo>(this).title("选择证书类型").contentList(certificateTreeInfo)
                    .onItemClick { _: Int, value: CertificateTreeInfo ->
                        // A name picked under another type does not belong to this one.
                        if (chooseCertificateType != value) {
                            chooseCertificateName = null
                            etNameText.text = null
                        }
                        chooseCertificateType = value
                        etTypeText.text = chooseCertificateType?.descr
                        // The company type swaps the picked-name view for the free-text field, so
                        // save reads etNameEdit instead of etNameText.
                        if (chooseCertificateType?.code == companyType) {
                            etNameText.visibility = View.GONE
                            etNameEdit.visibility = View.VISIBLE
                        } else {
                            etNameText.visibility = View.VISIBLE
                            etNameEdit.visibility = View.GONE
                        }
                    }.build().show()
            }
            R.id.nameBtn -> {
                // The name button does nothing for the company type, since its name is typed. This
                // check comes before the null check, so with no type chosen the toast below is
                // shown.
                if (chooseCertificateType?.code == companyType) {
                    return
                }
                if (chooseCertificateType == null) {
                    ToastUtils.show("请选择证书类型")
                    return
                }
                // A type without children has no names to pick, so the wheel is not opened.
                if (chooseCertificateType?.children.isNullOrEmpty()) {
                    ToastUtils.show("该证书类型下没有证书")
                    return
                }
                chooseCertificateType?.children?.let { children ->
                    BottomWheelDialog<CertificateTreeInfo>(this).title("选择证书名称").contentList(children)
                        .onItemClick { _: Int, value: CertificateTreeInfo ->
                            chooseCertificateName = value
                            etNameText.text = chooseCertificateName?.descr
                        }.build().show()
                }
            }
            R.id.saveBtn -> {
                save()
            }
        }
    }

    override fun onStatusBarColor() {
        val toolbar = findViewById<View>(R.id.toolbar)
        // The layout may lack a toolbar, so it is styled only when found; the status bar is made
        // translucent and set to light mode either way.
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(toolbar)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }
}
