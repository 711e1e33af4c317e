/*
 * Keeps statistic records in a LinkedHashMap and converts them to and from one JSON object string.
 */
package app.record

import org.json.JSONObject

/**
 * The cashier's statistic records (key to biz name, in insertion order), stored as one JSON object
 * string. StorageMap(1) is an empty map; the number is not used.
 */
class StorageMap(mode: Int) {
    @JvmField
    val map = LinkedHashMap<String, String>()

    /**
     * A null string is read as "{}" and gives an empty map; malformed JSON throws JSONException.
     */
    constructor(json: String?) : this(0) {
        val obj = JSONObject(json ?: "{}")
        for (key in obj.keys()) map[key] = obj.getString(key)
    }

    /**
     * Values are written as JSON strings.
     */
    fun serialize(): String = JSONObject(map as Map<*, *>).toString()
}
