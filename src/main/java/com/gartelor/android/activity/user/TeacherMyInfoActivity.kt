/*
 * Shows a teacher's profile and lets the user edit and save it. On start the screen fetches the
 * profile, fills every view from it and keeps the result, so choices the user does not make again
 * can be sent back as loaded. Text fields stay read-only and picker rows ignore taps until the
 * title-bar button switches into edit mode; the same button then saves. Saving checks that
 * required fields are filled, then merges a profile update request with, when a new picture was
 * picked, an upload-then-set-avatar chain, and closes the screen once every request completes.
 */
package com.gartelor.android.activity.user

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.SchoolListActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.BottomWheelDialog
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LocationInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.SchoolInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.AndroidBug5497Workaround
import com.gartelor.android.util.RxThreadUtils
import com.gartelor.android.util.CommonKt.albumPick
import com.gartelor.android.util.CommonKt.chooseCity
import com.gartelor.android.util.CommonKt.isEdit
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.util.CommonKt.parseGender
import com.gartelor.android.util.CommonKt.showEducationChooseDialog
import com.gartelor.android.util.CommonKt.uploadFile
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.formatTwo
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.NumberPicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Clicks on the title-bar button and on every picker row arrive at onClick, which is why the
 * activity implements View.OnClickListener.
 */
class TeacherMyInfoActivity : BaseActivity(), View.OnClickListener {

    private val layoutId = R.layout.activity_teacher_my_info

    /**
     * Starts false and is only ever set to true, by the title-bar button; there is no path back to
     * read-only, since a successful save closes the screen.
     */
    private var isEditMode = false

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
    private lateinit var jobSchoolText: TextView
    private lateinit var jobSchoolBtn: LinearLayout
    private lateinit var teachMajorText: EditText
    private lateinit var teachMajorBtn: LinearLayout
    private lateinit var userEmailText: EditText
    private lateinit var userMativeText: EditText
    private lateinit var userMativeBtn: LinearLayout
    private lateinit var userAddressText: TextView
    private lateinit var userAddressBtn: LinearLayout
    private lateinit var detailAddressText: EditText
    private lateinit var teachTimeText: TextView
    private lateinit var teachTimeBtn: LinearLayout
    private lateinit var introText: EditText

    /**
     * The EditTexts whose editability follows isEditMode; the phone view is a TextView outside
     * this list, so it is never editable and is sent back exactly as loaded.
     */
    private lateinit var editTextList: Array<EditText>

    /**
     * Key holds the local path of the picked picture and value the remote path; value stays null
     * until uploadAvatar stores the upload result in it.
     */
    private var avatarImage: KeyValuePair? = null
    /**
     * The choose* fields stay null until the user picks in this session; save then falls back to
     * the loaded profile for gender, education, graduation school and location.
     */
    private var chooseGender: KeyValuePair? = null
    private var chooseEducation: KeyValuePair? = null
    private var chooseSchool: SchoolInfo? = null
    private var chooseJobSchool: SchoolInfo? = null
    private var chooseLocation: LocationInfo? = null

    /**
     * Set by loadUser and null until the fetch succeeds; save reads it for every choice the user
     * did not make again.
     */
    private var mTeacherDetailInfo: PersonDetailInfo? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * The bar button is made visible here because the screen opens read-only and that button is
     * the only way into edit mode.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("个人信息")
        initViews()
        tvBarRightBtn.visibility = View.VISIBLE
        tvBarRightBtn.setOnClickListener(this)
        fetchPageInfo()
    }

    /**
     * Requests the profile with a GET tagged with this activity; only the success path is handled
     * here, so on failure the views stay unfilled and mTeacherDetailInfo stays null.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<PersonDetailInfo>>(Constants.teacherMy)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PersonDetailInfo>>() {
                override fun onCallSuccess(response: LzyResponse<PersonDetailInfo>) {
                    loadUser(response.data)
                }
            })
    }

    /**
     * Stores the profile for save's fallbacks and writes each field into its view through
     * parseEmpty, with gender going through parseGender; the choose* fields are left untouched.
     */
    private fun loadUser(info: PersonDetailInfo) {
        mTeacherDetailInfo = info
        Glide.with(userAvatarImage).load(info.avatar).error(R.mipmap.default_user_icon)
            .placeholder(R.mipmap.default_user_icon).into(userAvatarImage)
        userNameText.setText(info.name.parseEmpty())
        userGenderText.text = info.sex.parseGender()
        userBirthDayText.text = info.birthday.parseEmpty()
        userPhoneText.text = info.telPhone.parseEmpty()
        userIdentityText.setText(info.idCard.parseEmpty())
        // The view shows the loaded education label, while save sends a key, either from
        // chooseEducation or from the loaded education field.
        userEducationText.text = info.educationValue.parseEmpty()
        userSchoolText.text = info.graduationSchool.parseEmpty()
        userMajorText.setText(info.major.parseEmpty())
        userMativeText.setText(info.nativePlace.parseEmpty())
        userAddressText.text = info.addressCodeName.parseEmpty()
        detailAddressText.setText(info.address.parseEmpty())
        userEmailText.setText(info.email.parseEmpty())
        jobSchoolText.text = info.positionSchool.parseEmpty()
        teachMajorText.setText(info.professorMajor.parseEmpty())
        teachTimeText.text = info.joinWorkTime.parseEmpty()
        introText.setText(info.introduction.parseEmpty())
    }

    /**
     * Binds every view and registers this activity as click listener on the bar button and on the
     * picker rows; the major, taught major and native place rows get no listener, and their
     * EditTexts take typed input instead.
     */
    private fun initViews() {
        AndroidBug5497Workaround.assistActivity(this)
        detailAddressText = findViewById(R.id.detailAddressText)
        tvBarRightBtn = findViewById(R.id.tvBarRightBtn)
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
        jobSchoolText = findViewById(R.id.jobSchoolText)
        jobSchoolBtn = findViewById(R.id.jobSchoolBtn)
        jobSchoolBtn.setOnClickListener(this)
        teachMajorText = findViewById(R.id.teachMajorText)
        teachMajorBtn = findViewById(R.id.teachMajorBtn)
        userEmailText = findViewById(R.id.userEmailText)
        userMativeText = findViewById(R.id.userMativeText)
        userMativeBtn = findViewById(R.id.userMativeBtn)
        userAddressText = findViewById(R.id.userAddressText)
        userAddressBtn = findViewById(R.id.userAddressBtn)
        userAddressBtn.setOnClickListener(this)
        teachTimeText = findViewById(R.id.teachTimeText)
        teachTimeBtn = findViewById(R.id.teachTimeBtn)
        teachTimeBtn.setOnClickListener(this)
        introText = findViewById(R.id.introText)
        editTextList = arrayOf(
            introText,
            userEmailText,
            teachMajorText,
            userMajorText,
            userIdentityText,
            userNameText,
            detailAddressText,
            userMativeText
        )
        // Applies the initial read-only state; it must run after editTextList is built, since
        // setEditMode iterates it.
        setEditMode()
    }

    /**
     * Pushes the current isEditMode into each EditText in editTextList through isEdit; called once
     * at setup and again when edit mode is switched on.
     */
    private fun setEditMode() {
        for (item in editTextList) {
            item.isEdit(isEditMode)
        }
    }

    /**
     * Handles picker-row clicks forwarded from onClick; it returns at once in read-only mode, so
     * none of the pickers or screens below open until the bar button has been tapped.
     */
    private val editListener = View.OnClickListener { v ->
        if (!isEditMode) return@OnClickListener
        when (v?.id) {
            R.id.userAvatarBtn -> {
                // Only the first picked item is used; its path is kept as the key with a null
                // value so that save knows the picture still has to be uploaded, and the preview
                // is shown at once from the local path.
                albumPick(this) {
                    avatarImage = KeyValuePair(it[0].path, null)
                    Glide.with(userAvatarImage).load(it[0].path).error(R.mipmap.default_user_icon)
                        .placeholder(R.mipmap.default_user_icon).into(userAvatarImage)
                }
            }
            R.id.userGenderBtn -> {
                genderDialog.show()
            }
            R.id.userBirthDayBtn -> {
                birthdayPicker.show()
            }
            R.id.userEducationBtn -> {
                // The label is shown in the view, while the whole pair is kept so save can send
                // its key.
                showEducationChooseDialog(this) { _, keyValuePair ->
                    chooseEducation = keyValuePair
                    userEducationText.text = keyValuePair.value
                }
            }
            R.id.teachTimeBtn -> {
                workTimePicker.show()
            }
            // The graduation school and the job school both come from the same school list screen;
            // only the callback decides which field and view the picked school goes into.
            R.id.userSchoolBtn -> {
                SchoolListActivity.start(this) {
                    chooseSchool = it
                    userSchoolText.text = it.name
                }
            }
            R.id.jobSchoolBtn -> {
                SchoolListActivity.start(this) {
                    chooseJobSchool = it
                    jobSchoolText.text = it.name
                }
            }
            // The picked location keeps its codes for the request; the view shows showText, while
            // save sends remoteText as the address name.
            R.id.userAddressBtn -> {
                chooseCity(this) {
                    chooseLocation = it
                    userAddressText.text = it.showText
                }
            }
        }
    }

    /**
     * Built on the first tap through lazy and reused afterwards; the picked pair's value is shown,
     * while its key is what save sends as sex.
     */
    private val genderDialog: Dialog by lazy {
        BottomWheelDialog<KeyValuePair>(this).title("选择性别").contentList(Constants.genderArray)
            .onItemClick { _, keyValuePair ->
                chooseGender = keyValuePair
                userGenderText.text = keyValuePair.value
            }.build()
    }

    /**
     * The range ends today, so no future date can be picked, and starts at
     * DateEntity.yearOnFuture(-50); the picked date is written as year-month-day with month and
     * day passed through formatTwo, and save sends that text as the birthday.
     */
    private val birthdayPicker: DatePicker by lazy {
        DatePicker(this).apply {
            wheelLayout.setRange(DateEntity.yearOnFuture(-50), DateEntity.today())
            setOnDatePickedListener { year, month, day ->
                userBirthDayText.text = String.format("%d-%s-%s", year, month.formatTwo(), day.formatTwo())
            }
        }
    }

    /**
     * Offers 0 to 60 in steps of 1, each wheel item labeled with a 年 suffix; the picked number is
     * written as number, space, 年, so picking 5 shows "5 年", which save strips back to "5".
     */
    private val workTimePicker: Dialog by lazy {
        NumberPicker(this).apply {
            setRange(0, 60, 1)
            setFormatter { "$it" + "年" }
            setOnNumberPickedListener { _, number ->
                teachTimeText.text = String.format("%s%s", number.toString(), " 年")
            }
        }
    }

    /**
     * Single entry for all clicks: the bar button switches into edit mode on the first tap and
     * saves on later taps, while every other view id is handed to editListener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBarRightBtn -> {
                if (!isEditMode) {
                    isEditMode = true
                    // From here on the same button runs save instead of switching modes.
                    tvBarRightBtn.text = "保存"
                    setEditMode()
                } else {
                    save()
                }
            }
            else -> {
                editListener.onClick(v)
            }
        }
    }

    /**
     * Validates in a fixed order and stops at the first empty field with a toast, so only one
     * message shows per tap; picker fields are checked through their TextViews, which loadUser
     * filled, so an untouched loaded value passes.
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
            ToastUtils.show("请选择学历")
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
        if (jobSchoolText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入任职学校")
            return
        }
        if (teachMajorText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入教授专业")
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
        if (introText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入简介")
            return
        }
        // Both requests are built with Observable.create, so nothing is sent until merge
        // subscribes below.
        showLoadingDialog()
        val observableList: MutableList<Observable<LzyResponse<Boolean>>> = mutableListOf()
        observableList.add(saveTeacherInfo())
        // The avatar chain is added only when a picture was picked in this session.
        if (avatarImage != null) {
            observableList.add(uploadAvatar(avatarImage!!))
        }
        // merge subscribes to both sources at once, so the profile update and the avatar work run
        // in parallel; onComplete fires only after every source completes, while the first error
        // from either ends the save with its message as a toast and leaves the screen open, even
        // though the other request may already have gone through.
        Observable.merge(observableList).compose(RxThreadUtils.bindOnDestroy(this))
            .subscribe(object : Observer<LzyResponse<Boolean>> {
                override fun onSubscribe(d: Disposable) {
                    showLoadingDialog()
                }

                override fun onError(e: Throwable) {
                    hideLoadingDialog()
                    ToastUtils.show(e.message)
                }

                override fun onComplete() {
                    hideLoadingDialog()
                    ToastUtils.show("保存成功")
                    finish()
                }

                // Individual results are ignored; success is judged only by completion.
                override fun onNext(t: LzyResponse<Boolean>) {

                }
            })
    }

    /**
     * Wraps the profile PUT in an Observable that emits one result and completes on success, or
     * errors with the callback's message, so it can be merged with the avatar chain.
     */
    @SuppressLint("CheckResult")
    private fun saveTeacherInfo(): Observable<LzyResponse<Boolean>> {
        return Observable.create { emitter ->
            OkGo.put<LzyResponse<String>>(Constants.teacherModifyMy).apply {
                // Typed fields and the phone view are sent as shown, and loginPhone comes from the
                // stored user info; joinWorkTime has 年 removed and is trimmed, so "5 年" from the
                // picker becomes "5".
                val params = hashMapOf<String, Any?>(
                    "name" to userNameText.text.toString(),
                    "birthday" to userBirthDayText.text.toString(),
                    "idCard" to userIdentityText.text.toString(),
                    "major" to userMajorText.text.toString(),
                    "telPhone" to userPhoneText.text.toString(),
                    "nativePlace" to userMativeText.text.toString(),
                    "email" to userEmailText.text.toString(),
                    "introduction" to introText.text.toString(),
                    "loginPhone" to UserManager.userInfo().loginPhone,
                    "professorMajor" to teachMajorText.text.toString(),
                    "joinWorkTime" to teachTimeText.text.toString().replace("年", "").trim(),
                    "address" to detailAddressText.text.toString(),
                )
                // Fields the user did not pick again in this session fall back to the values from
                // the last load, so untouched choices are sent back unchanged. If the load has not
                // finished, mTeacherDetailInfo is null and these fields are sent as null.
                if (chooseGender != null) {
                    params["sex"] = chooseGender!!.key
                } else {
                    params["sex"] = mTeacherDetailInfo?.sex
                }
                if (chooseEducation != null) {
                    params["education"] = chooseEducation!!.key
                } else {
                    params["education"] = mTeacherDetailInfo?.education
                }
                // Id and name always come from the same source, either the picked school or the
                // loaded profile.
                if (chooseSchool != null) {
                    params["schoolId"] = chooseSchool!!.id
                    params["graduationSchool"] = chooseSchool!!.name
                } else {
                    params["schoolId"] = mTeacherDetailInfo?.schoolId
                    params["graduationSchool"] = mTeacherDetailInfo?.graduationSchool
                }
                if (chooseJobSchool != null) {
                    params["positionSchoolId"] = chooseJobSchool!!.id
                    params["positionSchool"] = chooseJobSchool!!.name
                }
                // A picked location sends its countyCode under the areaCode key and remoteText as
                // addressCodeName; otherwise the loaded codes and name are reused.
                if (chooseLocation != null) {
                    params["provinceCode"] = chooseLocation!!.provinceCode
                    params["cityCode"] = chooseLocation!!.cityCode
                    params["areaCode"] = chooseLocation!!.countyCode
                    params["addressCodeName"] = chooseLocation!!.remoteText
                } else {
                    params["provinceCode"] = mTeacherDetailInfo?.provinceCode
                    params["cityCode"] = mTeacherDetailInfo?.cityCode
                    params["areaCode"] = mTeacherDetailInfo?.areaCode
                    params["addressCodeName"] = mTeacherDetailInfo?.addressCodeName
                }

                // The request is tagged with this activity, like the initial fetch.
                upJsonParam(params).tag(this@TeacherMyInfoActivity)
                    .execute(object : SimpleHttpCallback<LzyResponse<String>>(false) {
                        override fun onCallSuccess(response: LzyResponse<String>) {
                            // The update returns a String body, so the result is rebuilt as a
                            // Boolean response with data set to true to match the type the merge
                            // expects, copying code and msg.
                            val lzyResponse = LzyResponse<Boolean>()
                            lzyResponse.code = response.code
                            lzyResponse.msg = response.msg
                            lzyResponse.data = true
                            emitter.onNext(lzyResponse)
                            emitter.onComplete()
                        }

                        override fun onCallError(error: String?) {
                            // super runs the callback's own error handling first, then the failure
                            // is passed on to the merge, whose onError shows the message.
                            super.onCallError(error)
                            emitter.onError(Throwable(error))
                        }

                    })
            }
        }
    }

    /**
     * Runs two steps in order: first make sure the picture has a remote path, then send that path
     * to the avatar endpoint; flatMap starts the second step only with the path the first one
     * emitted.
     */
    @SuppressLint("CheckResult")
    private fun uploadAvatar(avatarImage: KeyValuePair): Observable<LzyResponse<Boolean>> {
        return Observable.create<String> { emitter ->
            if (avatarImage.value == null) {
                uploadFile(this, avatarImage.key!!) {
                    // A null or empty result from uploadFile counts as a failed upload and ends
                    // the save with an error.
                    if (it.isNullOrEmpty()) {
                        emitter.onError(Throwable("上传头像失败"))
                    } else {
                        avatarImage.value = it
                        emitter.onNext(avatarImage.value)
                        emitter.onComplete()
                    }
                }
            } else {
                emitter.onNext(avatarImage.value)
                emitter.onComplete()
            }
        }.flatMap { path ->
            Observable.create<LzyResponse<Boolean>> { emitter ->
                OkGo.put<LzyResponse<Boolean>>(Constants.teacherEditAvatar).apply {
                    // Sends only the remote path; the response already has the Boolean type used
                    // by the merge, so it is passed through unchanged.
                    upJsonParam(mapOf("path" to path)).tag(this@TeacherMyInfoActivity)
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

    companion object {
        /**
         * Opens this screen from the given Context with no extras, since the profile is fetched
         * from the server on start.
         */
        fun start(context: Context) {
            val starter = Intent(context, TeacherMyInfoActivity::class.java)
            context.startActivity(starter)
        }
    }
}
