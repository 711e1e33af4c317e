package app.refs

import Y.b
import java.lang.ref.ReferenceQueue

/** Receives references whose objects were collected (R.TaskRunnable kind 3 drains [queue]). */
class ReferenceCleaner {
    @JvmField
    val queue = ReferenceQueue<Any>()

    fun cleanup(ref: b) = ref.clear()
}
