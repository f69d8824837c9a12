/*
 * Creates a company course through one of two form fragments, one for video courses and one for
 * plate courses, paged in a ViewPager. A RadioGroup and the ViewPager keep each other in step, so
 * either one can switch the form. The confirm button hands the actual creation to whichever
 * fragment is on screen. start() lets the screen open only after UserManager.approvalSuccess()
 * passes.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.fragment.user.CreateCourseForPlateFragment
import com.gartelor.android.fragment.user.CreateCourseForVideoFragment
import com.gartelor.android.fragment.user.OnCompanyCreateCourseListener
import com.gartelor.android.util.AndroidBug5497Workaround
import com.hjq.toast.ToastUtils

/**
 * <pre>
 *     desc   : 添加企业课程
 */
class CreateCompanyCourseActivity : BaseActivity() {

    private lateinit var courseTypeGroup: RadioGroup
    private lateinit var viewPager: androidx.viewpager.widget.ViewPager

    override fun getLayoutId(): Int {
        return R.layout.activity_create_company_course
    }

    override fun initView(savedInstanceState: android.os.Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)
        setActivityTitle("新增课程")
        courseTypeGroup = findViewById(R.id.courseTypeGroup)
        viewPager = findViewById(R.id.viewPager)

        // Page 0 is the video form and page 1 the plate form; both sync listeners and the confirm
        // handler depend on this order.
        val fragments = listOf<Fragment>(
            CreateCourseForVideoFragment.newInstance(),
            CreateCourseForPlateFragment.newInstance()
        )
        viewPager.adapter = SimpleFragmentPagerAdapter(
            supportFragmentManager,
            fragments
        )

        viewPager.addOnPageChangeListener(object :
            androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            // Checking the radio fires the checked-change listener below, which sets currentItem
            // to the page already shown, so the two listeners settle instead of looping.
            override fun onPageSelected(position: Int) {
                courseTypeGroup.check(if (position == 0) R.id.videoCourseTab else R.id.plateCourseTab)
            }
        })
        courseTypeGroup.setOnCheckedChangeListener { _, checkedId ->
            viewPager.currentItem = if (checkedId == R.id.videoCourseTab) 0 else 1
        }

        findViewById<View>(R.id.okBtn).setOnClickListener {
            (fragments[viewPager.currentItem] as? OnCompanyCreateCourseListener)?.toCreateCourse()
        }
    }

    companion object {
        fun start(context: Context) {
            // Without approval the user only gets a toast, and the activity is never started.
            if (!UserManager.approvalSuccess()) {
                ToastUtils.show("您尚未完成企业认证无法创建课程")
                return
            }
            context.startActivity(Intent(context, CreateCompanyCourseActivity::class.java))
        }
    }
}
