/*
 * Shows news items as rows with a picture, title and release time, and opens a tapped item in
 * BrowserActivity. Glide loads the list picture into the row image. The click handler passes the
 * item's id and title with target type 0, and does nothing if no item exists at that position.
 */
package com.gartelor.android.adapter.main

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.activity.main.BrowserActivity
import com.gartelor.android.entity.NewsInfo

class NewsAdapter : BaseQuickAdapter<NewsInfo, BaseViewHolder>(R.layout.item_news) {

    init {
        setOnItemClickListener { adapter, view, position ->
            val newsInfo = getItem(position) ?: return@setOnItemClickListener
            BrowserActivity.start(mContext, targetType = 0, targetId = newsInfo.id, title = newsInfo.title)
        }
    }

    override fun convert(helper: BaseViewHolder, item: NewsInfo) {
        val newsImage = helper.getView<ImageView>(R.id.newsImage)
        Glide.with(newsImage).load(item.listPicture).into(newsImage)
        helper.setText(R.id.newsTitleText, item.title)
        helper.setText(R.id.newsTimeText, item.releaseAt)
    }

}
