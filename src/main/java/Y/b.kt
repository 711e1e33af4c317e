package Y

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/** A weak reference registered with app.refs.ReferenceCleaner's queue. */
class b(referent: Any, queue: ReferenceQueue<Any>) : WeakReference<Any>(referent, queue)
