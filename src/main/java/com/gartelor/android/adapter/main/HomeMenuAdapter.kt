/*
 * Shows home menu entries as an icon and text, built from a fixed list given at construction. A
 * tap runs the entry's own action, optionally after a login check.
 */
package com.gartelor.android.adapter.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.dialog.MenuInfo

/**
 * loginFilter defaults to false, so menus built without it run actions with no check.
 */
class HomeMenuAdapter(data: List<MenuInfo>, private val loginFilter: Boolean = false) :
    BaseQuickAdapter<MenuInfo, BaseViewHolder>(R.layout.item_home_menu, data) {

    init {
        setOnItemClickListener { adapter, view, position ->

            val item = getItem(position)
            // The check runs before the action. When UserManager.toLogin returns true, the click
            // is dropped and the action never runs.
            if (loginFilter && UserManager.toLogin(mContext)) {
                return@setOnItemClickListener
            }
            // Both the item and its action may be null. Either one being null makes the tap do
            // nothing.
            item?.action?.invoke()
        }
    }

    /**
     * 转换
     */
    override fun convert(helper: BaseViewHolder, item: MenuInfo) {
        helper.setImageResource(R.id.menuImage, item.menuResId)
        helper.setText(R.id.menuText, item.text)


    }
}
