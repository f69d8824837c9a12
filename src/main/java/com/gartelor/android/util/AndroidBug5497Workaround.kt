package com.gartelor.android.util

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup

/**
 * Keeps the content above the soft keyboard when the status bar is translucent (where adjustResize
 * alone does not shrink the content): the content view's height follows the visible window frame.
 */
object AndroidBug5497Workaround {

    fun assistActivity(activity: Activity) {
        val child = activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) ?: return
        var previousBottom = 0
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            child.getWindowVisibleDisplayFrame(frame)
            if (frame.bottom != previousBottom) {
                previousBottom = frame.bottom
                val total = child.rootView.height
                val location = IntArray(2)
                child.getLocationInWindow(location)
                // More than a quarter of the screen hidden: the keyboard is up.
                child.layoutParams.height = if (total - frame.bottom > total / 4) {
                    frame.bottom - location[1]
                } else {
                    ViewGroup.LayoutParams.MATCH_PARENT
                }
                child.requestLayout()
            }
        }
    }
}
