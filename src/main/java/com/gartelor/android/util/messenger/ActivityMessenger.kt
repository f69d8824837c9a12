@file:Suppress("DEPRECATION")

package com.gartelor.android.util.messenger

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf

/** Starts activities for a result through a GhostFragment; each start takes a new request code. */
object ActivityMessenger {
    var sRequestCode = 0

    /** [callback] gets the result Intent, or null when the started screen did not return RESULT_OK. */
    fun startActivityForResult(starter: Activity, intent: Intent, callback: (Intent?) -> Unit) {
        val fragment = GhostFragment()
        fragment.init(++sRequestCode, intent) { result ->
            callback(result)
            starter.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        starter.fragmentManager.beginTransaction()
            .add(fragment, GhostFragment::class.java.simpleName)
            .commitAllowingStateLoss()
    }
}

/** Puts the pairs into the Intent's extras. */
fun Intent.putExtras(vararg params: Pair<String, Any?>): Intent = putExtras(bundleOf(*params))
