package com.gartelor.android.view.layout

import android.content.res.Resources
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup

/**
 * Short names for building views in code: layout sizes, typeface styles and gravity.
 */
const val match_parent = ViewGroup.LayoutParams.MATCH_PARENT
const val wrap_content = ViewGroup.LayoutParams.WRAP_CONTENT
const val bold = Typeface.BOLD
const val normal = Typeface.NORMAL
const val gravity_center = Gravity.CENTER

/**
 * dp -> px, rounded to the nearest pixel, with the screen's density.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5F).toInt()
