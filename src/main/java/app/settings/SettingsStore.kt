/*
 * All settings go through one MMKV instance. While mmkv is null, reads return their defaults and
 * writes are dropped.
 */
package app.settings

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

/**
 * The app's key-value settings: reads and writes go to MMKV (App sets [mmkv] at start-up);
 * objects are kept as JSON strings.
 */
object SettingsStore {
    var mmkv: MMKV? = null
    val gson = Gson()

    /**
     * def also comes back when the key is missing.
     */
    fun getString(key: String, def: String): String = mmkv?.decodeString(key, def) ?: def

    /**
     * A missing key gives 0; BaseActivity relies on this, since 0 makes any clock valid.
     */
    fun getLong(key: String): Long = mmkv?.decodeLong(key, 0L) ?: 0L

    /** Stores by the value's type; a list is stored as JSON. */
    fun put(key: String, value: Any?) {
        // Values of any other type, including null, are not stored.
        when (value) {
            is Int -> mmkv?.encode(key, value)
            is Boolean -> mmkv?.encode(key, value)
            is String -> mmkv?.encode(key, value)
            is Long -> mmkv?.encode(key, value)
            is List<*> -> mmkv?.encode(key, gson.toJson(value))
        }
    }

    fun putString(key: String, value: String) {
        mmkv?.encode(key, value)
    }

    fun putLong(key: String, value: Long) {
        mmkv?.encode(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        mmkv?.encode(key, value)
    }

    /** Stores [obj] as JSON under [key]; null stores an empty string (no object). */
    fun putObject(obj: Any?, key: String) {
        // Readers such as FreeVipActivity treat "" as no object.
        putString(key, if (obj == null) "" else gson.toJson(obj))
    }
}
