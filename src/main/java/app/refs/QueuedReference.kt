package app.refs

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/** A weak reference registered with [ReferenceCleaner]'s queue. */
class QueuedReference(referent: Any, queue: ReferenceQueue<Any>) : WeakReference<Any>(referent, queue)
