/*
 * Requires implementers to supply a string RxLiveData through getSearchLiveData.
 */
package com.gartelor.android.entity

import com.gartelor.android.view.RxLiveData

interface OnSearchListListener {
    fun getSearchLiveData(): RxLiveData<String>
}
