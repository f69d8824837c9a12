/*
 * Bottom popup that shows a message, filling the width with a height that wraps its content. The
 * close icon and the confirm button do the same thing: run the optional callback, then dismiss.
 * Because of that, the callback cannot tell which of the two was pressed.
 */
package com.gartelor.android.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ch.xpopup.core.BottomPopupView
import com.gartelor.android.R

/*
* 提示信息
* */
class MessageInfoDialog(
    context: Context,
    private val content: String,
    private val call: (() -> Unit)? = null
) : BottomPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.closeIcon).setOnClickListener {
            // The callback runs before dismissing, and a null callback just dismisses.
            call?.invoke()
            this.dismiss()
        }
        findViewById<View>(R.id.sureBtn).setOnClickListener {
            call?.invoke()
            this.dismiss()
        }
        // The text is set once in onCreate, so it stays as passed to the constructor.
        findViewById<TextView>(R.id.contentText).text = content
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_message_info
    }

    override fun getPopupHeight(): Int {
        return LinearLayout.LayoutParams.WRAP_CONTENT
    }

    override fun getPopupWidth(): Int {
        return LinearLayout.LayoutParams.MATCH_PARENT
    }

}
