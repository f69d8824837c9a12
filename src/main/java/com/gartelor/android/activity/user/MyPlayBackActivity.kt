/*
 * Shows a titled list screen on the base list activity, with a LiveAdapter on the inherited
 * recyclerView and a start helper that launches it.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.allen.library.SuperButton
import com.gartelor.android.adapter.main.LiveAdapter
import com.gartelor.android.base.BaseListActivity

class MyPlayBackActivity : BaseListActivity() {

    private var startLiveBtn: SuperButton? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setActivityTitle("我的回放")

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = LiveAdapter()
    }

    companion object {
        /**
         * No extras are put on the Intent, so the screen takes no arguments from its caller.
         */
        fun start(context: Context) {
            val intent = Intent(context, MyPlayBackActivity::class.java)
            context.startActivity(intent)
        }
    }
}
