package com.gartelor.android.rich.render

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.gartelor.android.rich.spans.AreImageSpan

/**
 * Shows rich text given as HTML, pictures included.
 */
class AreTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** Shows the HTML; each `<img>` shows a grey box until its picture is loaded from its URL. */
    fun fromHtml(html: String?) = render(this, html)

    companion object {
        internal fun render(view: TextView, html: String?) {
            val getter = Html.ImageGetter { AreImageSpan.placeholder(view) }
            val text = SpannableStringBuilder(Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_COMPACT, getter, null))
            // Block elements leave line breaks at the end.
            while (text.isNotEmpty() && text[text.length - 1] == '\n') text.delete(text.length - 1, text.length)
            view.setText(text, TextView.BufferType.SPANNABLE)
            AreImageSpan.loadImages(view)
        }
    }
}
