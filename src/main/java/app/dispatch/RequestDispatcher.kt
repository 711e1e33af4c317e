/*
 * Holds the tasks waiting to run and whether a worker is draining them. RequestQueue.schedule adds
 * tasks and starts a worker only when none runs. The worker calls nextTask until it returns null,
 * which clears running under the same lock. A task added after that point therefore starts a new
 * worker, and no task is left waiting with nobody to run it.
 */
package app.dispatch

import app.report.ConsentCallback
import java.util.logging.Logger

/**
 * Runs scheduled tasks on the executor held by [backend] (its target); app.task.TaskRunnable's
 * default kind is the worker loop that takes them one by one.
 */
class RequestDispatcher(@JvmField val backend: ConsentCallback) {
    /**
     * Tasks leave in FIFO order; the deque itself has no lock, so every access goes through this
     * object's monitor.
     */
    private val ready = ArrayDeque<RequestQueue.Task>()

    /** Whether a worker is draining the tasks; callers hold this object's lock. */
    internal var running = false

    /** The next task to run, or null (and idle) when none is left; callers hold this object's lock. */
    fun nextTask(): RequestQueue.Task? = ready.removeFirstOrNull().also { if (it == null) running = false }

    internal fun add(task: RequestQueue.Task) = ready.addLast(task)

    companion object {
        @JvmField
        val logger: Logger = Logger.getLogger(RequestDispatcher::class.java.name)

        @JvmStatic
        fun runTask(dispatcher: RequestDispatcher, task: RequestQueue.Task) = task.block.run()
    }
}
