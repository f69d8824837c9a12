/*
 * Shows a full-width bottom sheet with two salary wheels fed by SalaryDataProvider. onInit saves
 * the global DialogConfig style and switches it to 0, and onDismiss puts the saved value back, so
 * the change lasts only while this picker is open. initData then styles the buttons, the empty
 * title and the wheel, and passes the suffix on to the provider.
 */
package com.gartelor.android.dialog

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import com.gartelor.android.R
import com.github.gzuliyujiang.dialog.DialogConfig
import com.github.gzuliyujiang.wheelpicker.LinkagePicker

class SalaryPicker(activity: Activity, private val suffix: String = "K") : LinkagePicker(activity, R.style.DialogTheme_Sheet) {

    /**
     * Holds the global dialog style that was active before this picker opened, for restoring on
     * dismiss.
     */
    private var lastDialogStyle: Int = 0

    override fun onInit(savedInstanceState: Bundle?) {
        super.onInit(savedInstanceState)
        // This must be read before setDialogStyle(0), or the earlier style would be lost.
        lastDialogStyle = DialogConfig.getDialogStyle()
        DialogConfig.setDialogStyle(0)
        // Full screen width in pixels plus bottom gravity anchors the sheet along the bottom edge.
        setWidth(activity.resources.displayMetrics.widthPixels)
        setGravity(Gravity.BOTTOM)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        DialogConfig.setDialogStyle(lastDialogStyle)
    }

    override fun initData() {
        super.initData()
        setBackgroundColor(Color.WHITE)
        cancelView.apply {
            text = "取消"
            textSize = 16f
            setTextColor(-0xff7e01)
        }
        okView.apply {
            setTextColor(-0xff7e01)
            text = "确定"
            textSize = 16f
        }
        titleView.apply {
            setTextColor(-0xcccccd)
            text = ""
            textSize = 16f
        }
        // The provider gets the same suffix, so the wheel labels match the caller's unit.
        wheelLayout.setData(SalaryDataProvider(suffix))
        wheelLayout.setAtmosphericEnabled(true)
        wheelLayout.setVisibleItemCount(7)
        wheelLayout.setCyclicEnabled(false)
        wheelLayout.setIndicatorEnabled(true)
        wheelLayout.setIndicatorColor(-0x222223)
        // One dp converted to pixels. Density 3 gives 3 px, and density 1.5 gives 1 px because
        // toInt truncates.
        wheelLayout.setIndicatorSize((1 * contentView.resources.displayMetrics.density).toInt())
        wheelLayout.setTextColor(-0x666667)
        wheelLayout.setSelectedTextColor(-0xcccccd)
        wheelLayout.setCurtainEnabled(false)
        wheelLayout.setCurvedEnabled(false)
    }

}
