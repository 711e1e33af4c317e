/*
 * Unwraps each PendingPost and passes its event to the action.
 */
package app.report

import java.util.logging.Logger

/** Hands each delivered post's event to [action]. */
class Consumer(private val action: (Any?) -> Unit) {
    @JvmField
    val logger: Logger = Logger.getLogger("Consumer")

    fun deliver(post: PendingPost) = action(post.event)
}
