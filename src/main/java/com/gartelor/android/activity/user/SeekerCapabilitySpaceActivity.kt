/*
 * Shows a seeker's medals, qualification tags and uploaded skill videos as three sections stacked
 * in one scroll view, with a three-tab bar kept in step with the scroll position. initView binds
 * the views, installs one adapter per list and wires the listeners, then calls fetchPageInfo.
 * fetchPageInfo starts three independent requests, and each callback fills its own adapter.
 * Deleting a video, or saving the medal switch, sends a request and then either reloads the video
 * list or sets the switch state from the result. The video adapter field is declared last but
 * assigned in initView before any listener can run.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.MedalAbilitySkillVideoAdapter
import com.gartelor.android.adapter.user.QualificationsTagAdapter
import com.gartelor.android.adapter.user.SeekerMedalAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CompatVideoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.MedalWrapperInfo
import com.gartelor.android.entity.PersonnelTagDTO
import com.gartelor.android.entity.QualificationsTagInfo
import com.gartelor.android.entity.SimpleCustomTabEntity
import com.gartelor.android.entity.MedalInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.view.getQuickAdapter
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lzy.okgo.OkGo

class SeekerCapabilitySpaceActivity : BaseActivity() {
    companion object {
        /**
         * Starts the screen with no extras, because the activity loads all of its data itself.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SeekerCapabilitySpaceActivity::class.java))
        }
    }

    private lateinit var totalVideoText: TextView
    private lateinit var saveVideoBtn: View
    private lateinit var handleVideoBtn: View

    private lateinit var tabLayout: CommonTabLayout
    private lateinit var medalSwitch: Switch
    private lateinit var totalMedalText: TextView
    private lateinit var qualificationsTagRecyclerView: RecyclerView
    private lateinit var skillRecyclerView: RecyclerView
    private lateinit var medalRecyclerView: RecyclerView

    /**
     * The three section containers, in tab order, so index i is both tab i and the section it
     * scrolls to.
     */
    private lateinit var pageViews: Array<View>
    private lateinit var nestedScrollView: NestedScrollView

    private var totalDy: Int = 0
    override fun getLayoutId() = R.layout.activity_seeker_capability_space

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("能力空间")
        saveVideoBtn = findViewById(R.id.saveVideoBtn)
        handleVideoBtn = findViewById(R.id.handleVideoBtn)
        // Only one of the two buttons is visible at a time, and the adapter's edit flag follows
        // which one was tapped. The click handlers use mMedalAbilitySkillVideoAdapter, which is
        // assigned further down in this method, but they only run after initView has finished.
        handleVideoBtn.setOnClickListener {
            saveVideoBtn.visibility = View.VISIBLE
            handleVideoBtn.visibility = View.GONE
            mMedalAbilitySkillVideoAdapter.isEditMode = true
        }
        saveVideoBtn.setOnClickListener {
            handleVideoBtn.visibility = View.VISIBLE
            saveVideoBtn.visibility = View.GONE
            mMedalAbilitySkillVideoAdapter.isEditMode = false
        }
        medalSwitch = findViewById(R.id.medalSwitch)
        totalVideoText = findViewById(R.id.totalVideoText)
        tabLayout = findViewById(R.id.tabLayout)
        totalMedalText = findViewById(R.id.totalMedalText)
        tabLayout.setTabData(
            arrayListOf<CustomTabEntity>(
                SimpleCustomTabEntity("能力勋章"),
                SimpleCustomTabEntity("资历标签"),
                SimpleCustomTabEntity("技能展示")
            )
        )
        nestedScrollView = findViewById(R.id.nestedScrollView)
        pageViews = arrayOf(findViewById(R.id.layout1), findViewById(R.id.layout2), findViewById(R.id.layout3))
        qualificationsTagRecyclerView = findViewById(R.id.qualificationsTagRecyclerView)
        skillRecyclerView = findViewById(R.id.skillRecyclerView)
        medalRecyclerView = findViewById(R.id.medalRecyclerView)
        medalRecyclerView.layoutManager = LinearLayoutManager(this)
        medalRecyclerView.adapter = SeekerMedalAdapter()
        qualificationsTagRecyclerView.layoutManager = LinearLayoutManager(this)
        qualificationsTagRecyclerView.adapter = QualificationsTagAdapter()

        mMedalAbilitySkillVideoAdapter = MedalAbilitySkillVideoAdapter()
        // Any child click on a video row deletes that video. A null item for the position ends the
        // handler without a request. On success the whole list is fetched again rather than
        // removed locally, so the count text and the list come from the same response.
        mMedalAbilitySkillVideoAdapter.setOnItemChildClickListener { _, _, position ->
            val item = mMedalAbilitySkillVideoAdapter.getItem(position)
            if (item == null) {
                return@setOnItemChildClickListener
            }
            OkGo.delete<LzyResponse<Boolean>>(Constants.delCombatVideo + item.id)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this@SeekerCapabilitySpaceActivity) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        requestCompatVideo()
                    }
                })
        }
        skillRecyclerView.layoutManager = LinearLayoutManager(this)
        skillRecyclerView.adapter = mMedalAbilitySkillVideoAdapter
        // Select the tab of the last section whose top has been scrolled past
        nestedScrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            var i = pageViews.size - 1
            // Walks from the last section down. For example, with section tops 0, 800 and 1500 and
            // scrollY 900, section 2 is skipped, section 1 matches and tab 1 is selected. If no
            // top is at or above scrollY, the tab is left as it is.
            while (i >= 0) {
                if (pageViews[i].top <= scrollY) {
                    // Skips the assignment when the tab is already current, because this listener
                    // fires on every scroll step.
                    if (tabLayout.currentTab != i) {
                        tabLayout.currentTab = i
                    }
                    break
                }
                i--
            }
        }
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Scrolling here fires the scroll listener above, which then selects a tab from
                // the new scrollY.
                nestedScrollView.scrollTo(0, pageViews[position].top)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        medalSwitch.setOnClickListener {
            // The Switch has already toggled itself when the click arrives, so this is the
            // requested new state, captured for both callbacks.
            val isChecked = medalSwitch.isChecked
            OkGo.post<LzyResponse<String>>(Constants.setPersonnelTagShow)
                .params(mapOf("isShowMedal" to "$isChecked"))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = this@SeekerCapabilitySpaceActivity) {
                    override fun onCallSuccess(response: LzyResponse<String>) {
                        medalSwitch.isChecked = isChecked
                    }

                    // The switch toggled itself before the request, so a failed save turns it back.
                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        medalSwitch.isChecked = !isChecked
                    }
                })
        }
        findViewById<View>(R.id.moreTagsBtn).setOnClickListener {
            EditResumeCertificationActivity.start(this)
        }
        fetchPageInfo()
    }

    /**
     * Called on first load and after every successful delete. An error replaces the content with
     * the error view.
     */
    internal fun requestCompatVideo() {
        OkGo.get<LzyResponse<List<CompatVideoDTO>>>(Constants.getCombatVideoList)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<CompatVideoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<CompatVideoDTO>>) {
                    // Null or empty data shows 0 and empties the list (after the last video is
                    // deleted).
                    totalVideoText.text = String.format(
                        "共上传%s条视频",
                        if (response.data.isNullOrEmpty()) { skillRecyclerView.getQuickAdapter<CompatVideoDTO>()?.setNewData(null); 0 } else {
                            skillRecyclerView.getQuickAdapter<CompatVideoDTO>()?.setNewData(response.data)
                            response.data.size
                        })
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                }
            })
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<MedalWrapperInfo>>(Constants.medal)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<MedalWrapperInfo>>() {
                override fun onCallSuccess(response: LzyResponse<MedalWrapperInfo>) {
                    // Reads response.data without a null check, unlike the other two callbacks.
                    medalSwitch.isChecked = response.data.isShowMedal
                    totalMedalText.text = String.format("能力勋章总数：%d枚", response.data.medalCount)
                    (medalRecyclerView.getQuickAdapter<MedalInfo>() as? SeekerMedalAdapter)?.run {
                        setTotalMedalCount(response.data.medalCount)
                        setNewData(response.data.medalList)
                    }
                }
            })

        // The three requests run independently, and their callbacks may arrive in any order.
        requestCompatVideo()
        OkGo.get<LzyResponse<List<PersonnelTagDTO>>>(Constants.allTag)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<PersonnelTagDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<PersonnelTagDTO>>) {
                    // An empty or null tag list returns early and leaves whatever the adapter
                    // already shows, whereas the video list is cleared in the same case.
                    if (response.data.isNullOrEmpty()) {
                        return
                    }
                    // Groups tags by their type code. The group order comes from HashMap
                    // iteration, not from the order of the response.
                    val map = HashMap<Int, ArrayList<PersonnelTagDTO>>()
                    response.data.forEach {
                        map.getOrPut(it.type) {
                            arrayListOf<PersonnelTagDTO>()
                        }.add(it)
                    }
                    qualificationsTagRecyclerView.getQuickAdapter<QualificationsTagInfo>()?.run {
                        setNewData(
                            map.map {
                                QualificationsTagInfo(
                                    when (it.key) {
                                        1 -> "学历证书"
                                        2 -> "资格证书"
                                        3 -> "技能证书"
                                        4 -> "企业证书"
                                        5 -> "荣誉证书"
                                        else -> "工作经验"
                                    }, it.value, it.key
                                )
                            }
                        )
                    }
                }
            })
    }

    /**
     * Created in initView, where it is both installed on skillRecyclerView and used by the
     * edit-mode button listeners.
     */
    private lateinit var mMedalAbilitySkillVideoAdapter: MedalAbilitySkillVideoAdapter
}
