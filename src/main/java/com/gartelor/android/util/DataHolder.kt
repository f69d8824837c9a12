package com.gartelor.android.util

/**
 * Hands data too large for an Intent between screens: the sender stores it under a key and passes
 * the key; the receiver reads it back. Entries stay until replaced.
 */
class DataHolder private constructor() {
    private val data = HashMap<String, Any?>()

    fun setData(key: String, value: Any?) {
        data[key] = value
    }

    fun getData(key: String?): Any? = data[key]

    companion object {
        private val instance = DataHolder()

        @JvmStatic
        fun getInstance(): DataHolder = instance
    }
}
