/*
 * Lets the user create a new job posting or edit an existing one, then saves it to the server. An
 * empty jobId means create mode; otherwise fetchPageInfo loads the existing posting,
 * loadDetailInfo fills the form, and the returned DTO is kept as a fallback. Pickers, dialogs and
 * tag selectors write their choices into nullable fields and shared tag lists. save checks every
 * field in order, uploads a newly picked avatar if needed, and then submitJob sends one JSON body.
 * For each field it prefers a value chosen in this session over the server copy, and announces
 * success on EventBus before closing.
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

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.EditPositionTagAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.BottomWheelDialog
import com.gartelor.android.dialog.ChooseTagsDialog
import com.gartelor.android.dialog.SalaryPicker
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LocationInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PositionChangeEvent
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.AndroidBug5497Workaround
import com.gartelor.android.util.CommonKt.albumPick
import com.gartelor.android.util.CommonKt.chooseCity
import com.gartelor.android.util.CommonKt.parseDemand
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.util.CommonKt.parseRangeLable
import com.gartelor.android.util.CommonKt.parseSalary
import com.gartelor.android.util.CommonKt.showEducationChooseDialog
import com.gartelor.android.util.CommonKt.uploadFile
import com.gartelor.android.util.InputFilterMinMax
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.getQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode

import org.greenrobot.eventbus.EventBus

class AddOrEditJobActivity : BaseActivity(), View.OnClickListener {

    /**
     * Id of the posting being edited, read in setupArguments; null or empty means a new posting,
     * which changes the title, skips fetchPageInfo and leaves "id" out of the save request.
     */
    private var jobId: String? = null

    private lateinit var publishNameText: EditText

    private lateinit var publishPositionText: EditText

    private lateinit var userAvatarImage: ImageView

    private lateinit var companyAddressText: TextView

    private lateinit var positionNameText: EditText

    internal lateinit var positionTypeText: TextView

    private lateinit var positionTypeBtn: LinearLayout

    private lateinit var requirementText: TextView

    private lateinit var requirementBtn: LinearLayout

    private lateinit var highMajorText: TextView

    private lateinit var highMajorBtn: LinearLayout

    private lateinit var salaryText: TextView

    private lateinit var salaryBtn: LinearLayout

    private lateinit var hireNumberText: EditText

    private lateinit var hireNumberBtn: LinearLayout

    /**
     * Shows certificateRequirementTags in a flexbox grid; internal rather than private like most
     * views.
     */
    internal lateinit var certificateRequirementsLayout: RecyclerView

    internal lateinit var fringeBenefitsLayout: RecyclerView

    private lateinit var workAddressText: EditText

    private lateinit var jobDescriptionText: EditText

    /**
     * Server copy of the posting, set only by loadDetailInfo; submitJob falls back to its fields
     * whenever the user has not picked a new value for that field.
     */
    private var mPositionInfoDTO: PositionInfoDTO? = null

    /**
     * Education chosen in the dialog this session; when set, its key replaces the server education
     * value on save.
     */
    private var chooseEducation: KeyValuePair? = null

    /**
     * City chosen via chooseCity this session; when set, all four location params come from it
     * instead of the server copy.
     */
    private var chooseLocation: LocationInfo? = null

    companion object {

        /**
         * The "id" extra is added only when non-empty, so calling start without an id always opens
         * the activity in create mode.
         */
        fun start(context: Context, id: String? = null) {
            val intent = Intent(context, AddOrEditJobActivity::class.java)
            if (!id.isNullOrEmpty()) {
                intent.putExtra("id", id)
            }
            context.startActivity(intent)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_add_job

    override fun initView(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)
        // jobId must already be filled by setupArguments at this point for the edit title to
        // appear.
        setActivityTitle(if (jobId.isNullOrEmpty()) "新建职位" else "编辑职位")
        val barRightBtn = findViewById<TextView>(R.id.tvBarRightBtn)
        barRightBtn.text = "保存"
        barRightBtn.visibility = View.VISIBLE
        barRightBtn.setOnClickListener {
            save()
        }

        findViewById<View>(R.id.certificateRequirementsBtn).setOnClickListener(this)
        findViewById<View>(R.id.fringeBenefitsBtn).setOnClickListener(this)
        findViewById<View>(R.id.userAvatarBtn).setOnClickListener(this)
        publishNameText = findViewById(R.id.publishNameText)
        publishPositionText = findViewById(R.id.publishPositionText)
        userAvatarImage = findViewById(R.id.userAvatarImage)
        companyAddressText = findViewById(R.id.companyAddressText)
        positionNameText = findViewById(R.id.positionNameText)
        positionTypeText = findViewById(R.id.positionTypeText)
        positionTypeBtn = findViewById(R.id.positionTypeBtn)
        positionTypeBtn.setOnClickListener(this)
        requirementText = findViewById(R.id.requirementText)
        requirementBtn = findViewById(R.id.requirementBtn)
        requirementBtn.setOnClickListener(this)
        highMajorText = findViewById(R.id.highMajorText)
        highMajorBtn = findViewById(R.id.highMajorBtn)
        highMajorBtn.setOnClickListener(this)
        salaryText = findViewById(R.id.salaryText)
        salaryBtn = findViewById(R.id.salaryBtn)
        salaryBtn.setOnClickListener(this)
        hireNumberText = findViewById(R.id.hireNumberText)
        // Attaches InputFilterMinMax with bounds 1 and 100 to the hire count field, replacing any
        // filters set before.
        hireNumberText.filters = arrayOf(InputFilterMinMax(1F, 100F))
        hireNumberBtn = findViewById(R.id.hireNumberBtn)

        certificateRequirementsLayout = findViewById(R.id.certificateRequirementsLayout)
        fringeBenefitsLayout = findViewById(R.id.fringeBenefitsLayout)

        workAddressText = findViewById(R.id.workAddressText)
        findViewById<View>(R.id.companyAddressBtn).setOnClickListener(this)
        jobDescriptionText = findViewById(R.id.jobDescriptionText)

        certificateRequirementsLayout.layoutManager = FlexboxLayoutManager(this)
        // Each adapter gets one of the tag ArrayLists declared further down; these property
        // initializers run when the object is built, so the lists exist before initView runs.
        certificateRequirementsLayout.adapter = EditPositionTagAdapter(certificateRequirementTags)
        fringeBenefitsLayout.layoutManager = FlexboxLayoutManager(this)
        fringeBenefitsLayout.adapter = EditPositionTagAdapter(fringeBenefitTags)

        // Returns at once in create mode; in edit mode it starts the detail request that later
        // fills the form.
        fetchPageInfo()
    }

    /**
     * Checks fields one by one in a fixed order and stops at the first empty one with a toast, so
     * only one problem is reported per tap. Only after all checks pass does it show the loading
     * dialog and move on to the avatar upload or submit.
     */
    private fun save() {
        if (positionNameText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入职位名称")
            return
        }
        if (positionTypeText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择岗位方向")
            return
        }

        if (requirementText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择经验要求")
            return
        }

        if (highMajorText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择最高学历")
            return
        }

        if (salaryText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择薪资范围")
            return
        }

        if (hireNumberText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入招聘人数")
            return
        }

        if (companyAddressText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择企业注册地")
            return
        }

        if (certificateRequirementTags.isEmpty()) {
            ToastUtils.show("请选择技能标签")
            return
        }

        if (fringeBenefitTags.isEmpty()) {
            ToastUtils.show("请选择福利待遇")
            return
        }

        if (workAddressText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入详细地址")
            return
        }

        if (jobDescriptionText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入职位描述")
            return
        }

        // Only checks that an avatar exists: either a local path picked from the album (key) or a
        // URL loaded from the server (value).
        if (avatarImage == null) {
            ToastUtils.show("请上传发布人头像")
            return
        }

        if (publishPositionText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入发布人岗位")
            return
        }

        if (publishNameText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入发布人姓名")
            return
        }

        showLoadingDialog()
        // A null value means the avatar is a local file that has not been uploaded yet. For
        // example, after a new pick avatarImage is (path, null), so it is uploaded first. An
        // avatar loaded from the server is (null, url) and is submitted directly.
        if (avatarImage?.value == null) {
            uploadFile(this, avatarImage?.key!!) { url ->
                if (url.isNullOrEmpty()) {
                    hideLoadingDialog()
                    ToastUtils.show("上传头像失败")
                } else {
                    // Storing the URL means a later retry after a failed submit skips the upload;
                    // on upload failure value stays null, so the next save uploads again.
                    avatarImage?.value = url
                    submitJob(avatarImage?.value!!)
                }

            }
        } else {
            submitJob(avatarImage?.value!!)
        }

    }

    /**
     * Builds the save request body from the form and sends it; the same endpoint serves create and
     * edit, told apart only by the presence of "id".
     */
    private fun submitJob(imageUrl: String) {
        OkGo.post<LzyResponse<Boolean>>(Constants.savePosition).apply {
            // Values are Any? because several fallbacks read nullable DTO fields, which go into
            // the map as null.
            val params = hashMapOf<String, Any?>(
                "description" to jobDescriptionText.text.toString(),
                "num" to hireNumberText.text.toString(),
                "positionName" to positionNameText.text.toString(),
                "address" to workAddressText.text.toString(),
                "skillLabel" to certificateRequirementTags.map { it.key },
                "welfares" to fringeBenefitTags.map { it.key }
            )
            if (chooseLocation != null) {
                // The text sent as addressCodeName is remoteText, while the screen showed showText
                // for the same location.
                params["addressCodeName"] = chooseLocation?.remoteText
                params["areaCode"] = chooseLocation?.countyCode
                params["cityCode"] = chooseLocation?.cityCode
                params["provinceCode"] = chooseLocation?.provinceCode
            } else {
                params["provinceCode"] = mPositionInfoDTO?.provinceCode
                params["cityCode"] = mPositionInfoDTO?.cityCode
                params["areaCode"] = mPositionInfoDTO?.areaCode
                params["addressCodeName"] = mPositionInfoDTO?.addressCodeName
            }

            params.put("hrImg", imageUrl)
            params.put("hrName", publishNameText.text.toString())
            params.put("hrWork", publishPositionText.text.toString())

            // Keeps the existing visibility flag when editing; a new posting is sent with true.
            if (mPositionInfoDTO != null) {
                params.put("isShow", mPositionInfoDTO?.isIsShow)
            } else {
                params.put("isShow", true)
            }
            // positionPair holds the display text and the code, and only the code (second) is sent
            // as demand.
            if (positionPair != null) {
                params["demand"] = positionPair?.second!!
            } else {
                params["demand"] = mPositionInfoDTO?.demand
            }

            if (chooseEducation != null) {
                params["education"] = chooseEducation?.key
            } else {
                params["education"] = mPositionInfoDTO?.education
            }

            if (!jobId.isNullOrEmpty()) {
                params["id"] = jobId!!
            }

            if (salaryPair != null) {
                // Both salary bounds come from the picker strings through parseSalary; without a
                // new pick the DTO's numeric bounds are sent unchanged.
                params["minSalary"] = salaryPair?.first!!.parseSalary()
                params["maxSalary"] = salaryPair?.second!!.parseSalary()
            } else {
                params["minSalary"] = mPositionInfoDTO?.minSalary
                params["maxSalary"] = mPositionInfoDTO?.maxSalary
            }

            if (workYearPair != null) {
                // Experience bounds also go through parseSalary, since both pickers are
                // SalaryPicker instances that yield the same kind of strings.
                params["minExperience"] = workYearPair?.first!!.parseSalary()
                params["maxExperience"] = workYearPair?.second!!.parseSalary()
            } else {
                params["minExperience"] = mPositionInfoDTO?.minExperience
                params["maxExperience"] = mPositionInfoDTO?.maxExperience
            }

            upJsonParam(params)
        }.tag(this).execute(object : SimpleHttpCallback<LzyResponse<Boolean>>() {
            override fun onCallSuccess(response: LzyResponse<Boolean>) {
                hideLoadingDialog()
                // Posted before finish so subscribers listening for PositionChangeEvent can
                // refresh their lists.
                EventBus.getDefault().post(PositionChangeEvent())
                ToastUtils.show("保存成功")
                finish()
            }

            // On failure the screen stays open with all entered data and any uploaded avatar URL
            // kept, so saving again resends without another upload.
            override fun onCallError(error: String?) {
                super.onCallError(error)
                hideLoadingDialog()
            }
        })
    }

    override fun fetchPageInfo() {
        if (jobId.isNullOrEmpty()) {
            return
        }
        OkGo.get<LzyResponse<PositionInfoDTO>>(Constants.positionDetail + jobId).tag(this).execute(object :
            SimpleHttpCallback<LzyResponse<PositionInfoDTO>>(false) {
            @SuppressLint("SetTextI18n")
            override fun onCallSuccess(response: LzyResponse<PositionInfoDTO>) {
                // A successful response with no data is treated as an empty page, not as an error.
                if (response.data != null) {
                    hideLoadingView()
                    loadDetailInfo(response.data)
                } else {
                    showEmptyView()
                }
            }

            override fun onCallError(error: String?) {
                super.onCallError(error)
                showErrorView(error)
            }

        })
    }

    /**
     * Fills every form field from the server DTO and keeps it in mPositionInfoDTO for the save
     * fallbacks. Pickers left untouched afterwards mean the DTO's raw values are sent back
     * unchanged.
     */
    private fun loadDetailInfo(info: PositionInfoDTO?) {
        mPositionInfoDTO = info
        positionNameText.setText(info?.positionName.parseEmpty())
        positionTypeText.setText(info?.demand.parseDemand())
        // The experience and salary labels are built with parseRangeLable from the numeric bounds,
        // with different unit arguments for each.
        requirementText.setText(parseRangeLable(info?.minExperience, info?.maxExperience, "年"))
        highMajorText.setText(info?.educationValue.parseEmpty())
        salaryText.setText(parseRangeLable(info?.minSalary, info?.maxSalary, "K"))
        hireNumberText.setText(info?.num.toString())

        // The tag lists are cleared and refilled in place, so the same ArrayList objects handed to
        // the adapters in initView stay in use; a null or empty server list leaves them empty.
        certificateRequirementTags.clear()
        if (!info?.skillLabel.isNullOrEmpty()) {
            certificateRequirementTags.addAll(info?.skillLabel!!)
        }
        certificateRequirementsLayout.getQuickAdapter<Any>()?.notifyDataSetChanged()

        fringeBenefitTags.clear()
        if (!info?.welfares.isNullOrEmpty()) {
            fringeBenefitTags.addAll(info?.welfares!!)
        }
        fringeBenefitsLayout.getQuickAdapter<Any>()?.notifyDataSetChanged()

        companyAddressText.setText(info?.addressCodeName.parseEmpty())
        workAddressText.setText(info?.address.parseEmpty())
        jobDescriptionText.setText(info?.description.parseEmpty())

        if (info?.hrImg.isNullOrEmpty().not()) {
            // Stored as (null, url) so save sees an existing value and skips the upload.
            avatarImage = KeyValuePair(null, info?.hrImg)
            Glide.with(userAvatarImage)
                .load(info?.hrImg)
                .error(R.mipmap.default_hr_icon)
                .placeholder(R.mipmap.default_hr_icon)
                .into(userAvatarImage)
        }
        publishNameText.setText(info?.hrName.parseEmpty())
        publishPositionText.setText(info?.hrWork.parseEmpty())
    }

    /**
     * Routes each tappable row to its picker or dialog; each handler only records the choice and
     * updates the label, and nothing is sent until save.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.userAvatarBtn -> {
                // Only the first picked item is used; the avatar becomes (path, null), which makes
                // the next save upload it.
                albumPick(this) { result ->
                    avatarImage = KeyValuePair(result[0].path, null)
                    Glide.with(userAvatarImage)
                        .load(result[0].path)
                        .error(R.mipmap.default_hr_icon)
                        .placeholder(R.mipmap.default_hr_icon)
                        .into(userAvatarImage)
                }
            }
            R.id.positionTypeBtn -> {
                positionType.show()
            }
            R.id.certificateRequirementsBtn -> {
                // Skill options are requested each time the row is tapped. IF_NONE_CACHE_REQUEST
                // serves a cached list when one exists and hits the network otherwise.
                OkGo.get<LzyResponse<List<KeyValuePair>>>(Constants.getSkillLabel)
                    .tag(this)
                    .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<KeyValuePair>>>() {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onCallSuccess(response: LzyResponse<List<KeyValuePair>>) {
                            // An empty or null option list opens no dialog and shows no message.
                            if (response.data.isNullOrEmpty().not()) {
                                ChooseTagsDialog.showDialog(
                                    this@AddOrEditJobActivity,
                                    response.data,
                                    certificateRequirementTags
                                ) {
                                    // The current selection was passed in as the preselected list;
                                    // on confirm it is replaced wholesale by the dialog's result.
                                    certificateRequirementTags.clear()
                                    certificateRequirementTags.addAll(it)
                                    certificateRequirementsLayout.getQuickAdapter<Any>()?.notifyDataSetChanged()
                                }
                            }
                        }
                    })
            }
            R.id.fringeBenefitsBtn -> {
                // Same flow as the skill tags, using the welfare options and fringeBenefitTags.
                OkGo.get<LzyResponse<List<KeyValuePair>>>(Constants.getWelfares)
                    .tag(this)
                    .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<KeyValuePair>>>() {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onCallSuccess(response: LzyResponse<List<KeyValuePair>>) {
                            if (response.data.isNullOrEmpty().not()) {
                                ChooseTagsDialog.showDialog(
                                    this@AddOrEditJobActivity,
                                    response.data,
                                    fringeBenefitTags
                                ) {
                                    fringeBenefitTags.clear()
                                    fringeBenefitTags.addAll(it)
                                    fringeBenefitsLayout.getQuickAdapter<Any>()?.notifyDataSetChanged()
                                }
                            }
                        }
                    })

            }
            R.id.salaryBtn -> {
                salaryPicker.show()
            }
            R.id.requirementBtn -> {
                workYearPicker.show()
            }

            R.id.companyAddressBtn -> {
                chooseCity(this) { location ->
                    chooseLocation = location
                    companyAddressText.text = location.showText
                }
            }

            R.id.highMajorBtn -> {
                // Only the value is shown, while the whole pair is kept so save can send its key.
                showEducationChooseDialog(this) { _, value ->
                    chooseEducation = value
                    highMajorText.text = value.value
                }
            }
        }
    }

    /**
     * Reads the same "id" extra that start writes.
     */
    override fun setupArguments(args: Bundle?) {
        jobId = args?.getString("id")
    }

    /**
     * Selected tags shared by the adapters, the choose dialogs, loadDetailInfo and submitJob,
     * which sends only their keys.
     */
    internal val certificateRequirementTags = ArrayList<KeyValuePair>()
    internal val fringeBenefitTags = ArrayList<KeyValuePair>()

    /**
     * Created on first use so the picker is built only if the salary row is tapped.
     */
    private val salaryPicker by lazy {
        SalaryPicker(this).apply {
            // Keeps the raw picked strings for submitJob and shows them joined by a dash; picking
            // 5 and 10 shows "5-10".
            setOnLinkagePickedListener { one, two, _ ->
                salaryPair = one.toString() to two.toString()
                salaryText.text = String.format("%s-%s", one.toString(), two.toString())
            }
        }

    }

    private val workYearPicker by lazy {
        // A second SalaryPicker for experience; the extra string argument is also passed to
        // parseRangeLable in loadDetailInfo.
        SalaryPicker(this, "年").apply {
            setOnLinkagePickedListener { one, two, _ ->
                workYearPair = one.toString() to two.toString()
                requirementText.text = String.format("%s-%s", one.toString(), two.toString())
            }
        }

    }

    /**
     * Null until the experience picker is used; submitJob then prefers it over the DTO's
     * experience bounds.
     */
    private var workYearPair: Pair<String, String>? = null

    /**
     * Null until the salary picker is used; submitJob then prefers it over the DTO's salary
     * bounds.
     */
    private var salaryPair: Pair<String, String>? = null

    // display text to direction code
    private var positionPair: Pair<String, String>? = null

    /**
     * Key is a local file path still to be uploaded and value is the uploaded URL; at least one is
     * set once an avatar exists.
     */
    private var avatarImage: KeyValuePair? = null

    /**
     * The wheel's index into positionDirections is used to look up the code in
     * positionDirectionCodes. Both lists must therefore line up entry for entry, or the wrong
     * demand code is saved.
     */
    private val positionType: Dialog by lazy {
        BottomWheelDialog<String>(this).title("岗位方向").contentList(Constants.positionDirections)
            .choosePosition(-1)
            .onItemClick { position, text ->
                positionPair = text to Constants.positionDirectionCodes[position]
                positionTypeText.text = text
            }.build()
    }
}
