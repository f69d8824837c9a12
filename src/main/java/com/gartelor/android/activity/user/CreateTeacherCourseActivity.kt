/*
 * Hosts two course-editing fragments in a ViewPager, video first and image-text second, and keeps
 * the page in step with a two-tab radio group. setupArguments stores the type and optional course
 * id that start puts in the extras. initView uses them to pick the opening page and to pass the id
 * only to the fragment of that type.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.gartelor.android.R
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.fragment.user.CreateTeacherCourseForImageFragment
import com.gartelor.android.fragment.user.CreateTeacherCourseForVideoFragment
import com.gartelor.android.util.AndroidBug5497Workaround

/**
 *  @描述： 新建课程
 */
class CreateTeacherCourseActivity : BaseActivity(){

    /**
     * 0视频课
     * 1图文课程
     */
    private var type = 0
    /**
     * This is the id of an existing course, or null when none was passed.
     */
    private var courseId:String? = null
    private lateinit var courseTypeGroup: RadioGroup
    private lateinit var viewPager: ViewPager

    override fun getLayoutId(): Int {
        return R.layout.activity_create_teacher_course
    }

    override fun initView(savedInstanceState: Bundle?){
        AndroidBug5497Workaround.assistActivity(this)
        setActivityTitle("新增课程")
        courseTypeGroup = findViewById(R.id.courseTypeGroup)
        viewPager = findViewById(R.id.viewPager)
        // With type 1 and id "x", the video fragment gets null and the image fragment gets "x". A
        // type other than 0 or 1 gives null to both.
        val data = listOf<BaseLazyLoadFragment>(
                CreateTeacherCourseForVideoFragment.newInstance(if(type == 0) courseId else null),
                CreateTeacherCourseForImageFragment.newInstance(if(type == 1) courseId else null)
        )
        viewPager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, data)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            // A page change checks its tab, and that check moves the pager to the page it is
            // already on, so the exchange stops there.
            override fun onPageSelected(position: Int) {
                courseTypeGroup.check(if(position == 0) R.id.videoCourseTab else R.id.plateCourseTab)
            }
        })
        courseTypeGroup.setOnCheckedChangeListener { _, checkedId ->
            viewPager.currentItem = if(checkedId == R.id.videoCourseTab) 0 else 1
        }
        // This is set after both listeners are attached, so for type 1 the page change also checks
        // the image tab.
        viewPager.currentItem = type
    }

    override fun setupArguments(args: Bundle?) {
        // A missing bundle or key gives 0, the video page.
        type = args?.getInt("type") ?: 0
        courseId = args?.getString("id")
    }

    companion object {

        fun start(context: Context,type:Int = 0,courseId: String? = null) {
            val intent = Intent(context, CreateTeacherCourseActivity::class.java)
            intent.putExtra("type",type)
            // An empty id is left out, so setupArguments reads it back as null.
            if(!courseId.isNullOrEmpty()){
                intent.putExtra("id", courseId)
            }
            context.startActivity(intent)
        }
    }
}
