@file:Suppress("DEPRECATION")

package com.gartelor.android.util.messenger

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent

/**
 * A view-less fragment that starts an activity for a result as soon as it is attached and hands the
 * result Intent (null unless RESULT_OK) to the callback. The caller adds it, and removes it in the
 * callback.
 */
class GhostFragment : Fragment() {
    private var requestCode = -1
    private var intent: Intent? = null
    private var callback: ((Intent?) -> Unit)? = null

    fun init(requestCode: Int, intent: Intent, callback: (Intent?) -> Unit) {
        this.requestCode = requestCode
        this.intent = intent
        this.callback = callback
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        intent?.let { startActivityForResult(it, requestCode) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != this.requestCode) return
        val action = callback ?: return
        callback = null
        intent = null
        action(if (resultCode == Activity.RESULT_OK) data else null)
    }
}
