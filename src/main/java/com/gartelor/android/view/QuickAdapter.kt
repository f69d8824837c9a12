package com.gartelor.android.view

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The RecyclerView's adapter when it is a BaseQuickAdapter, else null. The item type is erased
 * (Any?), so setNewData and addData take a list of any item type; callers that need a typed
 * adapter use getQuickAdapter<T>() instead.
 */
@Suppress("UNCHECKED_CAST")
val RecyclerView.quickAdapter: BaseQuickAdapter<Any?, BaseViewHolder>?
    get() = adapter as? BaseQuickAdapter<Any?, BaseViewHolder>
