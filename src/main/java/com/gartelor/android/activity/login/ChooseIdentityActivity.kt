/*
 * Lets a new user pick an identity from a radio group; after a confirmation dialog it opens
 * registration for the matching role and closes itself, while a separate button leads to login
 * instead.
 */
package com.gartelor.android.activity.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.UserRole
import com.gartelor.android.util.UIStatusBarHelper

class ChooseIdentityActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_choose_identity

    override fun onClick(v: View?) {

    }

    private lateinit var identityGroup: RadioGroup

    override fun initView(savedInstanceState: Bundle?) {

        UIStatusBarHelper.setViewForStatusBarMargin(findViewById(R.id.topBtns))

        identityGroup = findViewById(R.id.identityGroup)

        identityGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == -1) return@setOnCheckedChangeListener
            val radioButton = identityGroup.findViewById<RadioButton>(checkedId)
            // Only react to a button that has just become checked.
            if (radioButton != null && radioButton.isChecked.not()) return@setOnCheckedChangeListener

            // The button wired as cancel is the one that proceeds to registration; the button
            // wired as ok only clears the choice so the user can pick again.
            ConfirmDialog.Builder(this)
                .title("确认提醒")
                .content("身份信息很关键哦~\n确定之后无法随意更改！")
                .cancleText("确定了")
                .okText("我再想想")
                .okClick {
                    //清空选择
                    identityGroup.clearCheck()
                }.cancleClick {
                    val role = when (checkedId) {
                        R.id.seekerBtn -> {
                            UserRole.Seeker
                        }
                        R.id.teacherBtn -> {
                            UserRole.Teacher
                        }
                        else -> {
                            // Any checked id other than the seeker and teacher buttons maps to
                            // Company.
                            UserRole.Company
                        }
                    }
                    RegisterActivity.start(this, role)
                    // Finishing removes this screen from the back stack once a role is chosen.
                    finish()
                }.build()
                .show()
        }


        findViewById<View>(R.id.toLoginBtn).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }

    }


}
