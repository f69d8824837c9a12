package com.gartelor.android.net

import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * A failed request, with a message fit to show the user.
 */
class ApiException(message: String) : Exception(message) {

    companion object {
        @JvmStatic
        fun handleException(e: Throwable?): ApiException {
            val message = e?.message
            return ApiException(when {
                e is SocketTimeoutException -> "请求超时，请稍后重试"
                e is ConnectException || e is UnknownHostException -> "网络连接失败，请检查网络"
                e is JsonParseException -> "数据解析失败"
                // OkGo reports an HTTP error status as "HTTP <code> <reason>".
                message != null && message.startsWith("HTTP ") -> "服务器错误（$message）"
                else -> message ?: "请求失败"
            })
        }
    }
}
