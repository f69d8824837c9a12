/*
 * Collects first-step profile details for a non-company user and submits them in a chain of three
 * asynchronous steps. The role is read in setupArguments, and initView also needs it to show the
 * teacher-only rows, so setupArguments must assign it first. Picker callbacks write both a state
 * field and its label. saveInfo later reads those fields and validates them, uploads the local
 * avatar file, and then sends its remote path to a role-specific avatar endpoint. Only after that
 * succeeds does postJson send the profile and open the role's last-step screen.
 */
package com.gartelor.android.activity.login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.allen.library.SuperButton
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
import com.gartelor.android.entity.SchoolInfo
import com.gartelor.android.entity.UserRole
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.AndroidBug5497Workaround
import com.gartelor.android.util.CommonKt.albumPick
import com.gartelor.android.util.CommonKt.chooseCity
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.util.CommonKt.showEducationChooseDialog
import com.gartelor.android.util.CommonKt.uploadFile
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.formatTwo
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.NumberPicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

/**
 * One loading dialog is shared across the whole submit chain and has to be hidden on every way the
 * chain can end.
 */
class FillInfoFirstStepActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int
        = R.layout.activity_info_for_seeker_first_step


    /**
     * The teaching-major and job-school rows are made visible in initView only when the role is
     * teacher; for other roles nothing here shows them.
     */
    private lateinit var teachMajorText: EditText
    private lateinit var teachMajorLine: View
    private lateinit var teachMajorBtn: View

    private lateinit var jobSchoolText: TextView
    private lateinit var jobSchoolLine: View
    private lateinit var jobSchoolBtn: View

    private lateinit var cityAddressText: TextView
    private lateinit var cityAddressBtn: View

    private lateinit var userAvatarImage: ImageView
    private lateinit var userAvatarBtn: LinearLayout
    private lateinit var userNameText: EditText

    internal lateinit var userGenderText: TextView
    private lateinit var userGenderBtn: LinearLayout
    private lateinit var userBirthDayText: TextView
    private lateinit var userBirthDayBtn: LinearLayout
    private lateinit var userTallText: EditText
    private lateinit var userPhoneText: TextView
    private lateinit var userIdentityText: EditText
    private lateinit var userEducationText: TextView
    private lateinit var userEducationBtn: LinearLayout
    private lateinit var userSchoolText: TextView
    private lateinit var userSchoolBtn: LinearLayout
    private lateinit var userMajorText: EditText
    private lateinit var userMajorBtn: LinearLayout
    private lateinit var userMativeText: TextView
    private lateinit var userMativeBtn: LinearLayout
    private lateinit var userEmailText: EditText
    private lateinit var userWorkTimeText: TextView
    private lateinit var userWorkTimeBtn: LinearLayout
    private lateinit var userAddressText: EditText
    private lateinit var nextBtn: SuperButton

    //数据


    internal var chooseGender: KeyValuePair? = null //性别

    /**
     * Picked from showEducationChooseDialog; its key is what gets sent as "education".
     */
    private var chooseEducation: KeyValuePair? = null //学历选项

    /**
     * Graduation school returned by SchoolListActivity; its id is sent as "schoolId", and for
     * teachers its name is also sent as "graduationSchool".
     */
    private var chooseSchool: SchoolInfo? = null

    /**
     * Assigned in setupArguments; every role branch in this class compares its value with
     * UserRole.Teacher.value.
     */
    private lateinit var userRole: UserRole

    /**
     * Only set, checked and sent for the teacher role, as "positionSchool" and "positionSchoolId".
     */
    private var chooseJobSchool: SchoolInfo? = null

    /**
     * Supplies the province, city and county codes and the remoteText sent as "addressCodeName";
     * showText is only used for the label.
     */
    private var chooseLocation: LocationInfo? = null

    /**
     * Built lazily on first tap, so later taps reuse the same dialog. Picking an item stores the
     * whole pair and shows its value; its key is sent as "sex".
     */
    private val genderDialog: Dialog by lazy {
        BottomWheelDialog<KeyValuePair>(this)
                .title("选择性别")
                .contentList(Constants.genderArray)
                .onItemClick { _, value ->
                    chooseGender = value
                    userGenderText.text = value.value
                }
                .build()
    }

    /**
     * The range runs from 50 years before today up to today, so future birthdays cannot be picked.
     * The label text itself is what saveInfo checks and postJson sends as "birthday".
     */
    private val birthdayPicker: DatePicker by lazy {
        DatePicker(this).apply {
            wheelLayout.setRange(
                    DateEntity.yearOnFuture(-50),
                    DateEntity.today()
            )
            setOnDatePickedListener { year, month, day ->
                userBirthDayText.text = java.lang.String.format("%d-%s-%s", year, month.formatTwo(), day.formatTwo())
            }
        }
    }

    /**
     * Offers whole years 0 to 60. The wheel shows e.g. "5年", while the label gets "5 年", which
     * postJson turns back into "5" by removing "年" and the space.
     */
    private val workTimePicker: Dialog by lazy {
        NumberPicker(this).apply {
            setRange(0, 60, 1)
            setFormatter {
                return@setFormatter "${it}年"
            }
            setOnNumberPickedListener { _, number ->
                userWorkTimeText.text = String.format("%s 年", number.toString())
            }
        }
    }

    /**
     * Key holds the local image path and value the remote path after upload. It stays null until
     * an image is picked, and saveInfo refuses to submit while it is null.
     */
    private var avatarImage: KeyValuePair? = null

    override fun initView(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)

        teachMajorText = findViewById(R.id.teachMajorText)
        teachMajorLine = findViewById(R.id.teachMajorLine)
        teachMajorBtn = findViewById(R.id.teachMajorBtn)

        jobSchoolText = findViewById(R.id.jobSchoolText)
        jobSchoolLine = findViewById(R.id.jobSchoolLine)
        jobSchoolBtn = findViewById(R.id.jobSchoolBtn)

        cityAddressText = findViewById(R.id.cityAddressText)
        cityAddressBtn = findViewById(R.id.cityAddressBtn)

        cityAddressBtn.setOnClickListener(this)

        userAvatarImage = findViewById(R.id.userAvatarImage)
        userAvatarBtn = findViewById(R.id.userAvatarBtn)
        userNameText = findViewById(R.id.userNameText)
        userGenderText = findViewById(R.id.userGenderText)
        userGenderBtn = findViewById(R.id.userGenderBtn)
        userBirthDayText = findViewById(R.id.userBirthDayText)
        userBirthDayBtn = findViewById(R.id.userBirthDayBtn)
        userTallText = findViewById(R.id.userTallText)
        userPhoneText = findViewById(R.id.userPhoneText)
        userIdentityText = findViewById(R.id.userIdentityText)
        userEducationText = findViewById(R.id.userEducationText)
        userEducationBtn = findViewById(R.id.userEducationBtn)
        userSchoolText = findViewById(R.id.userSchoolText)
        userSchoolBtn = findViewById(R.id.userSchoolBtn)
        userMajorText = findViewById(R.id.userMajorText)
        userMajorBtn = findViewById(R.id.userMajorBtn)
        userMativeText = findViewById(R.id.userMativeText)
        userMativeBtn = findViewById(R.id.userMativeBtn)
        userEmailText = findViewById(R.id.userEmailText)
        userWorkTimeText = findViewById(R.id.userWorkTimeText)
        userWorkTimeBtn = findViewById(R.id.userWorkTimeBtn)
        userAddressText = findViewById(R.id.userAddressText)
        nextBtn = findViewById(R.id.nextBtn)

        nextBtn.setOnClickListener(this)

        userAvatarBtn.setOnClickListener(this)
        userGenderBtn.setOnClickListener(this)
        userBirthDayBtn.setOnClickListener(this)
        userEducationBtn.setOnClickListener(this)
        userSchoolBtn.setOnClickListener(this)
        userMajorBtn.setOnClickListener(this)
        userWorkTimeBtn.setOnClickListener(this)


        // Only for teachers are the extra rows shown and the job-school button given its click
        // listener; the teaching-major row is a plain text field with no picker.
        if (userRole.value == UserRole.Teacher.value) {
            jobSchoolLine.visibility = View.VISIBLE
            jobSchoolBtn.visibility = View.VISIBLE
            jobSchoolBtn.setOnClickListener(this)

            teachMajorLine.visibility = View.VISIBLE
            teachMajorBtn.visibility = View.VISIBLE
        }

        // The phone number comes from the stored user info, is not edited here, and is sent back
        // as "telPhone" for teachers.
        userPhoneText.text = UserManager.userInfo().loginPhone.parseEmpty()


    }

    /**
     * Dispatches by view id. Each branch opens a picker whose callback updates the matching state
     * field and label; only nextBtn starts submission.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nextBtn -> {
                saveInfo()
            }
            R.id.userAvatarBtn -> {
                // Only the first returned path is used. Value is reset to null, so a newly picked
                // image is always uploaded again on the next save.
                albumPick(this) { paths ->
                    avatarImage = KeyValuePair(paths[0].path, null)
                    Glide.with(this).load(paths[0].path).into(userAvatarImage)
                }
            }
            R.id.userGenderBtn -> {
                genderDialog.show()
            }
            R.id.userBirthDayBtn -> {
                birthdayPicker.show()
            }

            R.id.userWorkTimeBtn -> {
                workTimePicker.show()
            }
            R.id.userEducationBtn -> {
                showEducationChooseDialog(this) { _, item ->
                    chooseEducation = item
                    userEducationText.text = item.value
                }
            }
            R.id.userSchoolBtn -> {
                // The chosen school comes back through the callback; the label shows its name.
                SchoolListActivity.start(this) {
                    chooseSchool = it
                    userSchoolText.text = chooseSchool?.name
                }
            }
            R.id.cityAddressBtn -> {
                // The returned location replaces any earlier pick in full, so all codes stay
                // consistent with one another.
                chooseCity(this) { chooseLocation = it
                    cityAddressText.text = it.showText
                }
            }
            R.id.jobSchoolBtn -> {
                SchoolListActivity.start(this) {
                    chooseJobSchool = it
                    jobSchoolText.text = it.name
                }
            }

        }
    }

    /**
     * Checks fields in a fixed order and stops at the first missing one with a toast, so only one
     * problem is reported per tap. If every check passes, it shows the loading dialog and starts
     * the upload chain.
     */
    private fun saveInfo() {
        if (avatarImage == null) {
            ToastUtils.show("请选择头像")
            return
        }

        if (userNameText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入姓名")
            return
        }

        if (chooseGender == null) {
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

        if (chooseEducation == null) {
            ToastUtils.show("请选择学历")
            return
        }

        if (chooseSchool == null) {
            ToastUtils.show("请选择毕业院校")
            return
        }

        if (userMajorText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入专业名称")
            return
        }

        //角色是老师的时候 还有 任教单位 和 教授专业

        if (userMativeText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入籍贯")
            return
        }

        if (userEmailText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入邮箱")
            return
        }

        if (userWorkTimeText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择工作时间")
            return
        }

        if (chooseLocation == null) {
            ToastUtils.show("请选择城市")
            return
        }

        if (userAddressText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入详细地址")
            return
        }


        // The teacher-only checks run after all the shared ones, so a teacher sees them only once
        // everything else is filled in.
        if (userRole.value == UserRole.Teacher.value) {
            if (chooseJobSchool == null) {
                ToastUtils.show("请选择任职院校")
                return
            }

            if (teachMajorText.text.isNullOrEmpty()) {
                ToastUtils.show("请输入教授专业名称")
                return
            }
        }


        showLoadingDialog()

        // A value is present when an earlier attempt uploaded the file but a later step failed;
        // that retry skips the file upload and goes straight to the avatar endpoint.
        if (avatarImage?.value != null) {
            uploadAvatar(avatarImage?.value!!)
        } else {
            // The key is the local path that albumPick stored, and it is non-null here because
            // avatarImage passed the null check above.
            val localPath = avatarImage?.key!!
            uploadFile(this, localPath) {
                // A null or empty result is treated as a failed upload: the dialog is hidden and
                // no request follows, so the user can tap next again.
                if (it.isNullOrEmpty()) {
                    hideLoadingDialog()
                } else {
                    // Caching the remote path here is what lets a retry skip the upload branch
                    // above.
                    avatarImage?.value = it
                    uploadAvatar(it)
                }
            }
        }

    }

    /**
     * Sends the profile as JSON through a PUT to the teacher or seeker endpoint, then moves on to
     * that role's last-step screen.
     */
    private fun postJson() {
        val request = OkGo.put<LzyResponse<String>>(
                if (userRole.value == UserRole.Teacher.value)
                    Constants.teacherModifyMy
                else
                    Constants.seekerModifyMy
        )

        // The choose fields were checked non-null in saveInfo, so only their properties can be
        // null here. The teacher map adds the location and school names, the phone numbers and the
        // teaching fields, and sends work years as "joinWorkTime" where the seeker map uses
        // "workYear".
        val queryParams =
                if (userRole.value == UserRole.Teacher.value) {
                    mapOf(
                            "addressCodeName" to chooseLocation?.remoteText,
                            "address" to userAddressText.text.toString(),
                            "areaCode" to chooseLocation?.countyCode,
                            "cityCode" to chooseLocation?.cityCode,
                            "provinceCode" to chooseLocation?.provinceCode,

                            "birthday" to userBirthDayText.text.toString(),
                            "education" to chooseEducation?.key,
                            "email" to userEmailText.text.toString(),
                            "graduationSchool" to chooseSchool?.name,
                            "schoolId" to chooseSchool?.id,
                            "idCard" to userIdentityText.text.toString(),
                            "joinWorkTime" to userWorkTimeText.text.toString().replace("年", "").replace(" ", ""),
                            "loginPhone" to UserManager.userInfo().loginPhone,
                            "major" to userMajorText.text.toString(),
                            "name" to userNameText.text.toString(),
                            "nativePlace" to userMativeText.text.toString(),
                            "positionSchool" to chooseJobSchool?.name,
                            "positionSchoolId" to chooseJobSchool?.id,
                            "professorMajor" to teachMajorText.text.toString(),
                            "sex" to chooseGender?.key,
                            "telPhone" to userPhoneText.text.toString()
                    )
                } else {
                    mapOf(
                            "name" to userNameText.text.toString(),
                            "sex" to chooseGender?.key,
                            "birthday" to userBirthDayText.text.toString(),
                            "idCard" to userIdentityText.text.toString(),
                            "education" to chooseEducation?.key,
                            "schoolId" to chooseSchool?.id,
                            "major" to userMajorText.text.toString(),
                            "nativePlace" to userMativeText.text.toString(),
                            "email" to userEmailText.text.toString(),
                            "workYear" to userWorkTimeText.text.toString().replace("年", "").replace(" ", ""),
                            "provinceCode" to chooseLocation?.provinceCode,
                            "cityCode" to chooseLocation?.cityCode,
                            "areaCode" to chooseLocation?.countyCode,
                            "addressCodeName" to chooseLocation?.remoteText,
                            "address" to userAddressText.text.toString()
                    )
                }

        // Tagging with the activity groups the request under this screen, so it can be cancelled
        // by that tag.
        request.upJsonParam(queryParams)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<String>>() {
                    // This activity is not finished after success, so going back returns to this
                    // form.
                    override fun onCallSuccess(response: LzyResponse<String>) {
                        hideLoadingDialog()

                        if (userRole.value == UserRole.Teacher.value) {
                            InfoForTeacherLastStepActivity.start(this@FillInfoFirstStepActivity)
                        } else {
                            InfoForSeekerLastStepActivity.start(this@FillInfoFirstStepActivity)
                        }
                    }

                    // The base handler runs first for its own error handling, and then the loading
                    // dialog shown in saveInfo is closed.
                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        hideLoadingDialog()
                    }
                })

    }

    /**
     * Registers the uploaded path with the role's avatar endpoint. The profile PUT in postJson is
     * sent only from this success callback, so a failed avatar update stops the chain before any
     * profile data is sent.
     */
    private fun uploadAvatar(url: String) {
        OkGo.put<LzyResponse<Boolean>>(
                if (userRole.value == UserRole.Teacher.value)
                    Constants.teacherEditAvatar
                else
                    Constants.seekerEditAvatar
        )
                .upJsonParam(
                mapOf(
                        "path" to url
                )
        )
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>() {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        postJson()
                    }

                    // Ends the chain here; because avatarImage keeps the remote path, the next
                    // save skips the file upload.
                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        hideLoadingDialog()
                    }
                })


    }

    companion object {
        /**
         * Company roles are sent to a separate first-step activity with no extra. Every other role
         * opens this screen with its numeric value under "type", which setupArguments reads back.
         */
        fun start(context: Context, role: UserRole) {
            if (role.value == UserRole.Company.value) {
                context.startActivity(
                        Intent(context, InfoForCompanyFirstStepActivity::class.java)
                )
            } else {
                context.startActivity(
                        Intent(context, FillInfoFirstStepActivity::class.java)
                                .putExtra("type", role.value)
                )
            }

        }
    }

    /**
     * A null bundle gives Seeker. If the bundle lacks "type", getInt yields 0, which maps to
     * whichever role has value 0, or to Seeker if none does. An unknown number also falls back to
     * Seeker through the elvis.
     */
    override fun setupArguments(args: Bundle?) {
        val role = args?.getInt("type")
        userRole = if (role != null) {
            UserRole.values().find { it.value == role }
        } else {
            UserRole.Seeker
        } ?: UserRole.Seeker

    }
}
