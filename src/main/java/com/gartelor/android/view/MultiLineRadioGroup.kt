package com.gartelor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * A RadioGroup whose RadioButtons sit in rows (child layouts) instead of directly in the group.
 * Checking one RadioButton unchecks the others in every row. CheckBoxes in the rows are left
 * alone, so a group of CheckBoxes is multi-choice.
 */
class MultiLineRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioGroup(context, attrs) {

    private var updating = false

    private val onButtonChecked = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (isChecked && !updating) check(button.id, button)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        if (child is ViewGroup) radioButtons(child).forEach { it.setOnCheckedChangeListener(onButtonChecked) }
    }

    /** Checks the RadioButton with this id in any row and unchecks the rest; -1 clears them all. */
    override fun check(id: Int) = check(id, null)

    private fun check(id: Int, button: View?) {
        updating = true
        radioButtons(this).forEach { it.isChecked = if (button != null) it === button else id != View.NO_ID && it.id == id }
        updating = false
    }

    private fun radioButtons(group: ViewGroup): List<RadioButton> = (0 until group.childCount).flatMap {
        when (val v = group.getChildAt(it)) {
            is RadioButton -> listOf(v)
            is ViewGroup -> radioButtons(v)
            else -> emptyList()
        }
    }
}
