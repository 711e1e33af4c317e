/*
 * A named front door to a RequestDispatcher. schedule adds a task tagged with this queue and, when
 * no worker is running, starts one on the backend's executor.
 */
package app.dispatch

import app.task.TaskRunnable
import java.util.concurrent.Executor

/** A named queue of tasks run by [dispatcher]. */
class RequestQueue(@JvmField val dispatcher: RequestDispatcher, @JvmField val name: String) {
    class Task(@JvmField val name: String, @JvmField val block: Runnable) {
        @JvmField
        var queue: RequestQueue? = null
    }

    /** Queues [block] and starts a worker on the dispatcher's executor when none is running. */
    fun schedule(name: String, block: Runnable) {
        // The add and the test-and-set of running happen under one lock, so start is true for
        // exactly one caller while the worker is idle.
        val start = synchronized(dispatcher) {
            dispatcher.add(Task(name, block).also { it.queue = this })
            !dispatcher.running.also { dispatcher.running = true }
        }
        // The executor is called outside the lock; target must be an Executor at this point or the
        // cast throws.
        if (start) (dispatcher.backend.target as Executor).execute(TaskRunnable(9, dispatcher))
    }
}
