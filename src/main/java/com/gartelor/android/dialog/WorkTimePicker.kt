/*
 * Shows a full-width bottom sheet with year and month wheels fed by WorkTimeDataProvider, titled
 * for either the start or the end of a period. onInit saves the global DialogConfig style and
 * switches it to 0, and onDismiss restores the saved value, so the change is limited to this
 * picker's lifetime. initData styles the buttons, title and wheel.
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

class WorkTimePicker(activity: Activity, private val isStart: Boolean) : LinkagePicker(activity, R.style.DialogTheme_Sheet) {

    /**
     * Holds the global dialog style from before this picker opened; onDismiss writes it back.
     */
    private var lastDialogStyle: Int = 0

    override fun onInit(savedInstanceState: Bundle?) {
        super.onInit(savedInstanceState)
        // This must be read before setDialogStyle(0) overwrites the global value.
        lastDialogStyle = DialogConfig.getDialogStyle()
        DialogConfig.setDialogStyle(0)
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
            // isStart changes only the title, and both modes get identical wheel data.
            text = if (isStart) "开始时间" else "结束时间"
            textSize = 16f
        }
        // A new provider is built each time, so its year list is based on the date when it is
        // first asked for data.
        wheelLayout.setData(WorkTimeDataProvider())
        wheelLayout.setAtmosphericEnabled(true)
        wheelLayout.setVisibleItemCount(7)
        wheelLayout.setCyclicEnabled(false)
        wheelLayout.setIndicatorEnabled(true)
        wheelLayout.setIndicatorColor(-0x222223)
        // One dp in pixels, truncated; for example, density 2.75 gives 2 px.
        wheelLayout.setIndicatorSize((1 * contentView.resources.displayMetrics.density).toInt())
        wheelLayout.setTextColor(-0x666667)
        wheelLayout.setSelectedTextColor(-0xcccccd)
        wheelLayout.setCurtainEnabled(false)
        wheelLayout.setCurvedEnabled(false)
    }

}
