/*
 * Runs one of several small jobs on whatever thread executes it, chosen by the integer kind and
 * applied to target. Most kinds do one UI or lifecycle action: finishing an activity, enabling a
 * view, resuming a Glide request manager, or running a fragment holder. Kind 1 promotes a monitor
 * service to the foreground after a delay. Kind 3 runs a blocking reference-cleanup loop. Kind 2
 * runs a wrapped task at background priority. Any other kind drains a request dispatcher's task
 * queue, and if a task throws, it resubmits itself so that draining goes on.
 */
package app.task

import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Process
import android.util.Log
import android.view.View
import app.activity.ActivityHolder
import app.alert.ServiceNotifier
import app.dispatch.RequestDispatcher
import app.dispatch.RequestQueue
import app.fragment.FragmentHolder
import app.log.LogHelper
import app.refs.QueuedReference
import app.refs.ReferenceCleaner
import app.settings.SettingsStore
import app.util.AppUtils
import com.alipay.sdk.app.H5PayActivity
import com.alipay.sdk.app.PayResultActivity
import com.bumptech.glide.RequestManager
import com.dradarix.nuobei.view.service.MonitorService
import java.lang.ref.ReferenceQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

/**
 * target must have the type the chosen kind casts to. A mismatched pair fails with
 * ClassCastException when run() is called.
 */
class TaskRunnable(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when(kind) {
            // Any exception from executing the fragment holder is logged and swallowed, so it
            // never leaves run().
            8 -> {
                try {
                    FragmentHolder.execute(target as FragmentHolder)
                } catch (e : Exception) {
                    AppUtils.logException(e)
                }
            }

            7 -> (target as View).isEnabled = true
            6 -> (target as ActivityHolder).appCompatActivity.finish()
            5 -> (target as PayResultActivity).finish()
            4 -> {
                val requestManager = target as RequestManager
                requestManager.onStart()
            }
            3 -> {
                // After this cast, target is a ReferenceCleaner for the rest of the branch.
                target as ReferenceCleaner
                // Blocks on the reference queue and cleans up every collected reference
                try {
                    while (true) {
                        // Each collected reference is handed to cleanup; this thread
                        // leaves the loop only when interrupted.
                        target.cleanup((target.queue as ReferenceQueue<*>).remove() as QueuedReference)
                    }
                } catch (e: InterruptedException) {
                    // Restores the interrupt status after the blocking remove() was
                    // interrupted, and ends the thread.
                    Thread.currentThread().interrupt()
                }
            }

            2 -> {
                // Drops this thread to Android's background priority before running the
                // wrapped task.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                target as Runnable
                target.run()
            }

            1 -> {
                // The two-second sleep blocks this thread and sits outside the try, so an
                // interrupt here escapes run() as InterruptedException.
                Thread.sleep(2000)
                try {
                    val monitorService = target as MonitorService
                    val foreground = "为防止错过违停短信，请前往开启提醒"
                    // If the store is null or the flag is missing, the flag counts as false, and
                    // the prompt to turn on alerts is shown instead of the running message.
                    val enabled: Boolean = SettingsStore.mmkv?.decodeBool("total_switch_key", false) ?: false
                    val msg = if (enabled) "服务正在运行中" else foreground

                    // Android 14 and later get the overload that also takes a foreground service
                    // type, remote messaging.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // Both branches use notification id 101, so either path posts the same
                        // foreground notification.
                        monitorService.startForeground(
                            101,
                            ServiceNotifier.createNotification(monitorService, msg),
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING
                            )
                    } else {
                        monitorService.startForeground(
                            101,
                            ServiceNotifier.createNotification(monitorService, msg)
                            )
                    }
                } catch (e : Exception) {
                    // Any failure in building the notification or in startForeground is only
                    // logged at debug level, and the service is left as it was.
                    Log.d("MonitorService", "start ${e.message}")
                }
            }

            0 -> (target as H5PayActivity).finish()

            else -> {
                // This loops until nextTask() returns null, which ends run(). Each task is fetched
                // while holding the dispatcher's monitor.
                target as RequestDispatcher
                while (true) {
                    val task = synchronized(target) {
                        target.nextTask()
                    } ?: return
                    // A task with no queue throws NullPointerException here, before any logging.
                    val queue: RequestQueue = task.queue!!
                    // Whether logging is enabled is checked once per task. startTime stays -1 when
                    // logging is off, and no duration is then computed.
                    val isLoggable: Boolean = RequestDispatcher.logger.isLoggable(Level.FINE)
                    var startTime = -1L
                    if (isLoggable) {
                        startTime = System.nanoTime()
                        LogHelper.log(task, queue, "starting")
                    }
                    try {
                        RequestDispatcher.runTask(target, task)
                    } catch (e: Throwable) {
                        try {
                            // Hand the loop to a fresh thread before the failure propagates
                            (target.backend.target as ThreadPoolExecutor).execute(this)
                            throw e
                        } finally {
                            if (isLoggable) {
                                LogHelper.log(task, queue, "failed a run in " + LogHelper.formatDuration(System.nanoTime() - startTime))
                            }
                        }
                    }
                    // Each success is logged and the loop goes on to the next task.
                    if (isLoggable) {
                        LogHelper.log(task, queue, "finished run in " + LogHelper.formatDuration(System.nanoTime() - startTime))
                    }
                }
            }
        }
    }
}
