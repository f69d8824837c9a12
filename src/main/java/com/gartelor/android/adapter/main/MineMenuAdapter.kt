/*
 * Shows a fixed menu list passed in at construction; each row takes its icon from menuResId and
 * its label from text, and no click handling is set here.
 */
package com.gartelor.android.adapter.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.dialog.MenuInfo

class MineMenuAdapter(data: MutableList<MenuInfo>) :
    BaseQuickAdapter<MenuInfo, BaseViewHolder>(R.layout.item_home_menu, data) {
    override fun convert(helper: BaseViewHolder, item: MenuInfo) {
        helper.setImageResource(R.id.menuImage, item.menuResId)
        helper.setText(R.id.menuText, item.text)
    }
}
