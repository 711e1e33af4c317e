/*
 * Writes cashier events to logcat under the tag LogTracker, joining the parts with commas.
 */
package app.battery

import android.util.Log
import session.RequestContext

/** Cashier event log: each entry is "type,key,value". */
object LogTracker {
    @JvmStatic
    fun logEvent(ctx: RequestContext?, type: String, key: String, value: String?) {
        // Info level; a null value prints as "null".
        Log.i("LogTracker", "$type,$key,$value")
    }

    @JvmStatic
    fun logError(ctx: RequestContext?, type: String, key: String, value: String?) {
        // Same line format at error level.
        Log.e("LogTracker", "$type,$key,$value")
    }

    @JvmStatic
    fun logException(ctx: RequestContext?, type: String, key: String, e: Throwable) {
        // The value is replaced by the throwable, which logcat prints with its stack trace.
        Log.e("LogTracker", "$type,$key", e)
    }
}
