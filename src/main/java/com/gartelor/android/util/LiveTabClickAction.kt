/*
 * Selects one course tab in a FlexboxLayout through an IntRef that each click reads and writes,
 * where -1 means none is selected. The old tab is unselected and set back to the default typeface
 * before this one is bolded and selected.
 */
package com.gartelor.android.util

import android.graphics.Typeface
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import kotlin.jvm.internal.Ref

class LiveTabClickAction(private val liveTabIndex: Ref.IntRef,
                         private val courseTabLayout: FlexboxLayout,
                         private val textView: TextView,
                         private val onPageChange: (Int) -> Unit,
                         private val index: Int) : Function0<Unit> {
    override fun invoke() {
        if (liveTabIndex.element != -1) {
            val last = courseTabLayout.getChildAt(liveTabIndex.element)
            last.isSelected = false
            (last as TextView).typeface = Typeface.DEFAULT
        }
        textView.typeface = Typeface.DEFAULT_BOLD
        textView.isSelected = true
        // onPageChange runs before the IntRef is updated. For example, when going from tab 0 to
        // tab 2, the callback receives 2 while element still holds 0.
        onPageChange(index)
        liveTabIndex.element = index
    }
}
