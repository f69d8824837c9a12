package com.gartelor.android.view.status

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.gartelor.android.R

/**
 * Shows a loading, empty or error layout in place of a content view. On the first show the
 * content view is moved into a FrameLayout that takes its place (index and layout params) in its
 * parent; each show then leaves one child of that frame visible. A content view without a parent
 * stays as it is and the calls do nothing.
 */
class StatusLayoutManager private constructor(private val builder: Builder) {

    private val contentView = builder.contentView
    private var container: FrameLayout? = null
    private var loadingLayout: View? = null
    private var emptyLayout: TextView? = null
    private var errorLayout: TextView? = null

    fun showLoadingLayout() {
        val frame = container() ?: return
        show(loadingLayout ?: inflate(frame, R.layout.layout_status_layout_manager_loading).also { loadingLayout = it })
    }

    fun showEmptyLayout(text: String? = null) {
        val frame = container() ?: return
        val layout = emptyLayout ?: (inflate(frame, R.layout.layout_status_layout_manager_empty) as TextView).also {
            emptyLayout = it
            if (builder.emptyClickable) it.setOnClickListener { v -> builder.listener?.onEmptyChildClick(v) }
        }
        layout.text = text ?: builder.emptyText
        show(layout)
    }

    fun showErrorLayout(text: String? = null) {
        val frame = container() ?: return
        val layout = errorLayout ?: (inflate(frame, R.layout.layout_status_layout_manager_error) as TextView).also {
            errorLayout = it
            if (builder.errorClickable) it.setOnClickListener { v -> builder.listener?.onErrorChildClick(v) }
        }
        layout.text = text ?: builder.errorText
        show(layout)
    }

    /** Shows the content view again. */
    fun showSuccessLayout() {
        if (container() != null) show(contentView)
    }

    private fun container(): FrameLayout? {
        container?.let { return it }
        val parent = contentView.parent as? ViewGroup ?: return null
        val index = parent.indexOfChild(contentView)
        val params = contentView.layoutParams
        parent.removeViewAt(index)
        return FrameLayout(contentView.context).also {
            it.addView(contentView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            parent.addView(it, index, params)
            container = it
        }
    }

    private fun inflate(frame: FrameLayout, layoutId: Int): View =
        LayoutInflater.from(frame.context).inflate(layoutId, frame, false).also { frame.addView(it) }

    private fun show(view: View) {
        val frame = container ?: return
        for (i in 0 until frame.childCount) {
            frame.getChildAt(i).visibility = View.GONE
        }
        view.visibility = View.VISIBLE
    }

    class Builder(internal val contentView: View) {
        internal var emptyText = "暂无数据"
        internal var errorText = "网络错误"
        internal var emptyClickable = true
        internal var errorClickable = true
        internal var listener: OnStatusChildClickListener? = null

        /** Text of the empty layout when showEmptyLayout gets none. */
        fun setDefaultEmptyText(text: String): Builder = apply { emptyText = text }

        /** Whether a tap on the empty layout reaches the listener. */
        fun setDefaultEmptyClickViewVisible(visible: Boolean): Builder = apply { emptyClickable = visible }

        /** Whether a tap on the error layout reaches the listener. */
        fun setDefaultErrorClickViewVisible(visible: Boolean): Builder = apply { errorClickable = visible }

        fun setOnStatusChildClickListener(listener: OnStatusChildClickListener): Builder = apply { this.listener = listener }

        fun build() = StatusLayoutManager(this)
    }
}
