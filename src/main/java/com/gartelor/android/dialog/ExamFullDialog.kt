/*
 * Shows a centered popup two-thirds of the window wide. Its only action is an OK button that
 * closes it.
 */
package com.gartelor.android.dialog

import android.content.Context
import android.widget.TextView
import com.ch.xpopup.core.CenterPopupView
import com.ch.xpopup.util.XPopupUtils
import com.gartelor.android.R

class ExamFullDialog(context: Context) : CenterPopupView(context) {
    private lateinit var contentText: TextView
    private lateinit var okBtn: TextView

    override fun onCreate() {
        super.onCreate()
        contentText = findViewById(R.id.contentText)
        okBtn = findViewById(R.id.okBtn)
        okBtn.setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.exam_full_dialog
    }

    /**
     * Truncated to a whole number: a 900 px window gives 594.
     */
    override fun getPopupWidth(): Int {
        return (XPopupUtils.getWindowWidth(context) * .66f).toInt()
    }
}
