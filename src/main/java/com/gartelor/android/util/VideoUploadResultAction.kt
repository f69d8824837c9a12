/*
 * Calls action with the first two urls of the upload result, or errorAction when the list is null
 * or holds fewer than two.
 */
package com.gartelor.android.util

class VideoUploadResultAction(private val action: (String, String) -> Unit,
                              private val errorAction: () -> Unit) : Function1<List<String>?, Unit> {
    override fun invoke(it: List<String>?) {
        if (it == null || it.size < 2) errorAction()
        else action(it[0], it[1])
    }
}
