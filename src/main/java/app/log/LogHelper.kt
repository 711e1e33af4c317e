/*
 * Formats the task runner's fine-level log lines and durations.
 */
package app.log

import app.dispatch.RequestDispatcher
import app.dispatch.RequestQueue

/** Fine-level log lines of the task runner. */
object LogHelper {
    @JvmStatic
    fun log(task: RequestQueue.Task, queue: RequestQueue, message: String) {
        // The message is padded to 22 characters so that the task names line up in columns.
        RequestDispatcher.logger.fine("${queue.name} ${String.format("%-22s", message)}: ${task.name}")
    }

    /** Nanoseconds as whole milliseconds, e.g. "  3 ms". */
    @JvmStatic
    fun formatDuration(ns: Long): String = String.format("%6s", "${(ns + 500_000) / 1_000_000} ms")
}
