/*
 * Lets the user pick one combat video from a server list and hands it back to the Activity that
 * launched this screen. initView wires the list and the save button, then fetchPageInfo loads the
 * list and switches among the loading, data, empty and error views. Saving puts the selected
 * CompatVideoDTO in the result Intent under BUNDLE_INFO. start() launches the screen through a
 * GhostFragment and passes that extra to the caller's callback.
 */
package com.gartelor.android.activity.course

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.course.ChooseSkillVideoAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CompatVideoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.messenger.ActivityMessenger
import com.gartelor.android.util.messenger.GhostFragment
import com.gartelor.android.view.getQuickAdapter
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

class CompatVideoListActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_compat_video_list

    private lateinit var recyclerView: RecyclerView
    private lateinit var saveBtn: SuperButton

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("实战视频")

        recyclerView = findViewById(R.id.recyclerView)
        saveBtn = findViewById(R.id.saveBtn)

        val adapter = ChooseSkillVideoAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        saveBtn.setOnClickListener {
            // getChoose returns null when nothing is selected; the toast then keeps the screen
            // open without setting any result.
            val choose = adapter.getChoose()
            if (choose == null) {
                ToastUtils.show("请选择视频")
                return@setOnClickListener
            }

            val intent = Intent()
            intent.putExtra(BUNDLE_INFO, choose)
            // RESULT_OK with the extra is set only here; leaving by back gives no extra, so the
            // action passed to start() is skipped.
            this.setResult(Activity.RESULT_OK, intent)
            this.finish()
        }
        showLoadingView(recyclerView)
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<MutableList<CompatVideoDTO>>>(Constants.getCombatVideoList)
            .tag(this).execute(object :
                SimpleHttpCallback<LzyResponse<MutableList<CompatVideoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<MutableList<CompatVideoDTO>>) {
                    // A null list and an empty list both show the empty view; only a non-empty
                    // list reaches the adapter.
                    if (response.data != null && !response.data.isNullOrEmpty()) {
                        hideLoadingView()
                        // setNewData replaces the adapter's list; if no quick adapter is found,
                        // the data is dropped although the loading view is already hidden.
                        recyclerView.getQuickAdapter<CompatVideoDTO>()
                            ?.setNewData(response.data)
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

    override fun onStatusBarColor() {
        findViewById<View>(R.id.toolbar)?.run {
            setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(this)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    companion object {
        const val BUNDLE_INFO = "info"

        /**
         * 启动带返回的Activity
         * @param action 最后选择的视频回调
         */
        fun start(context: Activity, action: (dto: CompatVideoDTO) -> Unit) {
            val intent = Intent(context, CompatVideoListActivity::class.java)
            GhostFragment().run {
                // The shared counter is bumped before use, so each launch gets a request code
                // different from the earlier ones.
                ++ActivityMessenger.sRequestCode
                init(ActivityMessenger.sRequestCode, intent) {
                    //it表示返回的Intent
                    val info = it?.getSerializableExtra(BUNDLE_INFO)
                    (info as? CompatVideoDTO)?.run(action)
                    context.fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                }
                context.fragmentManager.beginTransaction().add(this, GhostFragment::class.java.simpleName)
                    .commitAllowingStateLoss()
            }
        }
    }
}
