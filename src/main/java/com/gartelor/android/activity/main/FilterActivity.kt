/*
 * Shows a filter screen for either resumes or jobs, chosen by the "type" extra, and stores the
 * user's choices as a list of KeyIntValuePair through UserManager. initView binds the option
 * groups and collects the ones for the current type into radioGroupView. loadData then fetches
 * skill, education and either job-status or welfare options, and after each response
 * loadLocalFilterData reapplies the saved list to the screen. Save turns every group that has a
 * selection into an entry keyed by a FILTER_* constant, stores the list and posts a
 * FilterChangeEvent, while reset clears the groups and stores an empty list. Positions in
 * multi-line groups are computed as row * 3 + column, so every conversion assumes three buttons
 * per row.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup

import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.FilterChangeEvent
import com.gartelor.android.entity.KeyIntValuePair
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.view.MultiLineRadioGroup
import com.gartelor.android.view.appendRadioButtons
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode

import org.greenrobot.eventbus.EventBus

class FilterActivity : BaseActivity(), View.OnClickListener {

    /**
     * RESUME and JOB are the values passed as the "type" extra and kept in filterType; they also
     * pick the layout, the groups and the UserManager list used.
     */
    companion object {
        //简历
        val RESUME = 0
        val JOB = 1

        /**
         * These numbers are the keys of saved entries, written in onClick and matched again in
         * loadFilterData, so changing one stops already saved entries from being restored to their
         * group.
         */
        val FILTER_POSITION = 1//找工作
        val FILTER_AGE = 2//年龄
        val FILTER_SEX = 3//性别
        val FILTER_SALARY = 4//期望薪资
        val FILTER_EDU = 5//学历
        val FILTER_SCHOOL = 6//学校类型
        val FILTER_SKILL = 7//技能
        val FILTER_SEEK = 8//求职状态
        val FILTER_EXPERIENCE = 9//经验
        val FILTER_WELFARE = 10//福利待遇

        /**
         * Launch helper; the given type travels as the "type" extra that setupArguments reads
         * back.
         */
        fun start(context: Context, type: Int) {
            context.startActivity(
                Intent(context, FilterActivity::class.java)
                    .apply {
                        putExtra("type", type)
                    })
        }
    }

    /**
     * Stays RESUME until setupArguments runs, which must happen before loadContentView and
     * initView because both branch on it.
     */
    private var filterType = RESUME
    private var layoutId: Int = 0
    private lateinit var saveBtn: SuperButton
    private lateinit var resetBtn: SuperButton
    /**
     * Groups of the current filter type, in the order their entries are appended to the saved
     * list; entries can be null when findViewById finds no such view.
     */
    private lateinit var radioGroupView: Array<View?>
    /**
     * Nullable because findViewById returns null when the inflated layout has no view with that
     * id, and the two layouts hold different groups.
     */
    private var orientationRadioGroup: MultiLineRadioGroup? = null
    private var radioAgeGroup: RadioGroup? = null
    private var radioSexGroup: RadioGroup? = null
    private lateinit var expectSalaryRadioGroup: MultiLineRadioGroup
    private lateinit var educationRadioGroup: MultiLineRadioGroup
    private var schoolRadioGroup: RadioGroup? = null
    private lateinit var skillRadioGroup: MultiLineRadioGroup
    private var seekRadioGroup: MultiLineRadioGroup? = null

    private var experienceRadioGroup: MultiLineRadioGroup? = null
    private var welfareRadioGroup: MultiLineRadioGroup? = null

    override fun setupArguments(args: Bundle?) {
        // getInt returns 0 for a missing key and the elvis covers null args, so both cases open
        // the resume filter.
        filterType = args?.getInt("type") ?: 0
    }

    override fun loadContentView() {
        setContentView(
            if (filterType == RESUME)
                R.layout.activity_filter
            else
                R.layout.activity_filter_job
        )
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    private val unlimit = KeyValuePair(null, "不限")

    override fun initView(savedInstanceState: Bundle?) {
        // Every group is looked up whatever the type, and a lookup that finds nothing leaves the
        // field null.
        setActivityTitle("筛选")
        orientationRadioGroup = findViewById(R.id.orientationRadioGroup)
        resetBtn = findViewById(R.id.resetBtn)
        resetBtn.setOnClickListener(this)
        saveBtn = findViewById(R.id.saveBtn)
        saveBtn.setOnClickListener(this)
        radioAgeGroup = findViewById(R.id.radioAgeGroup)
        radioSexGroup = findViewById(R.id.radioSexGroup)
        expectSalaryRadioGroup = findViewById(R.id.expectSalaryRadioGroup)
        educationRadioGroup = findViewById(R.id.educationRadioGroup)
        schoolRadioGroup = findViewById(R.id.schoolRadioGroup)
        skillRadioGroup = findViewById(R.id.skillRadioGroup)
        seekRadioGroup = findViewById(R.id.seekRadioGroup)
        experienceRadioGroup = findViewById(R.id.experienceRadioGroup)
        welfareRadioGroup = findViewById(R.id.welfareRadioGroup)
        // Only the resume filter fills the orientation group, from Constants.positionDirections;
        // the other groups are filled by loadData or by the layout.
        if (filterType == RESUME) {
            orientationRadioGroup?.appendRadioButtons(
                Constants.positionDirections
            )
            radioGroupView = arrayOf(
                orientationRadioGroup,
                seekRadioGroup,
                skillRadioGroup,
                schoolRadioGroup,
                educationRadioGroup,
                expectSalaryRadioGroup,
                radioSexGroup,
                radioAgeGroup
            )
        } else {
            // The job filter has no orientation, job-status, school, sex or age group, so those
            // never appear in a saved job list.
            radioGroupView = arrayOf(
                expectSalaryRadioGroup,
                experienceRadioGroup,
                educationRadioGroup,
                welfareRadioGroup,
                skillRadioGroup
            )
        }
        // Runs after the groups are bound, since the network callbacks add buttons to them.
        loadData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.resetBtn -> {
                // Unchecks everything but keeps the screen open; the saved list is replaced by an
                // empty one so later loads restore nothing.
                radioGroupView.forEach {
                    when (it) {
                        is MultiLineRadioGroup -> {
                            it.cleanAllCheck()
                        }
                        is RadioGroup -> {
                            it.clearCheck()
                        }
                    }
                }
                if (filterType == RESUME) {
                    UserManager.saveFilterResume(arrayListOf())
                } else {
                    UserManager.saveFilterJob(arrayListOf())
                }
                // Listeners get the filter type, so resume and job screens can tell which list
                // changed.
                EventBus.getDefault().post(FilterChangeEvent(filterType))
            }
            R.id.saveBtn -> {
                // Built fresh on each save, so a group left unselected drops out of the stored
                // list instead of keeping an older value.
                val list = arrayListOf<KeyIntValuePair>()
                radioGroupView.forEach {
                    // Skips groups that were never found or have nothing checked, so every entry
                    // added below has a selected position.
                    if (it == null || !((it is MultiLineRadioGroup && it.getChoosedPositions().isNotEmpty()) || (it is RadioGroup && it.checkedRadioButtonId != -1))) {
                        return@forEach
                    }
                    // Groups are told apart by view id, and an id not listed here yields null,
                    // which is never added.
                    val entry = when (it.id) {
                        R.id.orientationRadioGroup -> {
                            // Single-choice groups store one position; reading uses the RadioGroup
                            // or MultiLineRadioGroup extension below, chosen by the field's type.
                            KeyIntValuePair(FILTER_POSITION, orientationRadioGroup!!.getChoosedPosition())
                        }
                        R.id.radioAgeGroup -> {
                            KeyIntValuePair(FILTER_AGE, radioAgeGroup!!.getChoosedPosition())
                        }
                        R.id.radioSexGroup -> {
                            KeyIntValuePair(FILTER_SEX, radioSexGroup!!.getChoosedPosition())
                        }
                        R.id.expectSalaryRadioGroup -> {
                            // The salary position is turned into lower and upper bounds as
                            // strings: for example position 3 gives value2 "8" and value3 "10".
                            val position = expectSalaryRadioGroup.getChoosedPosition()
                            KeyIntValuePair(FILTER_SALARY, position).apply {
                                when (position) {
                                    1 -> {
                                        value2 = "0"
                                        value3 = "5"
                                    }
                                    2 -> {
                                        value2 = "5"
                                        value3 = "8"
                                    }
                                    3 -> {
                                        value2 = "8"
                                        value3 = "10"
                                    }
                                    4 -> {
                                        value2 = "10"
                                        value3 = "15"
                                    }
                                    5 -> {
                                        value2 = "15"
                                        value3 = "20"
                                    }
                                    6 -> {
                                        value2 = "20"
                                        value3 = "25"
                                    }
                                    7 -> {
                                        value2 = "25"
                                        value3 = "30"
                                    }
                                    8 -> {
                                        value2 = "30"
                                        value3 = "40"
                                    }
                                    9 -> {
                                        // Position 9 keeps only the lower bound "50" and leaves
                                        // the upper bound null, while position 0 and any other
                                        // position fall to the else branch and leave both null.
                                        value2 = "50"
                                        value3 = null
                                    }
                                    else -> {
                                        value2 = null
                                        value3 = null
                                    }
                                }
                            }
                        }
                        R.id.educationRadioGroup -> {
                            val positions = educationRadioGroup.getChoosedPositions()
                            // Multi-choice groups store every checked position plus the key of
                            // each option at that position.
                            KeyIntValuePair(
                                FILTER_EDU,
                                positions,
                                positions.map {
                                    // educations starts with the null-keyed entry, so position 0
                                    // saves a null key and position 2 saves the key of the second
                                    // server item.
                                    educations[it].key
                                }
                            )
                        }
                        R.id.schoolRadioGroup -> {
                            KeyIntValuePair(FILTER_SCHOOL, schoolRadioGroup!!.getChoosedPosition())
                        }
                        R.id.skillRadioGroup -> {
                            val positions = skillRadioGroup.getChoosedPositions()
                            KeyIntValuePair(
                                FILTER_SKILL,
                                positions,
                                positions.map {
                                    // skills holds only server items, so position p is the (p +
                                    // 1)th item without any offset.
                                    skills[it].key
                                }
                            )
                        }
                        R.id.seekRadioGroup -> {
                            KeyIntValuePair(
                                FILTER_SEEK,
                                seekRadioGroup!!.getChoosedPosition()
                            )
                        }
                        R.id.experienceRadioGroup -> {
                            val position = experienceRadioGroup!!.getChoosedPosition()
                            KeyIntValuePair(
                                FILTER_EXPERIENCE,
                                position
                            ).apply {
                                // Experience positions map to bounds as well: 1 gives 0 to 0, 2
                                // gives only an upper bound of 3, and 5 gives only a lower bound
                                // of 10.
                                when (position) {
                                    1 -> {
                                        value2 = "0"
                                        value3 = "0"
                                    }
                                    2 -> {
                                        value2 = null
                                        value3 = "3"
                                    }
                                    3 -> {
                                        value2 = "3"
                                        value3 = "5"
                                    }
                                    4 -> {
                                        value2 = "5"
                                        value3 = "10"
                                    }
                                    5 -> {
                                        value2 = "10"
                                        value3 = null
                                    }
                                    else -> {
                                        value2 = null
                                        value3 = null
                                    }
                                }
                            }
                        }
                        R.id.welfareRadioGroup -> {
                            val positions = welfareRadioGroup!!.getChoosedPositions()
                            KeyIntValuePair(
                                FILTER_WELFARE,
                                positions,
                                positions.map {
                                    // Reads the lazily created welfare list, which the welfare
                                    // callback fills in the same order as its buttons.
                                    welfare[it].key
                                }
                            )
                        }
                        else -> null
                    }
                    // Entries are added in the order of radioGroupView.
                    if (entry != null) list.add(entry)
                }
                if (filterType == RESUME) {
                    UserManager.saveFilterResume(list)
                } else {
                    UserManager.saveFilterJob(list)
                }
                // The event is posted before finish, and the toast is shown while the screen
                // closes.
                EventBus.getDefault().post(FilterChangeEvent(filterType))
                ToastUtils.show("保存成功")
                finish()
            }
        }
    }

    /**
     * Option lists kept parallel to the buttons of their groups, so a checked position can be
     * turned back into a key when saving.
     */
    private val skills = arrayListOf<KeyValuePair>()
    private val educations = arrayListOf<KeyValuePair>()
    private val welfare by lazy {
        arrayListOf<KeyValuePair>()
    }

    private fun loadData() {
        // Requests are tagged with this activity and use cache mode IF_NONE_CACHE_REQUEST, which
        // answers from a cached response when one exists and goes to the network otherwise.
        OkGo.get<LzyResponse<List<KeyValuePair>>>(Constants.getSkillLabel)
            .tag(this)
            .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
            .execute(object : SimpleHttpCallback<LzyResponse<List<KeyValuePair>>>() {
                override fun onCallSuccess(response: LzyResponse<List<KeyValuePair>>) {
                    // An empty or null list adds no buttons and keeps skills unchanged, yet the
                    // saved filter is still reapplied below.
                    if (!response.data.isNullOrEmpty()) {
                        skills.clear()
                        skills.addAll(response.data)
                        skillRadioGroup.appendRadioButtons(response.data, 3, true)
                    }
                    // Each callback reapplies the saved filter because the requests may finish in
                    // any order; groups filled earlier are simply checked again.
                    loadLocalFilterData()
                }
            })

        // Education options get the null-keyed entry prepended before the buttons are added.
        OkGo.get<LzyResponse<List<KeyValuePair>>>(Constants.getEducationList)
            .tag(this)
            .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
            .execute(object : SimpleHttpCallback<LzyResponse<List<KeyValuePair>>>() {
                override fun onCallSuccess(response: LzyResponse<List<KeyValuePair>>) {
                    if (!response.data.isNullOrEmpty()) {
                        educations.clear()
                        // The null-keyed "不限" entry is put at index 0 ahead of the server items,
                        // so selected position p maps to educations[p]. Position 0 therefore saves
                        // a null key.
                        educations.add(unlimit)
                        educations.addAll(response.data)
                        educationRadioGroup.appendRadioButtons(educations, 3, true)
                    }
                    loadLocalFilterData()
                }
            })
        // The third request depends on the type: job-status options for resumes, welfare options
        // for jobs.
        if (filterType == RESUME) {
            OkGo.get<LzyResponse<List<KeyValuePair>>>(Constants.getJobStatusList)
                .tag(this)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(object : SimpleHttpCallback<LzyResponse<List<KeyValuePair>>>() {
                    override fun onCallSuccess(response: LzyResponse<List<KeyValuePair>>) {
                        if (!response.data.isNullOrEmpty()) {
                            // Added with the helper's default arguments, unlike the three-per-row
                            // calls.
                            seekRadioGroup?.appendRadioButtons(response.data)
                        }
                        loadLocalFilterData()
                    }
                })
        } else {
            OkGo.get<LzyResponse<List<KeyValuePair>>>(Constants.getWelfares)
                .tag(this)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(object : SimpleHttpCallback<LzyResponse<List<KeyValuePair>>>() {
                    // Unlike the other callbacks, this one reapplies the saved filter only when
                    // welfare data arrived.
                    override fun onCallSuccess(response: LzyResponse<List<KeyValuePair>>) {
                        if (!response.data.isNullOrEmpty()) {
                            welfareRadioGroup?.appendRadioButtons(response.data, 3, true)
                            // Qualified with the activity, since inside the anonymous callback the
                            // name refers to the activity's lazy field.
                            this@FilterActivity.welfare.addAll(response.data)
                            loadLocalFilterData()
                        }
                    }
                })
        }
    }

    private fun loadLocalFilterData() {
        // Reads the stored list that matches filterType, the same one onClick writes.
        loadFilterData(if (filterType == RESUME) UserManager.filterResume() else UserManager.filterJob())
    }

    /**
     * Dispatches each saved entry to its group by key; single-choice keys use value, multi-choice
     * keys use valueList, and unknown keys are ignored.
     */
    private fun loadFilterData(datas: ArrayList<KeyIntValuePair>) {
        datas.forEach {
            when (it.key) {
                FILTER_POSITION -> {
                    //找工作
                    orientationRadioGroup?.choosedByPosition(it.value)
                }
                FILTER_AGE -> {
                    //年龄
                    radioAgeGroup?.choosedByPosition(it.value)
                }
                FILTER_SEX -> {
                    //性别
                    radioSexGroup?.choosedByPosition(it.value)
                }
                FILTER_SALARY -> {
                    //期望薪资
                    expectSalaryRadioGroup.choosedByPosition(it.value)
                }
                FILTER_EDU -> {
                    //学历
                    educationRadioGroup.choosedByPositions(it.valueList)
                }
                FILTER_SCHOOL -> {
                    //学校类型
                    schoolRadioGroup?.choosedByPosition(it.value)
                }
                FILTER_SKILL -> {
                    //技能
                    skillRadioGroup.choosedByPositions(it.valueList)
                }
                FILTER_SEEK -> {
                    //求职状态
                    seekRadioGroup?.choosedByPosition(it.value)
                }
                FILTER_EXPERIENCE -> {
                    //经验
                    experienceRadioGroup?.choosedByPosition(it.value)
                }
                FILTER_WELFARE -> {
                    //福利待遇
                    welfareRadioGroup?.choosedByPositions(it.valueList)
                }
            }
        }
    }

    /**
     * Checks the child at that index of the group; getChoosedPosition below counts the same direct
     * children, so the two stay in step.
     */
    private fun RadioGroup.choosedByPosition(position: Int) {
        check(getChildAt(position).id)
    }

    /**
     * Returns the index among all direct children of the first checked RadioButton, or -1 when
     * none is checked.
     */
    private fun RadioGroup.getChoosedPosition(): Int {
        for (index in 0 until childCount) {
            val v = getChildAt(index)
            if (v is RadioButton && v.isChecked) {
                return index
            }
        }
        return -1
    }

    /**
     * A flat position is split into row and column: position 7 gives row 2 and column 1. A missing
     * row or button is skipped.
     */
    private fun MultiLineRadioGroup.choosedByPosition(position: Int) {
        val rootView = getChildAt(position / 3) as? ViewGroup
        rootView?.getChildAt(position % 3)?.let {
            check(it.id)
        }
    }

    /**
     * Sets each listed button checked directly, without clearing the others, so several buttons
     * can end up checked.
     */
    private fun MultiLineRadioGroup.choosedByPositions(positions: List<Int>) {
        positions.forEach { position ->
            val rootView = getChildAt(position / 3) as? ViewGroup
            (rootView?.getChildAt(position % 3) as? CompoundButton)?.let {
                it.isChecked = true
            }
        }
    }

    /**
     * Scans rows and buttons in order and returns the first checked one as row * 3 + column, for
     * example row 1, column 2 gives 5, or -1 when nothing is checked.
     */
    private fun MultiLineRadioGroup.getChoosedPosition(): Int {
        for (index1 in 0 until childCount) {
            val v = getChildAt(index1) as? ViewGroup
            if (v != null) {
                for (index2 in 0 until v.childCount) {
                    val v2 = v.getChildAt(index2)
                    if (v2 is CompoundButton && v2.isChecked) {
                        return index1 * 3 + index2//3表示每行3个
                    }
                }
            }
        }
        return -1
    }

    /**
     * Unchecks the buttons directly, row by row; direct children that are not ViewGroups are
     * skipped.
     */
    private fun MultiLineRadioGroup.cleanAllCheck() {
        for (index1 in 0 until childCount) {
            val v = getChildAt(index1) as? ViewGroup
            if (v != null) {
                for (index2 in 0 until v.childCount) {
                    val v2 = v.getChildAt(index2)
                    if (v2 is CompoundButton && v2.isChecked) {
                        v2.isChecked = false
                    }
                }
            }
        }
    }

    /**
     * Collects every checked position in ascending row-major order; an empty result is how onClick
     * sees a group with no selection.
     */
    private fun MultiLineRadioGroup.getChoosedPositions(): ArrayList<Int> {
        val result = arrayListOf<Int>()
        for (index1 in 0 until childCount) {
            val v = getChildAt(index1) as? ViewGroup
            if (v != null) {
                for (index2 in 0 until v.childCount) {
                    val v2 = v.getChildAt(index2)
                    if (v2 is CompoundButton && v2.isChecked) {
                        result.add(index1 * 3 + index2)//3表示每行3个
                    }
                }
            }
        }
        return result
    }

}
