/*
 * Builds a row of single-line text tabs inside a flex box and tracks which one is selected.
 * appendTabs replaces every child and makes each tab, when clicked, unmark the previous tab, call
 * action, then bold and mark itself. currentTabIndex returns the stored index, which is -1 while
 * no tab is selected.
 */
package com.gartelor.android.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import com.gartelor.android.R
import com.gartelor.android.view.layout.dp
import com.google.android.flexbox.FlexboxLayout

class TabFlexBoxLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {

    /**
     * Child index of the selected tab; -1 means none, which the click handler reports to action as
     * the first selection.
     */
    private var tabIndex = -1

    fun currentTabIndex(): Int {
        return tabIndex
    }

    fun appendTabs(tabs: List<String>, action: (isFirst: Boolean, index: Int) -> Unit) {
        // Reset before the views go, so no click handler later reads an index pointing at a
        // removed child.
        tabIndex = -1
        removeAllViews()
        tabs.forEachIndexed { index, tab ->
            addView(
                TextView(context).apply {
                    layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, layoutParams?.height ?: 0)
                    // Rebuilds the params again, keeping the width from the line above, so both
                    // sides end up WRAP_CONTENT.
                    layoutParams = MarginLayoutParams(layoutParams?.width ?: 0, ViewGroup.LayoutParams.WRAP_CONTENT)
                    gravity = Gravity.CENTER_VERTICAL
                    (layoutParams as? MarginLayoutParams)?.let {
                        MarginLayoutParamsCompat.setMarginEnd(it, 24.dp)
                    }
                    textSize = 12F
                    setTextColor(
                        ContextCompat.getColorStateList(context, R.color.recruit_tab_text_color)
                    )
                    text = tab
                    isSingleLine = true
                    onClick {
                        // Clicking the tab that is already selected does nothing, so action never
                        // fires twice for the same tab.
                        if (tabIndex == index) return@onClick
                        if (tabIndex != -1) {
                            (getChildAt(tabIndex) as TextView).apply {
                                isSelected = false
                                typeface = Typeface.DEFAULT
                            }
                        }
                        // Runs before tabIndex changes, so isFirst is true only while nothing was
                        // selected yet.
                        action.invoke(tabIndex == -1, index)
                        typeface = Typeface.DEFAULT_BOLD
                        isSelected = true
                        tabIndex = index
                    }
                }
            )
        }
        // Select the first tab right away, so `action` fires once with isFirst true and `tabIndex`
        // becomes 0. With no tabs nothing is clicked.
        getChildAt(0)?.performClick()
    }

}
