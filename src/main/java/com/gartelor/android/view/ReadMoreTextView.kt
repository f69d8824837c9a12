package com.gartelor.android.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A long text shown folded to a few lines with an ellipsis; a tap unfolds it and a second tap
 * folds it again.
 */
class ReadMoreTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var folded = true

    init {
        fold()
        setOnClickListener {
            folded = !folded
            fold()
        }
    }

    private fun fold() {
        maxLines = if (folded) FOLDED_LINES else Int.MAX_VALUE
        ellipsize = if (folded) TextUtils.TruncateAt.END else null
    }

    private companion object {
        const val FOLDED_LINES = 3
    }
}
