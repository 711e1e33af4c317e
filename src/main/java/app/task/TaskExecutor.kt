/*
 * Bounds slow lookups such as device ids. Each attempt runs on a pooled thread, and the caller
 * waits only up to the timeout. The first non-null answer is remembered per key.mode together with
 * its start time.
 */
package app.task

import app.battery.LogTracker
import app.device.VivoIdHelper
import session.RequestContext
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Runs a lookup on a helper thread with a time limit and caches a non-null answer. */
object TaskExecutor {
    /**
     * Threads are created when needed and reused when idle.
     */
    private val pool = Executors.newCachedThreadPool()
    /**
     * Maps each mode to the time the lookup started and its answer; guarded by its own monitor.
     */
    private val cache = HashMap<Int, Pair<Long, Any?>>()

    /**
     * Returns the cached answer of [key] while younger than [ttl] (when [useCache]); else runs
     * [task] (a Callable, or a Runnable answering null) up to [attempts] times, each waiting at most
     * [timeout], and returns the first non-null answer, or null.
     */
    @JvmStatic
    fun execute(
        attempts: Int, ttl: Long, ttlUnit: TimeUnit, key: VivoIdHelper, task: Any, useCache: Boolean,
        timeout: Long, timeoutUnit: TimeUnit, ctx: RequestContext?, logFailure: Boolean
    ): Any? {
        // Taken before the lookup runs, so a cached entry ages from the moment the lookup started.
        val now = System.currentTimeMillis()
        // The lock covers only the read, so two callers that miss at the same time may both run
        // the lookup.
        synchronized(cache) {
            val hit = cache[key.mode]
            // Example: with ttl 5 MINUTES (300000 ms), an entry stored at t is returned until t +
            // 299999.
            if (useCache && hit != null && now - hit.first < ttlUnit.toMillis(ttl)) return hit.second
        }
        // A wrapped Runnable always answers null, so it is never cached and every attempt runs.
        val call = task as? Callable<*> ?: Executors.callable(task as Runnable)
        repeat(attempts) {
            val future = pool.submit(call)
            try {
                val value = future.get(timeout, timeoutUnit)
                if (value != null) {
                    // A successful answer is always stored, even when useCache is false.
                    synchronized(cache) { cache[key.mode] = now to value }
                    return value
                }
            } catch (e: Exception) {
                // On a timeout or a failure the task is cancelled with interruption, and the next
                // attempt starts; with attempts 0, null comes back at once.
                future.cancel(true)
                if (logFailure) LogTracker.logException(ctx, "biz", "TaskExecutor", e)
            }
        }
        return null
    }
}
