/*
 * Screen that only inflates the live layout; initView sets up nothing further.
 */
package com.gartelor.android.activity.course

import android.os.Bundle
import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity

class LiveActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_live

    override fun initView(savedInstanceState: Bundle?) {

    }
}
