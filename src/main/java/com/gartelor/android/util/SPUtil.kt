/*
 * Acts as a property delegate that stores one value in a private SharedPreferences file. Reads
 * pick the typed getter from the default value's runtime type, and writes pick the typed putter
 * from the assigned value's type. Only String, Boolean, Int, Float and Long are handled. Anything
 * else, including a null default or a null assignment, throws IllegalArgumentException.
 */
package com.gartelor.android.util

import android.content.Context
import android.content.SharedPreferences
import com.gartelor.android.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SPUtil<T>(val key: String, val defValue: T, val fileName: String = "userConfig.preferences") :
    ReadWriteProperty<Any?, T> {

    val sp: SharedPreferences by lazy {
        App.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // An empty key falls back to the property name, so `var token by SPUtil("", "")` stores
        // under "token".
        val newKey = if (key.isEmpty()) property.name else key
        val res = when (defValue) {
            is String -> sp.getString(newKey, defValue)
            is Boolean -> sp.getBoolean(newKey, defValue)
            is Int -> sp.getInt(newKey, defValue)
            is Float -> sp.getFloat(newKey, defValue)
            is Long -> sp.getLong(newKey, defValue)
            else -> throw IllegalArgumentException("type error")
        }
        return res as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val newKey = if (key.isEmpty()) property.name else key
        // This apply is Kotlin's scope function on the editor; commit then writes the change
        // synchronously on the calling thread.
        sp.edit().apply {
            when (value) {
                is String -> putString(newKey, value)
                is Boolean -> putBoolean(newKey, value)
                is Int -> putInt(newKey, value)
                is Float -> putFloat(newKey, value)
                is Long -> putLong(newKey, value)
                else -> throw IllegalArgumentException("type error")
            }
        }.commit()
    }
}
