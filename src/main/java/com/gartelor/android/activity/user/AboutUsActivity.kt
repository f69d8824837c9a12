/*
 * Static About screen that sets its title and writes a version line into versionText.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity

class AboutUsActivity : BaseActivity() {
    private val layoutId = R.layout.activity_about_us

    override fun getLayoutId(): Int = layoutId

    private lateinit var versionText: TextView

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("关于我们")

        versionText = findViewById<TextView>(R.id.versionText)

        // The version is the fixed literal "1.0.0" filled into the %s rather than read from the
        // installed package, so it stays the same across builds until it is edited here.
        versionText.text = String.format("正仪科技Version%s", "1.0.0")
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AboutUsActivity::class.java)
            context.startActivity(intent)
        }
    }

}
