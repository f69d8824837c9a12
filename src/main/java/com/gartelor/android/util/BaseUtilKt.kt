/*
 * Helpers for opening a course and for sending JSON request bodies: startCourseDetail checks login
 * and then routes to a detail screen, while each upJsonParam extension serializes a map or list
 * with Convert and returns the result of upJson.
 */
@file:JvmName("BaseUtilKt")

package com.gartelor.android.util

import android.content.Context
import com.gartelor.android.UserManager
import com.gartelor.android.activity.course.ImageTextCourseDetailActivity
import com.gartelor.android.activity.course.PlatformCourseDetailActivity
import com.gartelor.android.activity.course.VideoCourseDetailActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.CourseInfoDTO
import com.lzy.okgo.request.DeleteRequest
import com.lzy.okgo.request.PostRequest
import com.lzy.okgo.request.PutRequest

/**
 * description:点击课程卡片
 */
fun startCourseDetail(context: Context, course: CourseInfoDTO) {
    // A logged-out user gets a confirm dialog whose OK button starts login, and no screen opens.
    if (!UserManager.isLogin()) {
        ConfirmDialog.Builder(context)
                .title("系统提醒")
                .content("您还未登录，无法浏览内容")
                .cancleText("取消")
                .okText("去登录")
                .okClick { UserManager.toLogin(context) }
                .build()
                .show()
    } else {
        val courseId = course.courseId
        val courseType = course.courseType
        val from = course.courseFrom
        // courseFrom 1 wins over courseType; otherwise type 1 opens video with the company id,
        // type 2 opens image-text, and any other value does nothing.
        if (from == 1) {
            PlatformCourseDetailActivity.start(context, courseId)
        } else if (courseType == 1) {
            VideoCourseDetailActivity.start(context, courseId, course.courseCompanyId)
        } else if (courseType == 2) {
            ImageTextCourseDetailActivity.start(context, courseId)
        }
    }
}



fun <T> PostRequest<T>.upJsonParam(params: Map<String, Any?>): PostRequest<T> {
    return this.upJson(Convert.toJson(params))
}

/**
 * Same as the map form, but the body is a JSON array.
 */
fun <T> PostRequest<T>.upJsonParam(params: List<Any?>): PostRequest<T> {
    return this.upJson(Convert.toJson(params))
}

fun <T> PutRequest<T>.upJsonParam(params: Map<String, Any?>): PutRequest<T> {
    return this.upJson(Convert.toJson(params))
}
fun <T> DeleteRequest<T>.upJsonParam(params: Map<String, Any?>): DeleteRequest<T> {
    return this.upJson(Convert.toJson(params))
}
