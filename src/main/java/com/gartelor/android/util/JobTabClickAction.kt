/*
 * Selects one tab in a LinearLayout of TextViews. It unselects the previous tab and resets its
 * typeface, then bolds and selects this one. Next it reports the index through onPageChange and
 * stores it in the IntRef, where -1 means no tab yet.
 */
package com.gartelor.android.util

import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class JobTabClickAction(
        private val jobTabIndex: Ref.IntRef,
        private val jobTabLayout: LinearLayout,
        private val textView: TextView,
        private val onPageChange: (Int) -> Unit,
        private val index: Int) : Function0<Unit> {
    override fun invoke() {
        if (jobTabIndex.element != -1) {
            // The stored index is used as a child position, so tabs must be direct children in
            // index order, and the cast requires a TextView.
            val last = jobTabLayout.getChildAt(jobTabIndex.element)
            last.isSelected = false
            (last as TextView).typeface = Typeface.DEFAULT
        }
        textView.typeface = Typeface.DEFAULT_BOLD
        textView.isSelected = true
        onPageChange(index)
        jobTabIndex.element = index
    }
}
