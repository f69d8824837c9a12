package com.gartelor.android.util.rxlifecyclex

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.CompositeDisposable

/**
 * Binds Rx streams to a lifecycle: streams composed with bindOnDestroy are disposed when the
 * activity, fragment or fragment view is destroyed.
 */
class RxLifecycleEx private constructor(lifecycle: Lifecycle) {
    private val disposables = CompositeDisposable()

    init {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            disposables.dispose()
        } else {
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                        disposables.dispose()
                    }
                }
            })
        }
    }

    /** A subscription made after the destroy is disposed at once. */
    fun <T> bindOnDestroy(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream -> upstream.doOnSubscribe { disposables.add(it) } }

    companion object {
        /** null when the context is not (a wrapper of) a lifecycle owner such as an activity. */
        fun with(context: Context?): RxLifecycleEx? {
            var current = context
            while (current !is LifecycleOwner && current is ContextWrapper) current = current.baseContext
            return (current as? LifecycleOwner)?.let { RxLifecycleEx(it.lifecycle) }
        }

        /** A fragment, or its viewLifecycleOwner to end the streams with the fragment's view. */
        fun with(owner: LifecycleOwner): RxLifecycleEx = RxLifecycleEx(owner.lifecycle)
    }
}
