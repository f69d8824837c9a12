/*
 * Keeps one SpannableStringBuilder and where its last appended piece begins; each style spans from
 * there to the current end, EXCLUSIVE_EXCLUSIVE, so later appends stay unstyled.
 */
package com.gartelor.android.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

/**
 * Builds styled text piece by piece: each style call applies to the piece appended last.
 */
object ComplexSpannableStringUtils {

    fun getBuilder(text: CharSequence): Builder = Builder(text)

    class Builder(text: CharSequence) {
        private val builder = SpannableStringBuilder(text)
        // 0 at first, so styles set before any append cover the initial text; "ab" then
        // append("cd") sets 2, styling 2..4.
        private var start = 0

        fun append(text: CharSequence): Builder {
            start = builder.length
            builder.append(text)
            return this
        }

        fun setForegroundColor(color: Int): Builder = span(ForegroundColorSpan(color))

        fun setClickSpan(span: ClickableSpan): Builder = span(span)

        private fun span(what: Any): Builder {
            builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        // The live builder, not a copy.
        fun create(): SpannableStringBuilder = builder
    }
}
