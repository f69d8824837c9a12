/*
 * Turns any throwable into a call of errorAction, ignoring the error itself.
 */
package com.gartelor.android.util

class UploadErrorAction(private val errorAction: () -> Unit): (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        errorAction()
    }
}
