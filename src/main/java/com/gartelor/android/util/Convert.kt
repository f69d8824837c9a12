package com.gartelor.android.util

import com.google.gson.Gson

/** JSON conversion for request bodies. */
object Convert {
    private val gson = Gson()

    fun toJson(src: Any?): String = gson.toJson(src)
}
