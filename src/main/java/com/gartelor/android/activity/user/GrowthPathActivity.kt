/*
 * Shows a menu of three entries that each open StudyCourseActivity with a different index: 0 for
 * courses in progress, 1 for finished courses and 2 for answered questions. The activity itself is
 * the click listener for all three views, and onClick picks the index from the clicked view's id.
 * Its status-bar handling matches the other user screens: a white, padded toolbar over a
 * translucent, light-mode status bar.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.util.UIStatusBarHelper

/**
 * 成长路径
 */
class GrowthPathActivity : BaseActivity(), View.OnClickListener {

    private val layoutId = R.layout.activity_growth_path

    private lateinit var studyingCourseBtn: TextView // 正在学习的课程
    private lateinit var studiedCourseBtn: TextView // 学过的课程
    private lateinit var finshedQuestionBtn: TextView // 答过的题目

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, GrowthPathActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("成长路径")

        studyingCourseBtn = findViewById(R.id.studyingCourseBtn)
        studiedCourseBtn = findViewById(R.id.studiedCourseBtn)
        finshedQuestionBtn = findViewById(R.id.finshedQuestionBtn)

        studyingCourseBtn.setOnClickListener(this)
        studiedCourseBtn.setOnClickListener(this)
        finshedQuestionBtn.setOnClickListener(this)
    }

    /**
     * Clicks from views other than the three bound ones, or a null view, match no branch and do
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.studyingCourseBtn -> StudyCourseActivity.start(this,0) // 正在学习的课程
            R.id.studiedCourseBtn -> StudyCourseActivity.start(this,1) // 学过的课程
            R.id.finshedQuestionBtn -> StudyCourseActivity.start(this,2) // 答过的题目
        }
    }

    /**
     * The toolbar is optional. When it is missing, only the translucent and light-mode status-bar
     * settings are applied.
     */
    override fun onStatusBarColor() {
        findViewById<View?>(R.id.toolbar)?.let {
            it.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(it)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }
}
