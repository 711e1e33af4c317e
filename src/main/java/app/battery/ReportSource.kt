/*
 * Builds record keys; for example, name "pay" and raw key "k" give "pay|k".
 */
package app.battery

/** Where a statistic comes from; its record key is "<name>|<raw key>", or "" for an empty key. */
class ReportSource(@JvmField val name: String) {
    fun toRecordKey(rawKey: String): String = if (rawKey.isEmpty()) "" else "$name|$rawKey"
}
