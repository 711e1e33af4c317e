/*
 * A singly linked node that holds one event; next stays null until it is linked.
 */
package app.report

/** One queued event; [next] links the queue of holder.FragmentHolder. */
class PendingPost(@JvmField val event: Any?) {
    @JvmField
    var next: PendingPost? = null
}
