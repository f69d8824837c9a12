/*
 * Shows a centred consent popup whose body text has two tappable agreement links and whose two
 * buttons report the user's choice. onCreate builds the styled text with
 * ComplexSpannableStringUtils, and each link opens BrowserActivity with page content from
 * UserManager. The confirm button records acceptance in UserManager, starts third-party SDK setup
 * through App, then calls action with true. The cancel button only calls action with false and
 * dismisses. Width is 75% of the window width and height wraps the content.
 */
package com.gartelor.android.dialog

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ch.xpopup.core.CenterPopupView
import com.ch.xpopup.util.XPopupUtils
import com.gartelor.android.App
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.BrowserActivity
import com.gartelor.android.util.ComplexSpannableStringUtils
import com.gartelor.android.util.NoRefCopySpan

/**
 * action may be null; the buttons then only dismiss, and confirm still records agreement and
 * starts the SDKs.
 */
class PrivacyDialog(context: Context, var action: ((isAgree: Boolean) -> Unit)? = null) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_privacy_dialog
    }

    /**
     * 宽度为屏幕的75%
     */
    override fun getPopupWidth(): Int {
        // For example, a 1080 px window gives 0.75 × 1080 = 810 px; toInt drops any fraction.
        return (0.75f * XPopupUtils.getWindowWidth(context)).toInt()
    }

    override fun getPopupHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getMaxWidth(): Int {
        // Uses the same value as getPopupWidth, so the popup cannot grow wider than the width it
        // asks for.
        return (0.75f * XPopupUtils.getWindowWidth(context)).toInt()
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.webTextView).apply {
            // Without LinkMovementMethod the click spans are drawn but ignore taps.
            movementMethod = LinkMovementMethod.getInstance()
            text = ComplexSpannableStringUtils.getBuilder("     请您务必审慎阅读，充分理解“服务协议”和“隐私政策”条款，包括但不限于：为了更好的为您提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。\n     您可阅读")
                .append("《服务协议》")
                .setForegroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setClickSpan(NoRefCopySpan {
                    // UserManager.userAgreement is read when the link is tapped, not when the text
                    // is built, so later updates are picked up.
                    BrowserActivity.start(context, title = "服务协议", pageData = UserManager.userAgreement)
                })
                .append("和")
                .append("《隐私政策》")
                .setForegroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setClickSpan(NoRefCopySpan {
                    BrowserActivity.start(context, title = "隐私权政策", pageData = UserManager.privacyPolicy)
                })
                .append("了解详细信息。如果您同意，请点击下面按钮开始接受我们的服务。")
                .create()
        }

        findViewById<TextView>(R.id.okBtn).setOnClickListener {
            dismiss()
            // The flag is set before initThirdSdk runs and before the caller is told, so the
            // callback sees the agreed state.
            UserManager.isPopuAgreement = true
            App.getContext().initThirdSdk()
            action?.invoke(true)
        }

        findViewById<TextView>(R.id.cancleBtn).setOnClickListener {
            // Unlike confirm, this calls the callback before dismiss and leaves the agreement flag
            // untouched.
            action?.invoke(false)
            dismiss()
        }

    }

}
