/*
 * Shows a centered confirmation popup whose title, message, button labels and click callbacks all
 * come from a nested Builder. Each Builder setter returns the same builder so calls can be
 * chained. build() wraps the dialog in an XPopup builder that turns off back-press and
 * outside-touch dismissal, then returns it without showing it. onCreate copies the builder's
 * values into the views when the popup view is created, so builder changes made after that point
 * do not reach the screen.
 */
package com.gartelor.android.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ch.xpopup.XPopup
import com.ch.xpopup.core.CenterPopupView
import com.ch.xpopup.util.XPopupUtils
import com.gartelor.android.R

class ConfirmDialog(private val builder: Builder) : CenterPopupView(builder.context) {

    private lateinit var titleText: TextView
    private lateinit var contentText: TextView
    private lateinit var cancleBtn: TextView
    private lateinit var okBtn: TextView

    override fun onCreate() {
        super.onCreate()
        titleText = findViewById(R.id.titleText)
        contentText = findViewById(R.id.contentText)
        cancleBtn = findViewById(R.id.cancleBtn)
        okBtn = findViewById(R.id.okBtn)
        // A null or empty title sets the title view to GONE, so it takes no space and a
        // message-only dialog has no blank title row.
        builder.title.let {
            if(it.isNullOrEmpty()) {
                titleText.visibility = View.GONE
            } else {
                titleText.visibility = View.VISIBLE
                titleText.text = builder.title
            }
        }
        contentText.text = builder.content
        cancleBtn.text = builder.cancleText
        // Cancel runs its optional callback first and then always closes the popup.
        cancleBtn.setOnClickListener {
            builder.cancleAction?.invoke()
            this.dismiss()
        }
        okBtn.text = builder.okText
        okBtn.setOnClickListener {
            builder.okAction?.invoke()
            // With isClickOkDismiss set to false, the popup stays open after OK, and okAction must
            // dismiss it itself, for example once its input has passed a check.
            if (builder.isClickOkDismiss) {
                this.dismiss()
            }
        }
    }

    /**
     * Two-thirds of the window width, truncated: a 1080 px window gives 712.8, which becomes 712.
     */
    override fun getPopupWidth(): Int {
        return (XPopupUtils.getWindowWidth(context) * .66f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_confirm
    }

    class Builder(val context: Context) {
        var title: String? = null
        var cancleText = "取消"
        var okText = "确定"
        var content = ""
        var cancleAction: (() -> Unit)? = null
        var okAction: (() -> Unit)? = null
        /**
         * Defaults to true, so OK closes the popup unless isClickOkDismiss(false) is called.
         */
        var isClickOkDismiss = true

        fun isClickOkDismiss(isDismiss: Boolean) : Builder {
           isClickOkDismiss = isDismiss
            return this
        }

        fun title(title: String) : Builder {
            this.title = title
            return this
        }

        fun content(content: String) : Builder {
            this.content = content
            return this
        }

        fun cancleText(cancleText: String) : Builder {
            this.cancleText = cancleText
            return this
        }

        fun okText(okText: String) : Builder {
            this.okText = okText
            return this
        }

        fun cancleClick(action: () -> Unit) : Builder {
            this.cancleAction = action
            return this
        }

        fun okClick(action: () -> Unit) : Builder {
            this.okAction = action
            return this
        }

        /**
         * Only registers the popup with XPopup's options and does not display it, so the caller
         * must still call show() on the result.
         */
        fun build() : ConfirmDialog {
            val dialog = ConfirmDialog(this)
            XPopup.Builder(dialog.context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(dialog)
            return dialog
        }
    }
}
