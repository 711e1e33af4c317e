/*
 * Listens for a broadcast that carries a login code for LoginActivity. A non-empty "code" extra
 * shows the loading dialog, then runs a RequestTask with the code under "token" on an executor
 * built from a ThreadPoolConfig. A missing or empty code does nothing.
 */
package app.ui.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.notify.ui.LoadingDialogHelper
import com.dradarix.nuobei.view.activity.LoginActivity
import threading.NamedThreadFactory
import threading.RequestTask
import threading.TaskRunnable
import threading.ThreadPoolConfig
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class WxLoginReceiver(val activity: LoginActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val code = intent?.getStringExtra("code")
        
        if (code != null && code.isNotEmpty()) {
            LoadingDialogHelper.show(
                activity,
                false
            )
            val params = HashMap<String, String>()
            params["token"] = code
            // A fresh config and executor are made for each broadcast, named requestWxLogin with
            // maximum thread priority. queueCapacity 1 affects only type 1.
            val config = ThreadPoolConfig()
            config.name = "requestWxLogin"
            config.priority = Thread.MAX_PRIORITY
            config.queueCapacity = 1
            // Build the kind of executor the config asks for
            val executor: Executor = when (config.type) {
                // Type 1 uses the config's pool sizes with a queue of queueCapacity tasks (1 here);
                // any task beyond that goes to rejectedHandler.
                1 -> ThreadPoolExecutor(
                    config.corePoolSize,
                    config.maxPoolSize,
                    config.keepAliveTime,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue<Runnable>(config.queueCapacity),
                    NamedThreadFactory(config.name, config.priority),
                    config.rejectedHandler
                )
                // Type 2 keeps no core threads and no queue. Each task reuses an idle thread or
                // gets a new one, and idle threads end after 60 seconds.
                2 -> ThreadPoolExecutor(
                    0,
                    Int.MAX_VALUE,
                    60L,
                    TimeUnit.SECONDS,
                    SynchronousQueue<Runnable>(),
                    NamedThreadFactory(config.name, config.priority)
                )
                // Type 3 runs tasks one at a time on a single named thread. Type 4 is a scheduled
                // pool of corePoolSize threads, used here for one immediate task.
                3 -> Executors.newSingleThreadExecutor(NamedThreadFactory(config.name, config.priority))
                4 -> ScheduledThreadPoolExecutor(
                    config.corePoolSize,
                    NamedThreadFactory(config.name, config.priority)
                )
                else -> throw IllegalArgumentException("Unsupported type")
            }
            // The RequestTask is wrapped in TaskRunnable kind 0 and submitted once. An unknown
            // config.type has already thrown IllegalArgumentException inside onReceive before this
            // point.
            executor.execute(TaskRunnable(0, RequestTask(params, activity, 0)))
        }
    }
}
