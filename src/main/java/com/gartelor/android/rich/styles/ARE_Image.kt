package com.gartelor.android.rich.styles

import android.text.Spanned
import com.gartelor.android.rich.AREditor
import com.gartelor.android.rich.spans.AreImageSpan

/**
 * The picture style of an AREditor: puts pictures into its text.
 */
class ARE_Image(private val editor: AREditor) {

    /**
     * Puts the picture at url in place of the selection and moves the cursor after it. It shows
     * as a grey box until loaded.
     */
    fun insertImage(url: String, type: AreImageSpan.ImageType) {
        val editText = editor.getARE()
        val text = editText.text ?: return
        val start = minOf(editText.selectionStart, editText.selectionEnd).coerceAtLeast(0)
        val end = maxOf(editText.selectionStart, editText.selectionEnd).coerceAtLeast(start)
        text.replace(start, end, "\uFFFC")
        val span = AreImageSpan(AreImageSpan.placeholder(editText), url, type)
        text.setSpan(span, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        editText.setSelection(start + 1)
        AreImageSpan.load(editText, span)
        editor.scrollToCaret()
    }
}
