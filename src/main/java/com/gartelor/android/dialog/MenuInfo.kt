/*
 * Builds fixed menu entries, each made of an icon resource, a label and a click action that opens
 * a screen using the captured context. loadHomeMenu always returns the same three entries, while
 * loadMineMenu picks one of three lists by the current user role. Every list from loadMineMenu
 * ends with the same settings entry. Since each action holds the context it was built with, a list
 * should be rebuilt for a new context rather than reused.
 */
package com.gartelor.android.dialog

import android.content.Context
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.ExamCenterActivity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.activity.main.OnlineResumeActivity
import com.gartelor.android.activity.user.AttachmentResumeActivity
import com.gartelor.android.activity.user.CourseManagementActivity
import com.gartelor.android.activity.user.DeliveryRecordActivity
import com.gartelor.android.activity.user.EditCompanyCertificationActivity
import com.gartelor.android.activity.user.EditTeacherCertificationActivity
import com.gartelor.android.activity.user.EmployeeCertificationActivity
import com.gartelor.android.activity.user.GrowthPathActivity
import com.gartelor.android.activity.user.MyCollectionActivity
import com.gartelor.android.activity.user.MyLiveActivity
import com.gartelor.android.activity.user.PositionManagementActivity
import com.gartelor.android.activity.user.SeekerCapabilitySpaceActivity
import com.gartelor.android.activity.user.SettingActivity
import com.gartelor.android.activity.user.TrainingManagementActivity
import com.gartelor.android.entity.UserRole

/**
 * As a data class, equality includes the action lambda, and lambdas created separately are
 * generally not equal, so two entries with the same icon and text can still differ.
 */
data class MenuInfo(val menuResId: Int, val text: String, val action: () -> Unit) {
  companion object {
    /**
     * Builds a new list on every call, with entries in the order written here.
     */
    fun loadHomeMenu(context: Context) = listOf(
        MenuInfo(R.mipmap.home_menu_1_icon, "最新课程") {
          // Both this entry and the next open the same main page and differ only in the number
          // passed.
          MainActivity.showMainPage(context, 1)
        },
        MenuInfo(R.mipmap.home_menu_2_icon, "最新岗位") {
          MainActivity.showMainPage(context, 2)
        },
        MenuInfo(R.mipmap.home_menu_4_icon, "考培中心") {
          ExamCenterActivity.start(context)
        })

    fun loadMineMenu(context: Context): List<MenuInfo> {
      // The role is read once, when the list is built, so a role change needs a fresh call to take
      // effect.
      val userRole = UserManager.userRole()
      // One instance is shared as the last item of all three branches.
      val settingInfo = MenuInfo(R.mipmap.user_my_setting_icon, "设置") {
        SettingActivity.start(context)
      }
      // Only Company and Teacher have their own lists, and any other role value falls through to
      // the else list.
      return when {
        userRole == UserRole.Company -> listOf(
            MenuInfo(R.mipmap.company_my_ce_icon, "企业认证") {
              EditCompanyCertificationActivity.start(context)
            },
            MenuInfo(R.mipmap.company_my_position_icon, "职位管理") {
              PositionManagementActivity.start(context)
            },
            MenuInfo(R.mipmap.company_my_grouper_icon, "培训管理") {
              TrainingManagementActivity.start(context)
            }, settingInfo)

        userRole == UserRole.Teacher -> listOf(
            MenuInfo(R.mipmap.teacher_my_course_manage_icon, "课程管理") {
              CourseManagementActivity.start(context)
            },
            MenuInfo(R.mipmap.teacher_my_live_icon, "我的直播") {
              MyLiveActivity.start(context)
            },
            MenuInfo(R.mipmap.user_my_woker_icon, "个人认证") {
              EditTeacherCertificationActivity.start(context)
            }, settingInfo)

        else -> listOf(
            MenuInfo(R.mipmap.user_my_skill_icon, "能力空间") {
              SeekerCapabilitySpaceActivity.start(context)
            },
            MenuInfo(R.mipmap.user_my_online_resume_icon, "在线简历") {
              // The user id is read when the entry is tapped, not when the list is built.
              OnlineResumeActivity.start(context, UserManager.userId())
            },
            MenuInfo(R.mipmap.user_my_file_resume_icon, "附件简历") {
              AttachmentResumeActivity.start(context)
            },
            MenuInfo(R.mipmap.user_my_path_icon, "成长路径") {
              GrowthPathActivity.start(context)
            },
            MenuInfo(R.mipmap.user_my_woker_icon, "企业内训") {
              // This reuses the icon of the teacher's certification entry.
              EmployeeCertificationActivity.start(context)
            },
            MenuInfo(R.mipmap.user_my_collect_icon, "我的收藏") {
              MyCollectionActivity.start(context)
            },
            MenuInfo(R.mipmap.user_my_post_record, "投递记录") {
              DeliveryRecordActivity.start(context)
            },
            settingInfo)
      }
    }
  }
}
