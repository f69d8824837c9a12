/*
 * Feeds the home-page banner pager. Each page is one layout with a single image loaded from the
 * banner's appImg through Glide.
 */
package com.gartelor.android.adapter.main

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.gartelor.android.R
import com.gartelor.android.entity.BannerInfo
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

/**
 * 首页轮播图
 */
class HomeBannerAdapter:BaseBannerAdapter<BannerInfo>() {

    override fun bindData(
        holder: BaseViewHolder<BannerInfo>,
        data: BannerInfo,
        position: Int,
        pageSize: Int
    ) {
        val imageView = holder.findViewById<ImageView>(R.id.bannerImageView)
        Glide.with(imageView).load(data.appImg).into(imageView)
    }

    /**
     * Every view type uses the same page layout, so viewType is not used.
     */
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_home_banner
    }


}
