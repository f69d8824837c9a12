/*
 * Collects a group name in a bottom popup and hands it to a callback. showDialog is the entry
 * point: it builds the popup through XPopup, asks it to move up for a focused EditText, and shows
 * it at once. Save rejects empty input with a toast; otherwise it runs the callback and then
 * dismisses.
 */
package com.gartelor.android.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.EditText
import com.allen.library.SuperButton
import com.ch.xpopup.XPopup
import com.ch.xpopup.core.BottomPopupView
import com.ch.xpopup.util.XPopupUtils
import com.gartelor.android.R
import com.hjq.toast.ToastUtils

@SuppressLint("ViewConstructor")
class CreateGroupDialog constructor(context: Context, private val action: (String) -> Unit) : BottomPopupView(context) {

    private lateinit var etNameText: EditText
    private lateinit var saveBtn: SuperButton

    override fun onCreate() {
        super.onCreate()

        etNameText = findViewById(R.id.etNameText)
        saveBtn = findViewById(R.id.saveBtn)

        saveBtn.setOnClickListener {
            val text = etNameText.text.toString()
            // Only an empty field is rejected, and the text is not trimmed, so a name of only
            // spaces is passed to the callback as typed.
            if(text.isEmpty()) {
                ToastUtils.show("请输入分组名称")
                return@setOnClickListener
            }
            action(text)
            dismiss()
        }
    }

    companion object {
        fun showDialog(context: Context, action: (String) -> Unit) {
            XPopup.Builder(context)
                .moveUpToFocusEt(true)
                .asCustom(CreateGroupDialog(context, action))
                .show()
        }
    }

    /**
     * Half the window height: a 1920 px window gives 960.
     */
    override fun getPopupHeight(): Int {
        return (XPopupUtils.getWindowHeight(context) * .5f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_create_group
    }
}
