/*
 * Wraps a Runnable; execute runs it on the calling thread.
 */
package app.fragment

/** A deferred job; [execute] runs it. */
class FragmentHolder(@JvmField val task: Runnable) {
    companion object {
        @JvmStatic
        fun execute(holder: FragmentHolder) = holder.task.run()
    }
}
