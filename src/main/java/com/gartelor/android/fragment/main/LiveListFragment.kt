/*
 * Shows a two-column grid backed by a LiveGridAdapter inside a padded RecyclerView, created
 * through newInstance with a lazily inflated view and a position argument. initView sets up the
 * list and puts the loading view over it.
 */
package com.gartelor.android.fragment.main

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.adapter.main.LiveGridAdapter
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.view.getQuickAdapter
import com.gartelor.android.view.layout.dp

class LiveListFragment : BaseLazyLoadFragment() {

    private var position: Int = 0

    private lateinit var recyclerView: RecyclerView

    companion object {
        /**
         * Stores the position in the arguments so setupArguments can read it back when the
         * fragment is recreated.
         */
        fun newInstance(position: Int): LiveListFragment {
            val fragment = LiveListFragment()
            fragment.setInflateLazy(true)
            val bundle = Bundle()
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recyclerview
    }

    override fun setupArguments(args: Bundle?) {
        // Falls back to 0 when the fragment has no arguments.
        this.position = args?.getInt("position") ?: 0
    }

    override fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.setPadding(8.dp, 8.dp, 8.dp, 8.dp)
        // With padding on all sides and clipping turned off, items stay visible as they scroll
        // through the padded edge instead of being cut off at it.
        recyclerView.clipToPadding = false
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
        recyclerView.adapter = LiveGridAdapter()
        // The loading view stays over the list until something replaces it.
        showLoadingView(recyclerView)
    }

    private fun setPageData(data: List<Any>?) {
        if (data.isNullOrEmpty()) {
            showEmptyView()
        } else {
            hideLoadingView()
            recyclerView.getQuickAdapter<Any>()?.setNewData(data)
        }
    }
}
