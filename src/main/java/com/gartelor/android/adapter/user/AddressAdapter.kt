/*
 * Binds BannerInfo items to item_address rows; convert sets nothing, so each row shows the layout
 * as inflated.
 */
package com.gartelor.android.adapter.user

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.BannerInfo

class AddressAdapter : BaseQuickAdapter<BannerInfo, BaseViewHolder>(R.layout.item_address) {

    override fun convert(helper: BaseViewHolder, item: BannerInfo) {

    }

}
