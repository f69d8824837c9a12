package com.gartelor.android.util.rxlifecyclex

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.CompositeDisposable

/**
 * Binds Rx streams to a lifecycle: streams composed with bindOnDestroy are disposed when the
 * activity or fragment is destroyed.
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

        fun with(fragment: Fragment): RxLifecycleEx = RxLifecycleEx(fragment.lifecycle)
    }
}
