/*
 * Collects a title, a list of items, a default index and a pick callback through chained setters,
 * and build then creates a wheel OptionPicker from them. The picker is returned as a Dialog
 * without being shown, so the caller must show it. contentList must be called before build because
 * list is lateinit.
 */
package com.gartelor.android.dialog

import android.app.Activity
import android.app.Dialog

import com.ch.xpopup.util.XPopupUtils
import com.gartelor.android.util.getPx2dp
import com.github.gzuliyujiang.wheelpicker.OptionPicker

class BottomWheelDialog<T>(val context: Activity) {
    lateinit var list: List<T>
    var titleText: String? = null
    var onItemClick: ((Int, T) -> Unit)? = null
    var position: Int = 0

    fun title(title: String): BottomWheelDialog<T> {
        titleText = title
        return this
    }

    fun choosePosition(position: Int): BottomWheelDialog<T> {
        this.position = position
        return this
    }

    fun contentList(list: List<T>): BottomWheelDialog<T> {
        this.list = list
        return this
    }

    fun onItemClick(onItemClick: ((Int, T) -> Unit)): BottomWheelDialog<T> {
        this.onItemClick = onItemClick
        return this
    }

    fun build(): Dialog {
        val picker = OptionPicker(context)
        picker.setTitle(titleText)
        picker.setBodyWidth(XPopupUtils.getWindowWidth(context).getPx2dp())
        picker.setData(list)
        picker.setDefaultPosition(position)
        picker.setOnOptionPickedListener { index, item ->
            onItemClick?.invoke(index, item as T)
        }

        return picker
    }

}
