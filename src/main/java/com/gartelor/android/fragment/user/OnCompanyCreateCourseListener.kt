/*
 * Callback contract for asking a listener to open course creation.
 */
package com.gartelor.android.fragment.user

interface OnCompanyCreateCourseListener {
    fun toCreateCourse()
}
