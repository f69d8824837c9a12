/*
 * Handles the Intent returned by a file pick. It resolves the Intent's data Uri to a path with
 * FileUtil.getPath, using the picker activity, and passes that path to the album Action. It then
 * removes the GhostFragment from the activity.
 */
package com.gartelor.android.util

import android.app.Activity
import android.content.Intent
import com.gartelor.android.util.messenger.GhostFragment
import com.yanzhenjie.album.Action

class FilePickResultAction(private val activity: Activity,
                           private val fragment: GhostFragment,
                           private val pickerActivity: Activity,
                           private val action: Action<String>) : Function1<Intent?, Unit> {
    override fun invoke(it: Intent?) {
        it?.data?.let { uri ->
            val path = FileUtil.getPath(pickerActivity, uri)
            // A missing Uri or an unresolved path skips the action, but the fragment is still
            // removed.
            if (path != null) action.onAction(path)
        }
        // commitAllowingStateLoss lets the removal proceed even after the activity's state has
        // been saved.
        activity.fragmentManager.beginTransaction()
            .remove(fragment)
            .commitAllowingStateLoss()
    }
}
