/*
 * Watches for content changes and, whenever a helper has been set, queries the id of the stored
 * type again on each change.
 */
package vivo

import android.database.ContentObserver
import android.os.Handler

/** Reads id [type] again when the vivo provider reports a change. */
class VivoIdObserver(handler: Handler?) : ContentObserver(handler) {
    @JvmField
    var helper: VivoIdHelper? = null
    @JvmField
    var type = 0

    override fun onChange(selfChange: Boolean) {
        if (helper != null) VivoIdHelper.queryId(type)
    }
}
