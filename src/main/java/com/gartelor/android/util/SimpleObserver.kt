package com.gartelor.android.util

import com.gartelor.android.base.BaseActivity
import com.hjq.toast.ToastUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 定义请求结果的默认处理，子类可根据需求重写onError，onComplete方法
 */
abstract class SimpleObserver<T>(private val isToastError: Boolean = true, private val activity: BaseActivity? = null) : Observer<T> {
    override fun onSubscribe(d: Disposable) {
        activity?.showLoadingDialog()
    }

    override fun onNext(t: T) {
        // onNext, onError and onComplete each hide the dialog, so a stream that ends with no
        // item does not leave it up.
        activity?.hideLoadingDialog()
        onSuccess(t)
    }

    abstract fun onSuccess(data: T)

    override fun onError(e: Throwable) {
        if (isToastError) {
            ToastUtils.show(e.message)
        }
        activity?.hideLoadingDialog()
        // The message may be null. It is passed to the String? overload that subclasses override.
        onError(e.message)
    }

    open fun onError(error: String?) {}

    override fun onComplete() {
        activity?.hideLoadingDialog()
    }


}
