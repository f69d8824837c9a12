@file:Suppress("DEPRECATION")

package com.gartelor.android.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Status bar styling with plain window flags: a transparent bar the content draws under, a coloured
 * bar, dark or light icons, and room for the bar on views placed under it.
 */
object UIStatusBarHelper {

    /** The content is laid out under a transparent status bar. */
    fun translucent(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    fun setStatusbarBackground(activity: Activity, color: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    /** Dark icons, for a light bar. */
    fun setStatusBarLightMode(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /** Light icons, for a dark bar. */
    fun setStatusBarDarkMode(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Adds the bar height to the view's top padding, and to its height when that is fixed. */
    fun setStatusBarHeightWithPadding(view: View?) {
        view ?: return
        val lp = view.layoutParams
        if (lp != null && lp.height > 0) {
            lp.height += getStatusBarHeight(view.context)
            view.layoutParams = lp
        }
        setStatusBarPadding(view)
    }

    fun setStatusBarPaddingAndHeight(view: View?) = setStatusBarHeightWithPadding(view)

    /** Adds the bar height to the view's top padding. */
    fun setStatusBarPadding(view: View?) {
        view ?: return
        view.setPadding(
            view.paddingLeft, view.paddingTop + getStatusBarHeight(view.context),
            view.paddingRight, view.paddingBottom
        )
    }

    /** Adds the bar height to the view's top margin. */
    fun setViewForStatusBarMargin(view: View?) {
        view ?: return
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        lp.topMargin += getStatusBarHeight(view.context)
        view.layoutParams = lp
    }
}
