/*
 * On a successful response, builds a bottom wheel dialog titled 求职状态 from the returned key-value
 * list and stores it on the activity under the tag. Nothing here shows the dialog.
 */
package com.gartelor.android.util

import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.BottomWheelDialog
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback

class JobStatusChooseCallback(private val context: BaseActivity,
                              private val tag: String,
                              private val onItemClick: (Int, KeyValuePair) -> Unit)
    : SimpleHttpCallback<LzyResponse<List<KeyValuePair>>>() {
    override fun onCallSuccess(response: LzyResponse<List<KeyValuePair>>) {
        // A null or empty list returns before saveTagInstances, so whatever is already stored
        // under the tag is not replaced.
        val list = response.data ?: return
        if (list.isEmpty()) return
        context.saveTagInstances(
                tag,
                BottomWheelDialog<KeyValuePair>(context).title("求职状态")
                        .contentList(list).choosePosition(-1)
                        .onItemClick(onItemClick).build())
    }
}
