package com.gartelor.android.rich

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.text.Html
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.NestedScrollView
import com.gartelor.android.rich.render.AreTextView
import com.gartelor.android.rich.strategies.ImageStrategy
import com.gartelor.android.rich.styles.ARE_Image
import com.gartelor.android.util.CommonKt
import com.gartelor.android.view.layout.dp
import java.io.File

/**
 * A rich-text editor: text with pictures, read from and written to HTML. Its "插入图片" button
 * picks a picture from the album and hands it to [imageStrategy], which uploads it and inserts it
 * by URL through ARE_Image.
 */
class AREditor @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var imageStrategy: ImageStrategy? = null

    private val editText = AppCompatEditText(context).apply {
        gravity = Gravity.TOP or Gravity.START
        minHeight = 200.dp
        hint = "请输入内容"
        textSize = 15F
        setBackgroundColor(Color.TRANSPARENT)
    }
    private val imageStyle = ARE_Image(this)
    private var scrollView: NestedScrollView? = null

    init {
        orientation = VERTICAL
        addView(TextView(context).apply {
            text = "插入图片"
            setTextColor(0xFF3875F6.toInt())
            setPadding(0, 8.dp, 0, 8.dp)
            setOnClickListener { pickImage() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** The text field. */
    fun getARE(): EditText = editText

    /** The content as HTML, pictures as `<img src="URL">`. */
    fun getHtml(): String = Html.toHtml(editText.text ?: SpannableStringBuilder(), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)

    /** Replaces the content with the HTML; pictures are loaded from their URLs. */
    fun fromHtml(html: String?) = AreTextView.render(editText, html)

    /** The scroll view holding the editor, scrolled to keep the cursor in view after a picture is put in. */
    fun bindScrollView(scrollView: NestedScrollView) {
        this.scrollView = scrollView
    }

    private fun pickImage() {
        CommonKt.albumPick(context, 0, 1) { files ->
            val path = files.firstOrNull()?.path ?: return@albumPick
            imageStrategy?.uploadAndInsertImage(Uri.fromFile(File(path)), imageStyle)
        }
    }

    internal fun scrollToCaret() {
        val scroll = scrollView ?: return
        editText.post {
            val layout = editText.layout ?: return@post
            val line = layout.getLineForOffset(editText.selectionEnd)
            val rect = Rect(0, 0, 1, layout.getLineBottom(line) + editText.totalPaddingTop)
            scroll.offsetDescendantRectToMyCoords(editText, rect)
            if (rect.bottom > scroll.scrollY + scroll.height) scroll.smoothScrollTo(0, rect.bottom - scroll.height)
        }
    }
}
