/*
 * Collects (index, url) pairs from an RxJava stream into a SparseArray keyed by index. On
 * completion or error, it hands the urls to the action in ascending index order.
 */
package com.gartelor.android.util

import android.util.SparseArray
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UploadCollector(private val action: (List<String>) -> Unit) : Observer<Pair<Int, String>> {
    /**
     * SparseArray keeps keys sorted, so valueAt walks the urls in index order. A repeated index
     * keeps only its last url.
     */
    val remoteImage: SparseArray<String> = SparseArray()
    override fun onComplete() {
        handle()
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: Pair<Int, String>) {
        remoteImage.put(t.first, t.second)
    }

    override fun onError(e: Throwable) {
        // An error still delivers the urls that arrived before it, so the list may be shorter than
        // the number of uploads.
        handle()
    }

    private fun handle() {
        val remoteList = arrayListOf<String>()
        repeat(remoteImage.size()) { index ->
            remoteList.add(
                remoteImage.valueAt(index)
            )
        }
        action(remoteList)
    }
}
