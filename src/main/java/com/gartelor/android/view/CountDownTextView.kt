package com.gartelor.android.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The send-code button of the SMS screens. startCountDown shows the seconds left ("60s", "59s",
 * ...) and keeps the button disabled; at the end the original text comes back and the button takes
 * the last enabled state asked for meanwhile (enabled if none was).
 */
class CountDownTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var secondsLeft = 0
    private var originalText: CharSequence? = null
    private var enabledAfter = true

    private val tick = object : Runnable {
        override fun run() {
            if (secondsLeft <= 0) {
                text = originalText
                originalText = null
                super@CountDownTextView.setEnabled(enabledAfter)
                return
            }
            text = "${secondsLeft}s"
            secondsLeft--
            mainHandler.postDelayed(this, 1000)
        }
    }

    fun startCountDown(seconds: Int = 60) {
        if (originalText == null) originalText = text
        mainHandler.removeCallbacks(tick)
        enabledAfter = true
        super.setEnabled(false)
        secondsLeft = seconds
        tick.run()
    }

    /** While counting down, the wish is kept for the end and the button stays disabled. */
    override fun setEnabled(enabled: Boolean) {
        if (originalText != null) enabledAfter = enabled else super.setEnabled(enabled)
    }

    /** Leaving the window ends a running countdown at once. */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mainHandler.removeCallbacks(tick)
        if (originalText != null) {
            secondsLeft = 0
            tick.run()
        }
    }
}
