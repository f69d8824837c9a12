/*
 * Backs a delegated property with an ACache entry, opened lazily from the app context; both
 * accessors use key, or the property name when key is empty.
 */
package com.gartelor.android.util

import com.gartelor.android.App
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * description: ACache缓存扩展，方便其他类用属性委托的方式读写缓存
 */
class ACacheIn<T>(val key: String, val defValue: T) : ReadWriteProperty<Any?, T> {

    // by懒加载，只有第一次使用的时候才会去初始化mACache
    val mACache: ACache by lazy { ACache.get(App.getContext()) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // 如果key为空串，那么就将属性名作为key
        val myKey = if (key.isEmpty()) property.name else key
        // defValue picks the reader; String is tested first because it is also Serializable, and a
        // null defValue throws.
        val value = when (defValue) {
            is String       -> mACache.getAsString(myKey)
            is Serializable -> mACache.getAsObject(myKey)
            else            -> throw IllegalArgumentException("type error")
        }
        // A missing entry comes back null and yields defValue.
        return value as T? ?: defValue
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // 如果key为空串，那么就将属性名作为key
        val myKey = if (key.isEmpty()) property.name else key
        // The type is taken from the value being written, so a null value throws.
        when (value) {
            is String       -> mACache.put(myKey, value)
            is Serializable -> mACache.put(myKey, value)
            else            -> throw IllegalArgumentException("type error")
        }
    }
}
