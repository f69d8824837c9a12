/*
 * Builds a full url by prefixing Constants.ADDRESS_URL to the path returned by the server. It
 * gives null to the action when that path is null or empty, or when the request fails.
 */
package com.gartelor.android.util

import com.gartelor.android.Constants
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback

class UploadUrlCallback(private val action: (url: String?) -> Unit)
    : SimpleHttpCallback<LzyResponse<String?>>(false) {
    override fun onCallSuccess(response: LzyResponse<String?>) {
        val data = response.data
        if (data.isNullOrEmpty()) action(null)
        else action("${Constants.ADDRESS_URL}$data")
    }

    override fun onCallError(error: String?) {
        // The base class's error handling runs first, then null is reported to the action.
        super.onCallError(error)
        action(null)
    }
}
