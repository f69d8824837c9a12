package com.gartelor.android.view

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/**
 * Listeners behind the View.onClick and EditText.textChange extensions of ViewEx.kt.
 */
object Views {

    /**
     * With doActionAfterTimes 1 the click is debounced: a click within millisecondInterval of the
     * last action is dropped. With a larger count, action runs once the view has been clicked that
     * many times in a row, each click within millisecondInterval of the one before.
     */
    fun onClick(view: View, doActionAfterTimes: Int, millisecondInterval: Int, action: () -> Unit) {
        var count = 0
        var last = -1L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            val quick = last >= 0 && now - last < millisecondInterval
            if (doActionAfterTimes <= 1) {
                if (!quick) {
                    last = now
                    action()
                }
            } else {
                count = if (quick) count + 1 else 1
                last = now
                if (count >= doActionAfterTimes) {
                    count = 0
                    action()
                }
            }
        }
    }

    /**
     * Calls action with the text once it has stopped changing for timeout ms, on the main thread.
     * With ignoreEmpty, an empty text is not passed on.
     */
    fun textChange(et: EditText, timeout: Int, ignoreEmpty: Boolean, action: (String) -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        val deliver = Runnable {
            val text = et.text.toString()
            if (!ignoreEmpty || text.isNotEmpty()) action(text)
        }
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                handler.removeCallbacks(deliver)
                handler.postDelayed(deliver, timeout.toLong())
            }
        })
    }
}
