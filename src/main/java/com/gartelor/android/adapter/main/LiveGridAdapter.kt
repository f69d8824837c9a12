/*
 * Binds banner items to item_live_grid cells but fills no views, so every cell shows the inflated
 * layout unchanged.
 */
package com.gartelor.android.adapter.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.BannerInfo

class LiveGridAdapter : BaseQuickAdapter<BannerInfo, BaseViewHolder>(R.layout.item_live_grid) {
    override fun convert(helper: BaseViewHolder, item: BannerInfo) {

    }

}
