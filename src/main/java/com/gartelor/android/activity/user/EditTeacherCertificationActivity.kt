/*
 * Lets the user view and submit five certification images: a school or unit proof, a teacher
 * qualification, a teacher work card and both sides of an ID card. On start it fetches the current
 * approval record from Constants.approval, shows each stored image and, for any status other than
 * 1, marks every slot with a review icon and text. Tapping a slot opens a one-image album picker,
 * stores the local path in that slot's nullable KeyValuePair field and previews it. save requires
 * all five fields, uploads those that hold only a local path, then posts every tag with its remote
 * path to the same endpoint.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.allen.library.SuperButton
import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.ApprovalInfoDTO
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.CommonKt.albumPick
import com.gartelor.android.util.CommonKt.uploadFile
import com.gartelor.android.util.upJsonParam
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * The five KeyValuePair fields hold the shared state: loadPageInfo fills them with the server path
 * in the second argument, onClick replaces them with a local path in the first argument, and save
 * reads them.
 */
class EditTeacherCertificationActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_teacher_certification
    }

    /**
     * Each branch passes 0 and 1 to albumPick and then reads only it[0], so the callback relies on
     * at least one picked item.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // The image and its change button open the same picker, so either one can replace the
            // school proof.
            R.id.schoolProveImage, R.id.changeSchoolProveBtn -> {
                albumPick(this, 0, 1) {
                    // Hiding this slot's status icon and text keeps the old review result from
                    // showing over a newly picked image.
                    schoolProveStatusImage.visibility = View.GONE
                    schoolProveStatusText.visibility = View.GONE

                    // The value is left null so that save knows this image still has to be
                    // uploaded; the third argument is the itemKey sent to the server.
                    schoolProveImagePair = KeyValuePair(it[0].path, null, "school_unit_certificate")
                    Glide.with(schoolProveImage)
                            .load(it[0].path)
                            .into(schoolProveImage)
                }
            }

            R.id.teacherQualificationImage, R.id.changeTeacherQualificationBtn -> {
                albumPick(this, 0, 1) {
                    teacherQualificationStatusImage.visibility = View.GONE
                    teacherQualificationStatusText.visibility = View.GONE

                    teacherQualificationImagePair = KeyValuePair(it[0].path, null, "teacher_qualification_certificate")
                    Glide.with(teacherQualificationImage)
                            .load(it[0].path)
                            .into(teacherQualificationImage)
                }
            }

            R.id.teacherWorkLicenseImage, R.id.changeTeacherWorkLicenseBtn -> {
                albumPick(this, 0, 1) {
                    teacherWorkLicenseStatusImage.visibility = View.GONE
                    teacherWorkLicenseStatusText.visibility = View.GONE

                    teacherWorkLicenseImagePair = KeyValuePair(it[0].path, null, "teacher_work_card")
                    Glide.with(teacherWorkLicenseImage)
                            .load(it[0].path)
                            .into(teacherWorkLicenseImage)

                }
            }

            // For both ID card sides the cover view takes the click, while the picked image is
            // drawn into the separate ideCardLeftImage or ideCardRightImage view.
            R.id.ideCardLeftCover -> {
                albumPick(this, 0, 1) {
                    ideCardLeftStatusImage.visibility = View.GONE
                    // The ID card status text is shared by both sides, so picking either side
                    // hides it even while the other side's status icon stays visible.
                    ideCardStatusText.visibility = View.GONE

                    ideCardLeftCoverImagePair = KeyValuePair(it[0].path, null, "id_card_front")
                    Glide.with(ideCardLeftImage)
                            .load(it[0].path)
                            .into(ideCardLeftImage)
                }
            }

            R.id.ideCardRightCover -> {
                albumPick(this, 0, 1) {
                    ideCardRightStatusImage.visibility = View.GONE
                    ideCardStatusText.visibility = View.GONE

                    ideCardRightCoverImagePair = KeyValuePair(it[0].path, null, "id_card_back")
                    Glide.with(ideCardRightImage)
                            .load(it[0].path)
                            .into(ideCardRightImage)
                }
            }

            R.id.saveBtn -> {
                this.save()
            }
        }
    }

    /**
     * Checks the slots in a fixed order and stops at the first empty one with a toast naming it,
     * so nothing is uploaded unless all five are set.
     */
    private fun save() {
        val schoolProvePair = schoolProveImagePair
        if (schoolProvePair == null) {
            ToastUtils.show("请上传学校/单位证明")
            return
        }
        val teacherQualificationPair = teacherQualificationImagePair
        if (teacherQualificationPair == null) {
            ToastUtils.show("请上传教师资格证")
            return
        }
        val teacherWorkLicensePair = teacherWorkLicenseImagePair
        if (teacherWorkLicensePair == null) {
            ToastUtils.show("请上传教师工作证")
            return
        }
        val ideCardLeftPair = ideCardLeftCoverImagePair
        if (ideCardLeftPair == null) {
            ToastUtils.show("请上传身份证正面照片")
            return
        }
        val ideCardRightPair = ideCardRightCoverImagePair
        if (ideCardRightPair == null) {
            ToastUtils.show("请上传身份证反面照片")
            return
        }
        // A slot loaded from the server and never changed keeps its remote value and is sent again
        // unchanged; only newly picked slots trigger an upload.
        val images = arrayListOf(schoolProvePair, teacherQualificationPair, teacherWorkLicensePair, ideCardLeftPair, ideCardRightPair)
        if (!images.isNullOrEmpty()) {
            // The loading dialog is hidden again in the HTTP success and error callbacks and in
            // the outer onError, and each of these paths also closes the screen.
            this.showLoadingDialog()
            Observable.create<List<KeyValuePair>> {
                // Builds one single-item Observable per image so that all uploads run through
                // merge and the outer emitter fires only after every one has finished.
                val obss = mutableListOf<Observable<KeyValuePair>>()
                for (kvp in images) {
                    // Images that only have a local path are uploaded first to obtain their remote path
                    val obs = Observable.create<KeyValuePair> { emitter ->
                        val value = kvp.value
                        // Example: with the school proof newly picked (first field a local path,
                        // value null) and the other four loaded from the server, only the school
                        // proof goes through uploadFile, while the other four are passed on at
                        // once.
                        if (value.isNullOrEmpty()) {
                            val key = kvp.key
                            // A pair with neither a remote value nor a local path is passed on
                            // unchanged, so its null value is still sent in the request.
                            if (!key.isNullOrEmpty()) {
                                uploadFile(this, key) {
                                    // An empty path is a failed upload, which fails the save.
                                    if (it.isEmpty()) {
                                        emitter.tryOnError(Throwable("上传失败"))
                                        return@uploadFile
                                    }
                                    // The uploaded path is written back into the same KeyValuePair
                                    // the field points to, so the field itself holds the remote
                                    // path after this call.
                                    kvp.value = it
                                    emitter.onNext(kvp)
                                    emitter.onComplete()
                                }
                            } else {
                                emitter.onNext(kvp)
                                emitter.onComplete()
                            }
                        } else {
                            emitter.onNext(kvp)
                            emitter.onComplete()
                        }
                    }
                    obss.add(obs)
                }
                // merge forwards results as each upload finishes, and the first error ends the
                // merged stream; the callbacks below then forward to the outer emitter, named it.
                Observable.merge(obss).subscribe(object : Observer<KeyValuePair> {
                    // rets collects pairs in the order their uploads finish, not in the order of
                    // images; each map sent later carries its own itemKey, so paths stay matched
                    // to their documents.
                    private val rets = mutableListOf<KeyValuePair>()
                    override fun onSubscribe(d: Disposable?) {
                    }

                    override fun onNext(t: KeyValuePair?) {
                        t?.let {
                            rets.add(it)
                        }
                    }

                    // Any single upload failure reaches the outer Observer's onError, which shows
                    // a failure toast and closes the screen without sending the approval request.
                    override fun onError(e: Throwable?) {
                        it.onError(e)
                        it.onComplete()
                    }

                    // After all five pairs have arrived, the full list is emitted once to the
                    // outer Observer, which sends it in a single request.
                    override fun onComplete() {
                        it.onNext(rets)
                        it.onComplete()
                    }
                })
            }.subscribe(object : Observer<List<KeyValuePair>> {
                // Posts a JSON list of maps with itemKey taken from each pair's tag and path taken
                // from its value, for example five entries such as itemKey id_card_front with its
                // uploaded path.
                override fun onNext(t: List<KeyValuePair>?) {
                    t?.let {
                        OkGo.post<LzyResponse<Boolean>>(Constants.approval)
                                .upJsonParam(it.map {
                                    mapOf("itemKey" to it.tag,
                                            "path" to it.value)
                                })
                                .tag(this)
                                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                                    // Hides the dialog and shows a success toast before finish, so
                                    // the user sees the result after the screen closes.
                                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                        this@EditTeacherCertificationActivity.hideLoadingDialog()
                                        ToastUtils.show("保存成功")
                                        finish()
                                    }

                                    // The base error handling runs first; after that the error
                                    // text is shown and the screen closes, just as on success.
                                    override fun onCallError(error: String?) {
                                        super.onCallError(error)
                                        this@EditTeacherCertificationActivity.hideLoadingDialog()
                                        ToastUtils.show(error)
                                        finish()
                                    }
                                })
                    }
                }

                // Reached when an upload reports an empty path or otherwise fails before any
                // request is posted.
                override fun onError(e: Throwable?) {
                    this@EditTeacherCertificationActivity.hideLoadingDialog()
                    ToastUtils.show("保存失败")
                    finish()
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable?) {
                }
            })
        } else {
            ToastUtils.show("保存成功")
            finish()
        }
    }

    /**
     * The view fields below are bound in initView, so they must not be read before it runs,
     * including by the fetchPageInfo callback.
     */
    private lateinit var tvBarRightBtn: TextView

    /**
     * Four status texts serve five slots, because both ID card sides share ideCardStatusText.
     */
    private lateinit var schoolProveStatusText: TextView
    private lateinit var teacherQualificationStatusText: TextView
    private lateinit var teacherWorkLicenseStatusText: TextView
    private lateinit var ideCardStatusText: TextView

    private lateinit var schoolProveStatusImage: ImageView
    private lateinit var teacherQualificationStatusImage: ImageView
    private lateinit var teacherWorkLicenseStatusImage: ImageView
    private lateinit var ideCardLeftStatusImage: ImageView
    private lateinit var ideCardRightStatusImage: ImageView

    /**
     * The three document images double as click targets; the two ID card images only display, and
     * their cover views take the clicks.
     */
    private lateinit var schoolProveImage: ImageView
    private lateinit var teacherQualificationImage: ImageView
    private lateinit var teacherWorkLicenseImage: ImageView
    private lateinit var ideCardLeftImage: ImageView
    private lateinit var ideCardLeftCover: ImageView
    private lateinit var ideCardRightImage: ImageView
    private lateinit var ideCardRightCover: ImageView

    /**
     * The change buttons are made visible only when the server already holds that document; the ID
     * card sides have no such button.
     */
    private lateinit var changeTeacherQualificationBtn: TextView
    private lateinit var changeSchoolProveBtn: TextView
    private lateinit var changeTeacherWorkLicenseBtn: TextView

    private lateinit var saveBtn: SuperButton

    /**
     * Null means the slot has no image; save refuses to run until all five are non-null.
     */
    private var schoolProveImagePair: KeyValuePair? = null
    private var teacherQualificationImagePair: KeyValuePair? = null
    private var teacherWorkLicenseImagePair: KeyValuePair? = null
    private var ideCardLeftCoverImagePair: KeyValuePair? = null
    private var ideCardRightCoverImagePair: KeyValuePair? = null

    /**
     * Every view is bound and its listener set before fetchPageInfo runs, because the response
     * callback writes into these views.
     */
    override fun initView(savedInstanceState: Bundle?) {
        this.setActivityTitle("个人认证")

        ideCardStatusText = findViewById(R.id.ideCardStatusText)
        teacherWorkLicenseStatusText = findViewById(R.id.teacherWorkLicenseStatusText)
        teacherQualificationStatusText = findViewById(R.id.teacherQualificationStatusText)
        schoolProveStatusText = findViewById(R.id.schoolProveStatusText)

        ideCardRightStatusImage = findViewById(R.id.ideCardRightStatusImage)
        ideCardLeftStatusImage = findViewById(R.id.ideCardLeftStatusImage)
        teacherWorkLicenseStatusImage = findViewById(R.id.teacherWorkLicenseStatusImage)
        teacherQualificationStatusImage = findViewById(R.id.teacherQualificationStatusImage)
        schoolProveStatusImage = findViewById(R.id.schoolProveStatusImage)

        tvBarRightBtn = findViewById(R.id.tvBarRightBtn)

        schoolProveImage = findViewById(R.id.schoolProveImage)
        schoolProveImage.setOnClickListener(this)
        teacherQualificationImage = findViewById(R.id.teacherQualificationImage)
        teacherQualificationImage.setOnClickListener(this)
        teacherWorkLicenseImage = findViewById(R.id.teacherWorkLicenseImage)
        teacherWorkLicenseImage.setOnClickListener(this)
        ideCardLeftImage = findViewById(R.id.ideCardLeftImage)
        ideCardLeftCover = findViewById(R.id.ideCardLeftCover)
        ideCardLeftCover.setOnClickListener(this)
        ideCardRightImage = findViewById(R.id.ideCardRightImage)
        ideCardRightCover = findViewById(R.id.ideCardRightCover)
        ideCardRightCover.setOnClickListener(this)

        changeSchoolProveBtn = findViewById(R.id.changeSchoolProveBtn)
        changeSchoolProveBtn.setOnClickListener(this)
        changeTeacherQualificationBtn = findViewById(R.id.changeTeacherQualificationBtn)
        changeTeacherQualificationBtn.setOnClickListener(this)
        changeTeacherWorkLicenseBtn = findViewById(R.id.changeTeacherWorkLicenseBtn)
        changeTeacherWorkLicenseBtn.setOnClickListener(this)

        saveBtn = findViewById(R.id.saveBtn)
        saveBtn.setOnClickListener(this)

        this.fetchPageInfo()
    }

    /**
     * The request is tagged with the activity; a response with null data leaves the page as the
     * layout draws it.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<ApprovalInfoDTO>>(Constants.approval).tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<ApprovalInfoDTO>>() {
                override fun onCallSuccess(response: LzyResponse<ApprovalInfoDTO>) {
                    response.data?.let { loadPageInfo(it) }
                }
            })
    }

    /**
     * Status handling comes first and covers every slot at once; the item loop then fills each
     * slot from the server's stored path.
     */
    private fun loadPageInfo(approvalInfo: ApprovalInfoDTO) {
        // For status 1 the status views keep whatever visibility the layout gives them; any other
        // value shows every status icon and text.
        if (approvalInfo.status != 1) {
            schoolProveStatusImage.visibility = View.VISIBLE
            schoolProveStatusText.visibility = View.VISIBLE

            teacherQualificationStatusImage.visibility = View.VISIBLE
            teacherQualificationStatusText.visibility = View.VISIBLE

            teacherWorkLicenseStatusImage.visibility = View.VISIBLE
            teacherWorkLicenseStatusText.visibility = View.VISIBLE

            ideCardLeftStatusImage.visibility = View.VISIBLE
            ideCardRightStatusImage.visibility = View.VISIBLE

            ideCardStatusText.visibility = View.VISIBLE

            // Status 0 gets the reviewing icon; every other non-1 value gets the not-passed icon,
            // and the same split chooses the text, the text's leading icon and its color.
            val statusIconResId = if (approvalInfo.status == 0) R.mipmap.certi_card_reviewing_icon else R.mipmap.certi_card_unpass_icon
            schoolProveStatusImage.setImageResource(statusIconResId)
            teacherQualificationStatusImage.setImageResource(statusIconResId)
            teacherWorkLicenseStatusImage.setImageResource(statusIconResId)
            ideCardLeftStatusImage.setImageResource(statusIconResId)
            ideCardRightStatusImage.setImageResource(statusIconResId)

            // For a rejected record the text embeds rejectRemark through %s; if that field is
            // null, String.format writes the word null.
            val statusText = if (approvalInfo.status == 0) "证件审核中，请耐心等待..." else String.format("审核未通过，理由：%s", approvalInfo.rejectRemark)

            schoolProveStatusText.text = statusText
            teacherQualificationStatusText.text = statusText
            teacherWorkLicenseStatusText.text = statusText
            ideCardStatusText.text = statusText

            val statusTextIconResId = if (approvalInfo.status == 0) R.mipmap.certi_card_status_reviewing_icon else R.mipmap.certi_card_status_review_failer_icon
            schoolProveStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(statusTextIconResId, 0, 0, 0)
            teacherQualificationStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(statusTextIconResId, 0, 0, 0)
            teacherWorkLicenseStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(statusTextIconResId, 0, 0, 0)
            ideCardStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(statusTextIconResId, 0, 0, 0)

            val statusTextColorResId = if (approvalInfo.status == 0) R.color.c_999999 else R.color.c_ed5333
            schoolProveStatusText.setTextColor(ContextCompat.getColorStateList(schoolProveStatusText.context, statusTextColorResId))
            teacherQualificationStatusText.setTextColor(ContextCompat.getColorStateList(teacherQualificationStatusText.context, statusTextColorResId))
            teacherWorkLicenseStatusText.setTextColor(ContextCompat.getColorStateList(teacherWorkLicenseStatusText.context, statusTextColorResId))
            ideCardStatusText.setTextColor(ContextCompat.getColorStateList(ideCardStatusText.context, statusTextColorResId))
        }

        // Items with an unknown itemKey or an empty path are skipped, so their slots stay empty
        // and save will ask for them.
        val items = approvalInfo.items
        if (!items.isNullOrEmpty()) {
            for (item in items) {
                when (item.itemKey) {
                    "school_unit_certificate" -> {
                        val path = item.path
                        if (!path.isNullOrEmpty()) {
                            // The first argument is left null, so save sends this stored path
                            // again without uploading it; if the list repeats a key, the later
                            // item wins.
                            this.schoolProveImagePair = KeyValuePair(null, item.path, "school_unit_certificate")
                            // Showing the change button here offers a second way to replace an
                            // image that is already on the server.
                            this.changeSchoolProveBtn.visibility = View.VISIBLE
                            Glide.with(schoolProveImage)
                                .load(item.path)
                                .into(schoolProveImage)
                        }
                    }
                    "teacher_qualification_certificate" -> {
                        val path = item.path
                        if (!path.isNullOrEmpty()) {
                            this.teacherQualificationImagePair = KeyValuePair(null, item.path, "teacher_qualification_certificate")
                            this.changeTeacherQualificationBtn.visibility = View.VISIBLE
                            Glide.with(teacherQualificationImage)
                                .load(item.path)
                                .into(teacherQualificationImage)
                        }
                    }
                    "teacher_work_card" -> {
                        val path = item.path
                        if (!path.isNullOrEmpty()) {
                            this.teacherWorkLicenseImagePair = KeyValuePair(null, item.path, "teacher_work_card")
                            this.changeTeacherWorkLicenseBtn.visibility = View.VISIBLE
                            Glide.with(teacherWorkLicenseImage)
                                .load(item.path)
                                .into(teacherWorkLicenseImage)
                        }
                    }
                    "id_card_front" -> {
                        val path = item.path
                        if (!path.isNullOrEmpty()) {
                            this.ideCardLeftCoverImagePair = KeyValuePair(null, item.path, "id_card_front")
                            Glide.with(ideCardLeftImage)
                                .load(item.path)
                                .into(ideCardLeftImage)
                        }
                    }
                    "id_card_back" -> {
                        val path = item.path
                        if (!path.isNullOrEmpty()) {
                            this.ideCardRightCoverImagePair = KeyValuePair(null, item.path, "id_card_back")
                            Glide.with(ideCardRightImage)
                                .load(item.path)
                                .into(ideCardRightImage)
                        }
                    }
                }
            }
        }
    }

    /**
     * The toolbar gets a white background and padding for the status bar height, which makes room
     * for the translucent bar set below; light mode keeps the bar's icons readable on white.
     */
    override fun onStatusBarColor() {
        findViewById<View>(R.id.toolbar)?.let {
            it.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(it)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    companion object {
        /**
         * Opens the screen with an Intent that carries no extras; it loads everything it needs
         * from the server itself.
         */
        fun start(context: Context) {
            val intent = Intent(context, EditTeacherCertificationActivity::class.java)
            context.startActivity(intent)

        }
    }
}
