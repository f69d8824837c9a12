package com.gartelor.android.util

import android.text.NoCopySpan
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A click span that is not carried into copies of the text (NoCopySpan), so copied text keeps no
 * reference to the screen behind the click. It leaves the text colour to the other spans and draws
 * no underline.
 */
class NoRefCopySpan(private val onClick: (View) -> Unit) : ClickableSpan(), NoCopySpan {

    override fun onClick(widget: View) {
        onClick.invoke(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
