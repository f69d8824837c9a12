package com.gartelor.android.view.status

import android.view.View

/**
 * Taps on the status layouts of a StatusLayoutManager, for example to load the page again.
 */
interface OnStatusChildClickListener {
    fun onEmptyChildClick(view: View)

    fun onErrorChildClick(view: View)

    /** A tap on a caller's own status layout. */
    fun onCustomerChildClick(view: View)
}
