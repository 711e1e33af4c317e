/*
 * Provides the queue that collected weak references are sent to.
 */
package app.refs

import java.lang.ref.ReferenceQueue

/**
 * Receives references whose objects were collected (app.task.TaskRunnable kind 3 drains [queue]).
 */
class ReferenceCleaner {
    @JvmField
    val queue = ReferenceQueue<Any>()

    /**
     * Clears the referent of one reference.
     */
    fun cleanup(ref: QueuedReference) = ref.clear()
}
