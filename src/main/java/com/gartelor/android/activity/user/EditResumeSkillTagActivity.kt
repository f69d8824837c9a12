/*
 * Lets the user choose which personnel tags appear on the online resume, and saves that choice.
 * initView puts a QualificationsTagAdapter into the list. fetchPageInfo then loads a flat tag
 * list, groups it by type into titled sections and hands the sections to that same adapter. Each
 * tag's isChecked flag is the state shared between loading and saving. It starts from the server's
 * show flag, and the save button reads it back from every section before posting the chosen ids.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.QualificationsTagAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PersonnelTagDTO
import com.gartelor.android.entity.QualificationsTagInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.getQuickAdapter
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

/**
 * 在线简历----->编辑技能标签界面
 *
 */
class EditResumeSkillTagActivity : BaseActivity() {
    private lateinit var skillTagRecyclerView: RecyclerView
    private lateinit var saveBtn: SuperButton

    override fun getLayoutId() = R.layout.activity_edit_resume_skill_tag

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("在线简历")
        skillTagRecyclerView = findViewById(R.id.skillTagRecyclerView)
        saveBtn = findViewById(R.id.saveBtn)
        // The save listener below captures this adapter instance, so saving reads whatever
        // sections fetchPageInfo later put into it.
        val adapter = QualificationsTagAdapter(true)
        skillTagRecyclerView.layoutManager = LinearLayoutManager(this)
        skillTagRecyclerView.adapter = adapter
        fetchPageInfo()
        //保存
        saveBtn.setOnClickListener {
            // Walks every tag in every section and skips a section whose tags are null. Nullable
            // ids are collected as they are. If nothing is checked, the request still goes out
            // with an empty list.
            val ids = mutableListOf<String?>()
            adapter.data.forEach { item ->
                item.tags?.let { list ->
                    list.forEach { bean ->
                        if (bean.isChecked) {
                            ids.add(bean.id)
                        }
                    }
                }
            }
            // Sent as a JSON body, e.g. {"certificateIds": ["3", "8"]} when two tags are checked.
            val map = mapOf(
                "certificateIds" to ids
            )
            OkGo.post<LzyResponse<String>>(Constants.addPersonnelTag)
                .upJsonParam(map)
                .tag(this@EditResumeSkillTagActivity)
                .execute(object :
                    SimpleHttpCallback<LzyResponse<String>>(activity = this@EditResumeSkillTagActivity) {
                    // finish runs only on this success path, so the screen closes only after the
                    // server accepts the save.
                    override fun onCallSuccess(response: LzyResponse<String>) {
                        ToastUtils.show("保存成功")
                        finish()
                    }
                })
        }
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<MutableList<PersonnelTagDTO>>>(Constants.personnelTags)
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<MutableList<PersonnelTagDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<MutableList<PersonnelTagDTO>>) {
                    // A null or empty response leaves the adapter untouched, so no sections appear
                    // and saving would post an empty list.
                    response.data?.takeIf { it.isNotEmpty() }?.let { list ->
                        val map = HashMap<Int, ArrayList<PersonnelTagDTO>>()
                        for (item in list) {
                            map[item.type]?.let { tags ->
                                item.isChecked = item.isIsShow
                                tags.add(item)
                            } ?: run {
                                item.isChecked = item.isIsShow
                                map[item.type] = arrayListOf(item)
                            }
                        }
                        // HashMap iteration order is not guaranteed, so the order of sections on
                        // screen follows neither the type codes nor the server's order.
                        skillTagRecyclerView.getQuickAdapter<QualificationsTagInfo>()
                            ?.setNewData(map.map {
                                // Types 1 to 5 get their own certificate labels. Any other code,
                                // such as 0 or 6, falls through to the work-experience label. Two
                                // different unknown codes would therefore give two sections with
                                // the same title.
                                val name = when (it.key) {
                                    //1/学历证书  2/资格证书 3/技能证书  4/企业证书  5/荣誉证书   其他是工作经验
                                    1 -> {
                                        "学历证书"
                                    }
                                    2 -> {
                                        "资格证书"
                                    }
                                    3 -> {
                                        "技能证书"
                                    }
                                    4 -> {
                                        "企业证书"
                                    }
                                    5 -> {
                                        "荣誉证书"
                                    }
                                    else -> {
                                        "工作经验"
                                    }
                                }
                                QualificationsTagInfo(name, it.value, it.key)
                            })
                    }
                }
            })
    }

    /**
     * Makes the toolbar white and pads it by the status bar height, then makes the status bar
     * translucent in light mode. The padding keeps the toolbar content from sitting under the
     * see-through bar. If the layout has no toolbar view, the colour and padding steps are
     * skipped.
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
        fun start(context: Context) {
            val starter = Intent(context, EditResumeSkillTagActivity::class.java)
            context.startActivity(starter)
        }
    }
}
