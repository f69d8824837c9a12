/*
 * Shows a job seeker's profile screen, loads it from the server and lets the user edit and save
 * it. initView binds the views and starts read-only, then fetchPageInfo fills them through
 * loadUser and keeps the server record in mSeekerDetailInfo. The first tap on the title-bar button
 * turns on edit mode; each later tap runs save. In edit mode the row clicks open pickers, and
 * their results go into the choose* fields and avatarImage. save checks the screen's text, then
 * merges the profile request with optional avatar and video requests, and it finishes the screen
 * only after every request completes.
 */
package com.gartelor.android.activity.user

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.course.CompatVideoListActivity
import com.gartelor.android.activity.main.SchoolListActivity
import com.gartelor.android.activity.main.VideoPlayerActivity
import com.gartelor.android.adapter.main.CertificatesAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.BottomWheelDialog
import com.gartelor.android.entity.CertificatesInfo
import com.gartelor.android.entity.CompatVideoDTO
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LocationInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.SchoolInfo
import com.gartelor.android.net.CommonRequests
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.AndroidBug5497Workaround
import com.gartelor.android.util.CommonKt.albumPick
import com.gartelor.android.util.CommonKt.chooseCity
import com.gartelor.android.util.CommonKt.isEdit
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.util.CommonKt.parseGender
import com.gartelor.android.util.CommonKt.showEducationChooseDialog
import com.gartelor.android.util.CommonKt.uploadFile
import com.gartelor.android.util.RxThreadUtils
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.formatTwo
import com.gartelor.android.view.getQuickAdapter
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import com.yanzhenjie.album.AlbumFile

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Registers itself as the click listener for every row. onClick handles the video preview and
 * edit/save button itself and passes every other click to editListener.
 */
class SeekerMyInfoActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId() = R.layout.activity_seeker_my_info

    /**
     * Title-bar button with two jobs. Before edit mode it switches edit mode on, and after that
     * each tap saves.
     */
    private lateinit var tvBarRightBtn: TextView

    private lateinit var userAvatarImage: ImageView
    private lateinit var userAvatarBtn: LinearLayout
    private lateinit var userNameText: EditText
    private lateinit var userGenderText: TextView
    private lateinit var userGenderBtn: LinearLayout
    private lateinit var userBirthDayText: TextView
    private lateinit var userBirthDayBtn: LinearLayout
    private lateinit var userPhoneText: TextView
    private lateinit var userIdentityText: EditText
    private lateinit var userEducationText: TextView
    private lateinit var userEducationBtn: LinearLayout
    private lateinit var userSchoolText: TextView
    private lateinit var userSchoolBtn: LinearLayout
    private lateinit var userMajorText: EditText
    private lateinit var userMajorBtn: LinearLayout
    private lateinit var userMativeText: EditText
    private lateinit var userMativeBtn: LinearLayout
    private lateinit var userAddressBtn: LinearLayout
    lateinit var userAddressText: TextView
    private lateinit var userEmailText: EditText

    private lateinit var addRelaIceBtn: TextView
    private lateinit var detailAddressText: EditText

    private lateinit var changeSkillVideoBtn: TextView
    private lateinit var certificatesRecyclerView: RecyclerView
    lateinit var skillVideoView: ImageView

    /**
     * Each choose* setter also writes a label into its view, so it must not be set before initView
     * binds those views. Otherwise the lateinit access throws.
     */
    var chooseGender: KeyValuePair? = null
        set(value) {
            field = value
            userGenderText.text = value?.value
        }

    var chooseEducation: KeyValuePair? = null
        set(value) {
            field = value
            userEducationText.text = value?.value
        }

    var chooseSchool: SchoolInfo? = null
        set(value) {
            field = value
            userSchoolText.text = value?.name
        }

    /**
     * The screen shows showText, but saveSeekerInfo sends remoteText and the province, city and
     * county codes from the same object.
     */
    var chooseLocation: LocationInfo? = null
        set(value) {
            field = value
            userAddressText.text = value?.showText
        }

    /**
     * The key holds the picked local file path and the value holds the uploaded URL. The value
     * stays null until uploadAvatar stores one, and that is how uploadAvatar decides whether to
     * upload.
     */
    private var avatarImage: KeyValuePair? = null
    /**
     * Combat video picked in this session. It wins over the server's video for preview, and save
     * submits it when it is set.
     */
    private var chooseVideo: CompatVideoDTO? = null

    /**
     * Last profile loaded from the server. saveSeekerInfo falls back to it for any chooser the
     * user did not touch.
     */
    private var mSeekerDetailInfo: PersonDetailInfo? = null

    /**
     * Built on first show. Picking an item goes through the chooseGender setter, which updates the
     * label.
     */
    private val genderDialog: Dialog by lazy {
        BottomWheelDialog<KeyValuePair>(this)
            .title("选择性别")
            .contentList(Constants.genderArray)
            .onItemClick { _: Int, value: KeyValuePair ->
                this.chooseGender = value
            }
            .build()
    }

    private val birthdayPicker: DatePicker by lazy {
        DatePicker(this)
            .apply {

                // Limits the wheel to dates from fifty years back (offset -50) up to today.
                val minDate = DateEntity.yearOnFuture(-50)
                val maxDate = DateEntity.today()

                wheelLayout.setRange(minDate, maxDate)

                // Only the label text changes, because save reads the birthday back from
                // userBirthDayText. The month and day go through formatTwo before they are joined
                // with dashes.
                setOnDatePickedListener { year, month, day ->
                    userBirthDayText.text = String.format("%d-%s-%s", year, month.formatTwo(), day.formatTwo())
                }
            }
    }

    companion object {
        /**
         * Opens this screen with no extras. The data comes from fetchPageInfo, not from the
         * intent.
         */
        fun start(context: Context) {
            val intent = Intent(context, SeekerMyInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        AndroidBug5497Workaround.assistActivity(this)

        setActivityTitle("个人信息")

        // The preview row has no field and is not gated by edit mode, so it plays a video in both
        // modes.
        findViewById<View>(R.id.skillVideoBtn).setOnClickListener(this)
        detailAddressText = findViewById(R.id.detailAddressText)
        tvBarRightBtn = findViewById(R.id.tvBarRightBtn)
        tvBarRightBtn.visibility = View.VISIBLE
        tvBarRightBtn.setOnClickListener(this)

        userAvatarImage = findViewById(R.id.userAvatarImage)
        userAvatarBtn = findViewById(R.id.userAvatarBtn)
        userAvatarBtn.setOnClickListener(this)

        userNameText = findViewById(R.id.userNameText)
        userGenderText = findViewById(R.id.userGenderText)
        userGenderBtn = findViewById(R.id.userGenderBtn)
        userGenderBtn.setOnClickListener(this)

        userBirthDayText = findViewById(R.id.userBirthDayText)
        userBirthDayBtn = findViewById(R.id.userBirthDayBtn)
        userBirthDayBtn.setOnClickListener(this)
        userPhoneText = findViewById(R.id.userPhoneText)
        userIdentityText = findViewById(R.id.userIdentityText)

        userEducationText = findViewById(R.id.userEducationText)
        userEducationBtn = findViewById(R.id.userEducationBtn)
        userEducationBtn.setOnClickListener(this)

        userSchoolText = findViewById(R.id.userSchoolText)
        userSchoolBtn = findViewById(R.id.userSchoolBtn)
        userSchoolBtn.setOnClickListener(this)

        userMajorText = findViewById(R.id.userMajorText)
        userMajorBtn = findViewById(R.id.userMajorBtn)

        userMativeText = findViewById(R.id.userMativeText)
        userMativeBtn = findViewById(R.id.userMativeBtn)

        userAddressBtn = findViewById(R.id.userAddressBtn)
        userAddressBtn.setOnClickListener(this)
        userAddressText = findViewById(R.id.userAddressText)
        userEmailText = findViewById(R.id.userEmailText)

        addRelaIceBtn = findViewById(R.id.addRelaIceBtn)
        addRelaIceBtn.setOnClickListener(this)
        changeSkillVideoBtn = findViewById(R.id.changeSkillVideoBtn)
        changeSkillVideoBtn.setOnClickListener(this)

        certificatesRecyclerView = findViewById(R.id.certificatesRecyclerView)
        certificatesRecyclerView.layoutManager = LinearLayoutManager(this)
        // Starts with an empty list so that loadUser and the certificate picker can find this
        // adapter through getQuickAdapter.
        certificatesRecyclerView.adapter = CertificatesAdapter(ArrayList(), false)
        skillVideoView = findViewById(R.id.skillVideoView)
        // Both calls touch the lateinit views, so they must come after every findViewById above.
        // setEditMode runs while isEditMode is still false, so the form opens read-only.
        setEditMode()
        fetchPageInfo()
    }

    /**
     * Writes each server field straight into its view, then keeps info as the fallback for save.
     * It does not touch the choose* fields, so earlier picks stay in place.
     */
    private fun loadUser(info: PersonDetailInfo) {
        this.mSeekerDetailInfo = info
        Glide.with(userAvatarImage)
            .load(info.avatar)
            .error(R.mipmap.default_user_icon)
            .placeholder(R.mipmap.default_user_icon)
            .into(userAvatarImage)
        userNameText.setText(info.name.parseEmpty())
        userGenderText.text = info.sex.parseGender()
        userBirthDayText.text = info.birthday.parseEmpty()
        // Shows the login phone when the profile has no phone. save still sends
        // mSeekerDetailInfo.telPhone, not this text.
        userPhoneText.text = if (info.telPhone.isNullOrEmpty()) UserManager.userInfo().loginPhone else info.telPhone
        userIdentityText.setText(info.idCard.parseEmpty())
        userEducationText.text = info.educationValue.parseEmpty()
        userSchoolText.text = info.graduationSchool.parseEmpty()
        userMajorText.setText(info.major.parseEmpty())
        userMativeText.setText(info.nativePlace.parseEmpty())
        userAddressText.text = info.addressCodeName.parseEmpty()
        detailAddressText.setText(info.address.parseEmpty())
        userEmailText.setText(info.email.parseEmpty())

        // Replaces the whole certificate list with the server's list, including any certificates
        // added locally before the load finished.
        certificatesRecyclerView.getQuickAdapter<CertificatesInfo>()?.setNewData(info.certificates)

        Glide.with(skillVideoView)
            .load(info.combatVideoPath)
            .into(skillVideoView)
    }

    override fun fetchPageInfo() {
        // Tagged with this activity. On success it records the approval flag and fills the form,
        // and a response without data records false and leaves the form unchanged.
        OkGo.get<LzyResponse<PersonDetailInfo>>(Constants.seekerMy)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PersonDetailInfo>>() {
                override fun onCallSuccess(response: LzyResponse<PersonDetailInfo>) {
                    UserManager.saveSeekerApprovalInfo(response.data?.isAttestation ?: false)
                    response.data?.let { loadUser(it) }
                }
            })
    }

    /**
     * Starts false. Only the title-bar button sets it, and no branch here ever sets it back to
     * false.
     */
    private var isEditMode: Boolean = false

    /**
     * Only these six text fields are toggled. The chooser rows are gated by editListener instead.
     */
    private fun setEditMode() {

        // The change-video button appears only while editing. Hiding it is not enough to block it,
        // so editListener also checks the mode.
        changeSkillVideoBtn.visibility = if (isEditMode) View.VISIBLE else View.GONE

        // Goes through isEdit for each field, using the current isEditMode value.
        userEmailText.isEdit(isEditMode)
        userIdentityText.isEdit(isEditMode)
        userNameText.isEdit(isEditMode)
        userMajorText.isEdit(isEditMode)
        userMativeText.isEdit(isEditMode)
        detailAddressText.isEdit(isEditMode)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A video picked in this session comes before the server's one. If the profile has not
            // loaded yet, the tap does nothing.
            R.id.skillVideoBtn -> {
                if (this.chooseVideo != null) {
                    // Only this call passes the extra true argument. The server-video call below
                    // leaves it out.
                    VideoPlayerActivity.start(this, this.chooseVideo!!.path, "实战技能", this.chooseVideo!!.path, true)
                } else {
                    if (mSeekerDetailInfo != null) {
                        if (mSeekerDetailInfo!!.combatVideoPath != null) {
                            VideoPlayerActivity.start(this, mSeekerDetailInfo!!.combatVideoPath, "实战技能", mSeekerDetailInfo!!.combatVideoPath)
                        } else {
                            ToastUtils.show("暂无实战技能视频")
                        }
                    }
                }
            }
            // The first tap sets the mode and the button label and re-applies setEditMode. Any
            // later tap goes to save instead.
            R.id.tvBarRightBtn -> {
                if (!isEditMode) {
                    isEditMode = true
                    tvBarRightBtn.text = "保存"
                    setEditMode()
                } else {
                    this.save()
                }
            }
            else -> editListener.onClick(v)
        }
    }

    /**
     * Handles the chooser rows. It returns at once outside edit mode, so these rows are inert
     * until the title-bar button has been tapped.
     */
    private val editListener = View.OnClickListener {

        if (!isEditMode) {
            return@OnClickListener
        }

        when (it?.id) {
            // Uses only the first picked file. It stores the file's local path with a null URL,
            // which makes save upload it, and previews the local file at once.
            R.id.userAvatarBtn -> {

                albumPick(this) { result: List<AlbumFile> ->
                    this.avatarImage = KeyValuePair(result[0].path, null)

                    Glide.with(userAvatarImage)
                        .load(result[0].path)
                        .error(R.mipmap.default_user_icon)
                        .placeholder(R.mipmap.default_user_icon)
                        .into(userAvatarImage)
                }
            }
            R.id.userGenderBtn -> {
                genderDialog.show()
            }
            R.id.userBirthDayBtn -> {
                this.birthdayPicker.show()
            }
            R.id.userEducationBtn -> {
                showEducationChooseDialog(this) { i: Int, value: KeyValuePair ->
                    this.chooseEducation = value
                }
            }
            R.id.userSchoolBtn -> {
                SchoolListActivity.start(this) {
                    this.chooseSchool = it
                }
            }
            R.id.userAddressBtn -> {
                chooseCity(this) {
                    this.chooseLocation = it
                }
            }
            R.id.addRelaIceBtn -> {

                // Adds the picked image only to the on-screen adapter as a new CertificatesInfo.
                albumPick(this) { result: List<AlbumFile> ->
                    certificatesRecyclerView.getQuickAdapter<CertificatesInfo>()?.addData(CertificatesInfo(result[0].path))
                }
            }
            R.id.changeSkillVideoBtn -> {

                // Records the picked video for save and swaps the thumbnail to it.
                CompatVideoListActivity.start(this) {
                    this.chooseVideo = it

                    Glide.with(skillVideoView)
                        .load(it.path)
                        .into(skillVideoView)
                }
            }
        }
    }

    /**
     * Validates the visible text, not the choose* fields, so values loaded from the server pass
     * without being picked again. It stops at the first empty field in this order: name, gender,
     * birthday, ID, education, school, major, native place, email, city, detailed address. Each
     * stop shows its own toast.
     */
    private fun save() {
        if (userNameText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入姓名")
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

        if (userIdentityText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入身份证号码")
            return
        }

        if (userEducationText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择最高学历")
            return
        }

        if (userSchoolText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择毕业院校")
            return
        }

        if (userMajorText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入专业名称")
            return
        }

        if (userMativeText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入籍贯")
            return
        }

        if (userEmailText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入邮箱")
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

        this.showLoadingDialog()

        // All requests emit LzyResponse<Boolean>, so they can be merged into one stream.
        val observables = mutableListOf<Observable<LzyResponse<Boolean>>>()

        // The profile request is always included. The avatar and video requests are added only
        // when something was picked in this session.
        observables.add(saveSeekerInfo())
        this.avatarImage?.apply {
            observables.add(uploadAvatar(this))
        }

        this.chooseVideo?.apply {
            observables.add(CommonRequests.saveCombatVideo(this@SeekerMyInfoActivity, this))
        }

        // merge subscribes to every source at once, so the requests run together. onComplete fires
        // only after all of them complete, and the first error goes to onError. The loading dialog
        // is shown before building and again in onSubscribe.
        Observable.merge(observables)
            .compose(RxThreadUtils.bindOnDestroy(this))
            .subscribe(object : Observer<LzyResponse<Boolean>> {
                // Only reached when every merged request has completed, for example profile plus
                // avatar. The screen then closes.
                override fun onComplete() {
                    hideLoadingDialog()
                    ToastUtils.show("保存成功")
                    this@SeekerMyInfoActivity.finish()
                }

                override fun onSubscribe(d: Disposable) {
                    showLoadingDialog()
                }

                // The response values are ignored, and only completion or error matters.
                override fun onNext(t: LzyResponse<Boolean>) {
                }

                // Any failure hides the dialog and shows the error message, and the screen stays
                // open. avatarImage and chooseVideo are kept, so the next save sends them again.
                override fun onError(t: Throwable) {
                    hideLoadingDialog()
                    ToastUtils.show(t.message)
                }
            })
    }

    private fun saveSeekerInfo(): Observable<LzyResponse<Boolean>> {
        // Observable.create defers the PUT until subscription, so the view texts are read when
        // save subscribes. Each chooser value uses its session pick if one exists and otherwise
        // the loaded profile's value. For example, if gender was not re-picked,
        // mSeekerDetailInfo.sex is sent.
        return Observable.create<LzyResponse<Boolean>> { emitter: ObservableEmitter<LzyResponse<Boolean>> ->

            OkGo.put<LzyResponse<String>>(Constants.seekerModifyMy)
                .upJsonParam(hashMapOf(
                    "name" to userNameText.text.toString(),
                    "sex" to if (chooseGender != null) chooseGender!!.key else mSeekerDetailInfo?.sex,
                    "telPhone" to mSeekerDetailInfo?.telPhone,
                    "birthday" to userBirthDayText.text.toString(),
                    "idCard" to userIdentityText.text.toString(),
                    "education" to if (chooseEducation != null) chooseEducation!!.key else mSeekerDetailInfo?.education,
                    "schoolId" to if (chooseSchool != null) chooseSchool!!.id else mSeekerDetailInfo?.schoolId,
                    "major" to userMajorText.text.toString(),
                    "nativePlace" to userMativeText.text.toString(),
                    "email" to userEmailText.text.toString(),
                    "provinceCode" to if (this.chooseLocation != null) this.chooseLocation!!.provinceCode else this.mSeekerDetailInfo?.provinceCode,
                    "cityCode" to if (this.chooseLocation != null) this.chooseLocation!!.cityCode else this.mSeekerDetailInfo?.cityCode,
                    "areaCode" to if (this.chooseLocation != null) this.chooseLocation!!.countyCode else this.mSeekerDetailInfo?.areaCode,
                    "addressCodeName" to if (this.chooseLocation != null) this.chooseLocation!!.remoteText else this.mSeekerDetailInfo?.addressCodeName,
                    "address" to detailAddressText.text.toString()))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<String>>(false) {
                    override fun onCallSuccess(response: LzyResponse<String>) {
                        // The server's String reply is turned into a Boolean response with data
                        // set to true, keeping its code and msg, so it can be merged with the
                        // other requests.
                        emitter.onNext(LzyResponse<Boolean>().apply {
                            this.code = response.code
                            this.msg = response.msg
                            this.data = true
                        })
                        emitter.onComplete()
                    }

                    // Calls the base handling first, then fails the stream with the error text.
                    // merge then stops save.
                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        emitter.onError(Throwable(error))
                    }
                })
        }
    }

    // Uploads the local image unless it already has a remote url, then submits that url as the new avatar
    private fun uploadAvatar(avatarImage: KeyValuePair): Observable<LzyResponse<Boolean>> {
        // Uploads only when no URL is stored yet. A URL uploaded during an earlier failed save is
        // reused, because the activity holds this same KeyValuePair.
        val uploadServer = Observable.create<String> { emitter: ObservableEmitter<String> ->
            if (avatarImage.value == null) {
                uploadFile(this, avatarImage.key!!) {
                    if (it.isNullOrEmpty()) {
                        emitter.onError(Throwable("上传头像失败"))
                    } else {
                        // Stores the URL on the shared pair before emitting, so a retry skips the
                        // upload.
                        avatarImage.value = it
                        emitter.onNext(avatarImage.value!!)
                        emitter.onComplete()
                    }
                }
            } else {
                // The URL is already known, so it is emitted at once without uploading.
                emitter.onNext(avatarImage.value!!)
                emitter.onComplete()
            }
        }

        // flatMap sends the edit-avatar PUT only after a URL is available. An upload error skips
        // the PUT and goes straight to the merged observer.
        return uploadServer
            .flatMap { avatarUrl ->
                return@flatMap Observable.create<LzyResponse<Boolean>> { emitter: ObservableEmitter<LzyResponse<Boolean>> ->
                    OkGo.put<LzyResponse<Boolean>>(Constants.seekerEditAvatar)
                        .upJsonParam(mapOf("path" to avatarUrl))
                        .tag(this@SeekerMyInfoActivity)
                        .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                            override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                emitter.onNext(response)
                                emitter.onComplete()
                            }

                            override fun onCallError(error: String?) {
                                super.onCallError(error)
                                emitter.onError(Throwable(error))
                            }
                        })
                }
            }
    }
}
