/*
 * Styles a location tag button as a function object passed to appendTags: 24dp high, 10dp end
 * margin, no start margin, dark 12-size text, corner radius 2 and a partly transparent light grey
 * fill.
 */
package com.gartelor.android.adapter.user

import android.graphics.Color
import android.view.ViewGroup.MarginLayoutParams

import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat

import com.allen.library.SuperButton
import com.gartelor.android.R
import com.gartelor.android.util.getDp

internal object CollectionCompanyRequirementTagStyle : (SuperButton) -> Unit {

    override fun invoke(button: SuperButton) {
        // Replacing layoutParams with MarginLayoutParams, with the width kept or set to 0, lets
        // the two margin casts below succeed.
        button.layoutParams = MarginLayoutParams(button.layoutParams?.width ?: 0, 24.getDp())
        (button.layoutParams as? MarginLayoutParams)?.let {
            MarginLayoutParamsCompat.setMarginEnd(
                it,
                10.getDp()
            )
        }
        (button.layoutParams as? MarginLayoutParams)?.let {
            MarginLayoutParamsCompat.setMarginStart(
                it,
                0.getDp()
            )
        }

        button.setTextColor(
            ContextCompat.getColorStateList(
                button.context,
                R.color.c_333333
            )
        )
        button.setTextSize(12f)
        button.setShapeCornersRadius(2f)
        // The colour is ARGB hex, and the leading 99 is the alpha.
        button.setShapeSolidColor(Color.parseColor("#99F2F2F2"))
    }
}
