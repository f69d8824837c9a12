package com.gartelor.android.net

import com.google.gson.Gson
import okhttp3.Response
import java.lang.reflect.Type

/**
 * Reads a response body as JSON of [type] with Gson. An empty body gives null.
 */
class JsonConvert<T>(private val type: Type) {

    constructor(clazz: Class<T>) : this(clazz as Type)

    fun convertResponse(response: Response): T =
        response.body()!!.charStream().use { gson.fromJson<T>(it, type) }

    private companion object {
        val gson = Gson()
    }
}
