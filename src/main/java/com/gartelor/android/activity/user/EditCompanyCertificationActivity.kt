/*
 * Shows and edits a company certification made of three images: a business license and the front
 * and back of an ID card. On start it loads the approval record from Constants.approval, shows the
 * status banners and fills one KeyValuePair per image with the stored server path. The first
 * toolbar press switches to edit mode and reveals the tap targets, and picking an image replaces
 * that pair with a local path. The next press saves: pairs with only a local path are uploaded in
 * parallel, then all three paths are posted to the same endpoint and the screen closes.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.ApprovalInfoDTO
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.CommonKt.albumPick
import com.gartelor.android.util.getDp
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.util.CommonKt.uploadFile
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class EditCompanyCertificationActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Launches the screen with no extras, so all of its content comes from fetchPageInfo.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    EditCompanyCertificationActivity::class.java
                )
            )
        }
    }

    /**
     * Becomes true on the first toolbar press and is never reset. It decides whether that button
     * saves and which margin doEditScale applies.
     */
    private var isEditMode = false
    private lateinit var businessLicenseCover: ImageView
    private lateinit var ideCardLeftCover: ImageView
    private lateinit var ideCardRightCover: ImageView
    /**
     * In each image pair, key holds a local file path still to upload, value holds the uploaded or
     * stored server path, and tag holds the itemKey sent to the server. Null means no image was
     * loaded or picked, and save() rejects that.
     */
    private var businessLicenseImagePair: KeyValuePair? =
        null// 营业执照
    private var ideCardLeftCoverImagePair: KeyValuePair? = null //身份证正面
    private var ideCardRightCoverImagePair: KeyValuePair? = null//身份证反面
    private lateinit var tvBarRightBtn: TextView

    private lateinit var businessLicenseImage: ImageView
    private lateinit var ideCardLeftImage: ImageView
    private lateinit var ideCardRightImage: ImageView

    /**
     * Status icon and text shown on the business license card. They are hidden once a new license
     * image is picked.
     */
    private lateinit var schoolProveStatusImage: ImageView
    private lateinit var schoolProveStatusText: TextView
    /**
     * The two ID card sides have separate status icons but share ideCardStatusText, so picking
     * either side hides that shared text.
     */
    private lateinit var ideCardRightStatusImage: ImageView
    private lateinit var ideCardLeftStatusImage: ImageView
    private lateinit var ideCardStatusText: TextView

    override fun getLayoutId(): Int = R.layout.activity_edit_company_certification

    /**
     * Binds the toolbar button, the cover views and the status views before fetchPageInfo runs,
     * because its callback writes to them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("企业认证")
        tvBarRightBtn = findViewById(R.id.tvBarRightBtn)
        tvBarRightBtn.text = "编辑"
        tvBarRightBtn.setOnClickListener {
            // The same button toggles and saves. The first press enters edit mode and any later
            // press calls save(), so edit mode is never left from here.
            if (isEditMode) {
                save()
            } else {
                // isEditMode is always false at this point, so this always sets it to true and the
                // label to the save text.
                isEditMode = !isEditMode
                tvBarRightBtn.text = if (isEditMode) "保存" else "编辑"
                handleEditMode()
            }
        }
        tvBarRightBtn.visibility = View.VISIBLE

        businessLicenseCover = findViewById(R.id.businessLicenseCover)
        schoolProveStatusText = findViewById(R.id.schoolProveStatusText)
        schoolProveStatusImage = findViewById(R.id.schoolProveStatusImage)
        businessLicenseImage = findViewById(R.id.businessLicenseImage)
        businessLicenseCover.setOnClickListener(this)

        ideCardLeftImage = findViewById(R.id.ideCardLeftImage)
        ideCardLeftCover = findViewById(R.id.ideCardLeftCover)
        ideCardLeftCover.setOnClickListener(this)

        ideCardRightImage = findViewById(R.id.ideCardRightImage)
        ideCardRightCover = findViewById(R.id.ideCardRightCover)

        ideCardRightStatusImage = findViewById(R.id.ideCardRightStatusImage)
        ideCardLeftStatusImage = findViewById(R.id.ideCardLeftStatusImage)
        ideCardStatusText = findViewById(R.id.ideCardStatusText)
        ideCardRightCover.setOnClickListener(this)
        fetchPageInfo()
    }

    private fun save() {
        // Each run block returns from save() itself, so the list is built only when all three
        // pairs exist. It then holds exactly three non-null entries, and no loading dialog or
        // upload starts otherwise.
        val pairs = mutableListOf<KeyValuePair?>(
            businessLicenseImagePair ?: run {
                ToastUtils.show("请上传营业执照")
                return
            },
            ideCardLeftCoverImagePair ?: run {
                ToastUtils.show("请上传身份证正面照片")
                return
            },
            ideCardRightCoverImagePair ?: run {
                ToastUtils.show("请上传身份证反面照片")
                return
            }
        )
        if (pairs.isEmpty()) {
            ToastUtils.show("保存成功")
            finish()
            return
        }
        showLoadingDialog()
        // The outer Observable waits for every per-image Observable merged below and then emits
        // the collected pairs once. The first failed upload ends the merge with an error instead.
        Observable.create<MutableList<KeyValuePair>> { parent ->
            Observable.merge(pairs.map { pair ->
                Observable.create<KeyValuePair> { emitter ->
                    // Only locally picked images (key set, no remote path yet) need uploading
                    if (pair != null && (pair.value.isNullOrEmpty()) && !pair.key.isNullOrEmpty()) {
                        // Uploads the file at the local path in key. On success the returned
                        // server path is written into the same pair's value.
                        uploadFile(this, pair.key ?: "") {
                            // An empty path is a failed upload, which fails the save.
                            if (it.isEmpty()) {
                                // tryOnError is used so that a failure arriving after the merge
                                // has already ended on another error is dropped rather than raised
                                // as an undeliverable error.
                                emitter.tryOnError(Throwable("上传失败"))
                                return@uploadFile
                            }
                            pair.value = it
                            emitter.onNext(pair)
                            emitter.onComplete()
                        }
                    } else {
                        // Pairs loaded from the server already carry a value and pass through
                        // unchanged. The !! holds because save() returned early on any null pair.
                        emitter.onNext(pair!!)
                        emitter.onComplete()
                    }
                }
            }).subscribe(object : Observer<KeyValuePair> {
                // Pairs arrive in the order their uploads finish, not in license, front, back
                // order. Each keeps its tag, so the request does not depend on this order.
                val list = mutableListOf<KeyValuePair>()
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: KeyValuePair) {
                    list.add(t)
                }

                // Forwards the first upload error to the outer subscriber, which closes the
                // loading dialog.
                override fun onError(e: Throwable) {
                    parent.onError(e)
                    parent.onComplete()
                }

                override fun onComplete() {
                    parent.onNext(list)
                    parent.onComplete()
                }
            })
        }.subscribe(object : Observer<MutableList<KeyValuePair>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: MutableList<KeyValuePair>) {
                // Sends one object per pair, with itemKey taken from tag and path from value. For
                // example, it sends three entries such as {itemKey: business_license, path: server
                // path}.
                OkGo.post<LzyResponse<Boolean?>>(Constants.approval).upJsonParam(t.map {
                    mapOf("itemKey" to it.tag, "path" to it.value)
                }).tag(this)
                    .execute(object :
                        SimpleHttpCallback<LzyResponse<Boolean?>>(false) {
                        override fun onCallSuccess(response: LzyResponse<Boolean?>) {
                            hideLoadingDialog()
                            ToastUtils.show("保存成功")
                            finish()
                        }

                        // A failed request shows the server message and still closes the screen,
                        // just as success does.
                        override fun onCallError(error: String?) {
                            super.onCallError(error)
                            hideLoadingDialog()
                            ToastUtils.show(error)
                            finish()
                        }
                    })
            }

            // Reached when an upload fails. No approval request is sent and the screen closes.
            override fun onError(e: Throwable) {
                hideLoadingDialog()
                ToastUtils.show("保存失败")
                finish()
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Reads the approval record from the same endpoint that save() posts to. A response without
     * data leaves the page and the cached info untouched.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<ApprovalInfoDTO?>>(Constants.approval)
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<ApprovalInfoDTO?>>() {
                //获取页面基本信息
                override fun onCallSuccess(response: LzyResponse<ApprovalInfoDTO?>) {
                    // Updates the views first, then caches the record in UserManager.
                    response.data?.let {
                        loadPageInfo(it)
                        UserManager.saveApprovalInfo(it)
                    }
                }
            })
    }

    /**
     * Sets the status banners from info.status and seeds the three image pairs from info.items.
     */
    private fun loadPageInfo(info: ApprovalInfoDTO) {
        // Status 1 shows no banners and keeps the layout defaults. Status 0 and every other value
        // set the icons, text, text colour and button visibility, each chosen below.
        if (info.status != 1) {
            schoolProveStatusImage.visibility = View.VISIBLE
            schoolProveStatusText.visibility = View.VISIBLE
            ideCardStatusText.visibility = View.VISIBLE
            ideCardLeftStatusImage.visibility = View.VISIBLE
            ideCardRightStatusImage.visibility = View.VISIBLE

            // For example, status 0 picks the reviewing icons, the waiting text and c_999999, and
            // hides the edit button. Status 2 picks the unpass icons, the rejectRemark text and
            // c_ed5333, and shows the button.
            val imageResource = if (info.status == 0) {
                R.mipmap.certi_card_reviewing_icon
            } else {
                R.mipmap.certi_card_unpass_icon
            }
            schoolProveStatusImage.setImageResource(
                imageResource
            )
            ideCardLeftStatusImage.setImageResource(
               imageResource
            )
            ideCardRightStatusImage.setImageResource(
               imageResource
            )
            // With status 0 the edit button is hidden, so no edit or save can start from this
            // screen.
            if (info.status == 0) {
                tvBarRightBtn.visibility = View.GONE
            } else {
                tvBarRightBtn.visibility = View.VISIBLE
            }
            val data = if (info.status == 0) {
                "证件审核中，请耐心等待..."
            } else {
                "审核未通过，理由：${info.rejectRemark}"
            }
            schoolProveStatusText.text = data
            ideCardStatusText.text=data

            val drawable = if (info.status == 0) {
                R.mipmap.certi_card_status_reviewing_icon
            } else {
                R.mipmap.certi_card_status_review_failer_icon
            }
            schoolProveStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable,0,0,0)
            ideCardStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable,0,0,0)
            val textColor = if (info.status == 0) {
                R.color.c_999999
            } else {
                R.color.c_ed5333
            }
            schoolProveStatusText.setTextColor(ContextCompat.getColorStateList(schoolProveStatusText.context, textColor))
            ideCardStatusText.setTextColor(ContextCompat.getColorStateList(ideCardStatusText.context, textColor))
        }
        // Loaded pairs get a null key and the server path as value, so save() posts them again
        // without uploading. Items with an empty path keep their pair as it was, and unknown
        // itemKey values are ignored.
        info.items?.let { list ->
            if (list.isNotEmpty()) {
                list.forEach {
                    when (it.itemKey) {
                        "id_card_front" -> {
                            if (!it.path.isNullOrEmpty()) {
                                ideCardLeftCoverImagePair =
                                    KeyValuePair(
                                        null,
                                        it.path, "id_card_front"
                                    )
                                Glide.with(ideCardLeftImage).load(it.path).into(ideCardLeftImage)
                            }
                        }
                        "business_license" -> {
                            if (!it.path.isNullOrEmpty()) {
                                businessLicenseImagePair =
                                    KeyValuePair(
                                        null,
                                        it.path, "business_license"
                                    )
                                Glide.with(businessLicenseImage).load(it.path)
                                    .into(businessLicenseImage)
                            }
                        }
                        "id_card_back" -> {
                            if (!it.path.isNullOrEmpty()) {
                                ideCardRightCoverImagePair =
                                    KeyValuePair(
                                        null,
                                        it.path, "id_card_back"
                                    )
                                Glide.with(ideCardRightImage).load(it.path).into(ideCardRightImage)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each cover opens the album picker for one image, and the callback reads only the first
     * result.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.businessLicenseCover -> albumPick(
                this@EditCompanyCertificationActivity,
                multipleCount = 1
            ) {
                // Picking a new license hides that card's status icon and text.
                schoolProveStatusImage.visibility = View.GONE
                schoolProveStatusText.visibility = View.GONE
                // A local path in key with a null value marks this pair for upload in save().
                businessLicenseImagePair =
                    KeyValuePair(it[0].path, null, "business_license")
                Glide.with(businessLicenseImage).load(it[0].path)
                    .into(businessLicenseImage)
            }
            R.id.ideCardLeftCover -> albumPick(
                this@EditCompanyCertificationActivity,
                multipleCount = 1
            ) {
                // This hides the shared ID card text, while the back side's status icon stays as
                // it was.
                ideCardLeftStatusImage.visibility = View.GONE
                ideCardStatusText.visibility = View.GONE
                // A local path in key with a null value marks this pair for upload in save().
                ideCardLeftCoverImagePair =
                    KeyValuePair(it[0].path, null, "id_card_front")
                Glide.with(ideCardLeftImage).load(it[0].path)
                    .into(ideCardLeftImage)
            }
            R.id.ideCardRightCover -> albumPick(
                this@EditCompanyCertificationActivity,
                multipleCount = 1
            ) {
                ideCardRightStatusImage.visibility = View.GONE
                ideCardStatusText.visibility = View.GONE
                ideCardRightCoverImagePair =
                    KeyValuePair(it[0].path, null, "id_card_back")
                Glide.with(ideCardRightImage).load(it[0].path)
                    .into(ideCardRightImage)
            }
        }
    }

    /**
     * Called only right after isEditMode becomes true, so it applies the edit-mode margins and
     * shows all three covers.
     */
    private fun handleEditMode() {
        doEditScale(businessLicenseImage)
        doEditScale(ideCardLeftImage)
        doEditScale(ideCardRightImage)
        ideCardLeftCover.visibility = if (isEditMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        ideCardRightCover.visibility = if (isEditMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        businessLicenseCover.visibility = if (isEditMode) {
            View.VISIBLE
        } else {
            View.GONE
        }

    }

    /**
     * Changes the image's existing MarginLayoutParams in place, using 10f.getDp() on all four
     * sides in edit mode and 0 otherwise.
     */
    private fun doEditScale(imageView: ImageView) {
        val layoutParams = imageView.layoutParams as ViewGroup.MarginLayoutParams
        val dp = if (isEditMode) 10f.getDp() else 0
        layoutParams.setMargins(dp, dp, dp, dp)
    }

    /**
     * Gives the toolbar a white background with status bar padding, then makes the status bar
     * translucent and sets it to light mode through UIStatusBarHelper.
     */
    override fun onStatusBarColor() {
        findViewById<View>(R.id.toolbar)?.let {
            it.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(it)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }
}
