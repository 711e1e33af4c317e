package session

import android.content.Context

/** State of one cashier request. */
class RequestContext(@JvmField val context: Context?) {
    @JvmField
    var linkToken = ""
    @JvmField
    var pi = "_"
    @JvmField
    var activityCreated = false
    @JvmField
    var aborted = false
}
