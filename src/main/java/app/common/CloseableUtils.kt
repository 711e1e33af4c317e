/*
 * Sends an ignored throwable to logcat at warning level.
 */
package app.common

import android.util.Log

/** Logs a caught throwable that the caller otherwise ignores. */
object CloseableUtils {
    @JvmStatic
    fun report(e: Throwable) {
        Log.w("CloseableUtils", e)
    }
}
