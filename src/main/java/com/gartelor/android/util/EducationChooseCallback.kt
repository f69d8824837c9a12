/*
 * On a successful response, builds a bottom wheel dialog titled 学历 from the returned key-value
 * list. It stores the dialog on the activity under the tag, then reads it back by that tag to show
 * it. A null or empty list leaves everything unchanged.
 */
package com.gartelor.android.util

import android.app.Dialog
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.BottomWheelDialog
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.net.SimpleHttpCallback

class EducationChooseCallback(private val context: BaseActivity,
                              private val tag: String,
                              private val onItemClick: (Int, KeyValuePair) -> Unit)
    : SimpleHttpCallback<LzyResponse<List<KeyValuePair>>>() {
    override fun onCallSuccess(response: LzyResponse<List<KeyValuePair>>) {
        val list = response.data ?: return
        if (list.isEmpty()) return
        // The position passed to choosePosition is -1, and each wheel click is forwarded to
        // onItemClick with its position and pair.
        context.saveTagInstances(
                tag,
                BottomWheelDialog<KeyValuePair>(context).title("学历")
                        .contentList(list).choosePosition(-1)
                        .onItemClick(onItemClick).build())
        (context.getTagInstances(tag) as Dialog?)?.show()
    }
}
