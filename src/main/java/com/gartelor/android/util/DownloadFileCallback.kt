/*
 * Shows a loading dialog while an OkGo file download runs and updates its message on each progress
 * event. When the download ends, it dismisses the dialog and passes the downloaded File to the
 * action, or passes null after a toast on error.
 */
package com.gartelor.android.util

import android.text.format.Formatter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.LoadingDialog
import com.hjq.toast.ToastUtils
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import java.io.File

/**
 * 下载文件
 */
class DownloadFileCallback(private val context: BaseActivity,
                           private val action: (File?) -> Unit) : FileCallback() {
    /**
     * Created only in onStart, so until then the dismiss and message calls do nothing.
     */
    private var progressDialog: LoadingDialog? = null
    override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {
        progressDialog = LoadingDialog(context, "下载文件..")
        progressDialog?.show()
    }

    override fun onSuccess(response: Response<File>?) {
        progressDialog?.dismiss()
        action(response?.body())
    }

    override fun onError(response: Response<File>?) {
        progressDialog?.dismiss()
        ToastUtils.show("下载出错")
        action(null)
    }

    override fun downloadProgress(progress: Progress?) {
        // A null progress is skipped. Otherwise the message shows current/total on one line and
        // speed per second on the next, each formatted as a readable size.
        val item = progress?: return
        val currentSize = Formatter.formatFileSize(context, item.currentSize)
        val totalSize = Formatter.formatFileSize(context, item.totalSize)
        val speed = Formatter.formatFileSize(context, item.speed)
        progressDialog?.setMessage("${currentSize}/${totalSize}\n${speed}/s")
    }
}
