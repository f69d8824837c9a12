/*
 * Builds RxJava transformers that run upstream work on a background scheduler and deliver results
 * on the Android main thread, and can tie an Observable to a destroy event through RxLifecycleEx.
 * The context and fragment variants ask RxLifecycleEx.with for a binder. When it yields null, the
 * stream keeps the same scheduling but gets no lifecycle binding. The variants that take no
 * arguments never bind, so their streams run until they finish or are disposed.
 */
package com.gartelor.android.util

import android.content.Context
import androidx.fragment.app.Fragment
import com.gartelor.android.util.rxlifecyclex.RxLifecycleEx
import io.reactivex.FlowableTransformer
import io.reactivex.MaybeTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxThreadUtils {
    /**
     * Uses Schedulers.newThread, which starts a fresh thread for every subscription, unlike the
     * pooled io scheduler used by ioThreadMain.
     */
    fun <T> newThreadMain(context: Context): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            RxLifecycleEx.with(context)?.let {
                // Both branches apply the same subscribeOn and observeOn pair; they differ only in
                // whether the destroy binding is composed in first.
                upstream.compose(it.bindOnDestroy<T>())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
            } ?: upstream
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun <T> ioThreadMain(context: Context): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            RxLifecycleEx.with(context)?.let {
                upstream.compose(it.bindOnDestroy<T>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            } ?: upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Adds only the destroy binding and leaves threading to the caller.
     */
    fun <T> bindOnDestroy(context: Context): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            RxLifecycleEx.with(context)?.let {
                upstream.compose(it.bindOnDestroy<T>())
            } ?: upstream
        }
    }

    /**
     * Fragment overload with the same null fallback as the context version.
     */
    fun <T> bindOnDestroy(fragment: Fragment): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            RxLifecycleEx.with(fragment)?.let {
                upstream.compose(it.bindOnDestroy<T>())
            } ?: upstream
        }
    }

    /**
     * 上游在IO线程执行，结果转移至Main线程
     */
    fun <T> flowableToMain(): FlowableTransformer<T, T> {
        return FlowableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun <T> maybeToMain(): MaybeTransformer<T, T> {
        return MaybeTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun <T> observableToMain(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
