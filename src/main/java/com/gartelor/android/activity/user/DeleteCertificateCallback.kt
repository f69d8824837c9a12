/*
 * Shows a success toast when a certificate delete call succeeds, then removes the row at the
 * position captured when the request started.
 */
package com.gartelor.android.activity.user

import com.gartelor.android.adapter.user.EditResumeCertificationAdapter
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback
import com.hjq.toast.ToastUtils

class DeleteCertificateCallback(
    activity: EditResumeCertificationActivity,
    private val adapter: EditResumeCertificationAdapter,
    private val position: Int
) : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity) {

    override fun onCallSuccess(response: LzyResponse<Boolean>) {
        ToastUtils.show("删除成功")
        // Removes by list index, not by certificate id.
        adapter.remove(position)
    }
}
