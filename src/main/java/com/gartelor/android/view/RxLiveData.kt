package com.gartelor.android.view

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Holds the latest value and streams later ones. Readers take [value] first and then subscribe
 * to [observable], which does not replay it. A null value is stored but not emitted (Rx streams
 * carry no nulls).
 */
class RxLiveData<T> {
    private val subject = PublishSubject.create<T>()

    var value: T? = null
        private set

    val observable: Observable<T> = subject.hide()

    fun postData(data: T?) {
        value = data
        if (data != null) subject.onNext(data)
    }
}
