/*
 * Each call builds a fresh start-snapping LinearSmoothScroller and runs it through
 * startSmoothScroll.
 */
package com.gartelor.android.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** A vertical LinearLayoutManager whose smooth scroll brings the target item to the top. */
class LinearLayoutManagerWithSmoothScroller(context: Context) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // The item's top meets the list's top even when it is already on screen; the default
            // only scrolls until it is visible.
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
