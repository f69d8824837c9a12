/*
 * Screen titled for career planning. It is launched through start with an integer position, which
 * setupArguments stores in a field.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity

class ZjghActivity : BaseActivity() {

    private val layoutId = R.layout.activity_zygh

    private var position = 0

    override fun getLayoutId() = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("职业规划")
    }

    override fun setupArguments(args: Bundle?) {
        // Null args give 0 through the elvis, and a missing key also gives getInt's default of 0.
        position = args?.getInt("position") ?: 0
    }

    companion object {
        fun start(context: Context, position: Int) {
            val intent =
                Intent(context, ZjghActivity::class.java).apply { putExtra("position", position) }
            context.startActivity(intent)
        }
    }
}
