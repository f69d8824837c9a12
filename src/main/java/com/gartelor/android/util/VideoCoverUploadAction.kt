/*
 * Takes the uploaded cover's path and starts one CommonKt.uploadFile call with the video path
 * first and the cover path second. The result goes to VideoUploadResultAction, which maps the
 * first two urls to action.
 */
package com.gartelor.android.util

import com.gartelor.android.base.BaseActivity

class VideoCoverUploadAction(private val context: BaseActivity,
                             private val videoFilePath: String,
                             private val action: (String, String) -> Unit,
                             private val errorAction: () -> Unit): Function1<String, Unit> {
    override fun invoke(it: String) {
        CommonKt.uploadFile(context, listOf(videoFilePath, it),
            VideoUploadResultAction(action, errorAction))
    }
}
