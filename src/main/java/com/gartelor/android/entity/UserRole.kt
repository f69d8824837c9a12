/*
 * Three user roles, each carrying an integer value and a string.
 */
package com.gartelor.android.entity

enum class UserRole(val value: Int, val remote: String) {
    Seeker(0, "personnel"),
    Teacher(1, "teacher"),
    Company(2, "company")
}
