/*
 * Turns one upload result into stream events. A non-empty url is emitted paired with its index,
 * while a null or empty one emits an error carrying the image string.
 */
package com.gartelor.android.util

import io.reactivex.ObservableEmitter

class UploadResultHandler(private val observable: ObservableEmitter<Pair<Int, String>>,
                          private val image: String, private val index: Int)
    : Function1<String?, Unit> {
    override fun invoke(it: String?) {
        if (it.isNullOrEmpty()) observable.onError(Throwable(image))
        else observable.onNext(index to it)
        // After onError the emitter has already terminated, so this onComplete has no effect in
        // that case.
        observable.onComplete()
    }
}
