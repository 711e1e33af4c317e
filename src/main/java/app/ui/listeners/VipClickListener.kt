/*
 * Handles clicks on VipActivity: mode 0 opens FreeVipActivity, mode 1 starts buying the selected
 * price plan, and any other mode closes the screen. The purchase path checks, in order, that a
 * plan is selected, that a payment app is installed and that a user is logged in. It stops at the
 * first failed check with a toast. Only after all three checks pass does it show the loading
 * dialog and run a VipRequestCallback on a thread pool built from ThreadPoolConfig.
 */
package app.ui.listeners

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast

import threading.NamedThreadFactory
import threading.ThreadPoolConfig
import threading.TaskRunnable
import app.notify.ui.LoadingDialogHelper
import app.settings.SettingsStore
import com.dradarix.nuobei.model.PriceContent
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.view.activity.FreeVipActivity
import com.dradarix.nuobei.view.activity.VipActivity
import com.dradarix.nuobei.view.adapter.PriceListAdapter

import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class VipClickListener(
    val activity: VipActivity,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val intent = Intent(activity, FreeVipActivity::class.java)
                activity.startActivity(intent)
            }
            1 -> {
                val adapter: PriceListAdapter = activity.adapter
                val items = adapter.items
                // The plan is read at the adapter's selectedPosition; for example, three items and
                // selectedPosition 1 give the second plan. A null or empty list gives no plan and
                // leads to the select-a-plan toast.
                val current: PriceContent? =
                    if (items != null && !items.isEmpty()) items[adapter.selectedPosition] else null
                if (current != null) {
                    val money = current.realMoney.toString()
                    val type = current.type
                    val subject = current.name

                    // Either of two package names counts as installed. Only when both lookups
                    // throw NameNotFoundException does the click stop with an install prompt.
                    try {
                        activity.packageManager.getPackageInfo("com.eg.android.AlipayGphone", PackageManager.GET_ACTIVITIES)
                    } catch (e: PackageManager.NameNotFoundException) {
                        try {
                            activity.packageManager.getPackageInfo("com.alipay.android.app", PackageManager.GET_ACTIVITIES)
                        } catch (e: PackageManager.NameNotFoundException) {
                            Toast.makeText(activity, "请先安装支付宝", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }

                    val model: UserModel?
                    val str = SettingsStore.getString("cur_user_key", "")
                    // Uses the same stored-user check as FreeVipClickListener: an empty stored
                    // string means no one is logged in.
                    model = if (str.isNotEmpty()) SettingsStore.gson.fromJson(str, UserModel::class.java) else null

                    if (model == null) {
                        Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show()
                        return
                    }

                    LoadingDialogHelper.show(activity, false)
                    // The order request carries the plan's type, price as total_amount and name as
                    // subject, plus the user's token and access.
                    val map: MutableMap<String, String> = HashMap()
                    map["type"] = type.toString()
                    map["total_amount"] = money
                    map["subject"] = subject
                    map["token"] = model.token
                    map["access"] = model.access

                    // Sets only the name, priority and queue capacity. Type, pool sizes,
                    // keep-alive time and rejection handler keep whatever values ThreadPoolConfig
                    // starts with.
                    val builder = ThreadPoolConfig()
                    builder.name = "createAlipayOrder"
                    builder.priority = Thread.MAX_PRIORITY
                    builder.queueCapacity = 1
                    // 根据构建器类型创建线程池
                    val executor: Executor = when (builder.type) {
                        // Type 1 is a bounded pool whose queue holds queueCapacity tasks, here 1.
                        // Once maxPoolSize threads are busy and the queue is full, further tasks
                        // go to rejectedHandler.
                        1 -> ThreadPoolExecutor(
                            builder.corePoolSize,
                            builder.maxPoolSize,
                            builder.keepAliveTime,
                            TimeUnit.SECONDS,
                            LinkedBlockingQueue<Runnable>(builder.queueCapacity),
                            NamedThreadFactory(builder.name, builder.priority),
                            builder.rejectedHandler
                        )
                        // Type 2 keeps no core threads and hands each task straight to a thread
                        // through a SynchronousQueue, creating a thread when none is idle. Idle
                        // threads end after 60 seconds.
                        2 -> ThreadPoolExecutor(
                            0,
                            Int.MAX_VALUE,
                            60L,
                            TimeUnit.SECONDS,
                            SynchronousQueue<Runnable>(),
                            NamedThreadFactory(builder.name, builder.priority)
                        )
                        // Type 3 runs tasks one at a time on a single named thread.
                        3 -> Executors.newSingleThreadExecutor(
                            NamedThreadFactory(builder.name, builder.priority)
                        )
                        // Type 4 is a scheduled pool with corePoolSize threads. Any other type
                        // throws IllegalArgumentException out of onClick.
                        4 -> ScheduledThreadPoolExecutor(
                            builder.corePoolSize,
                            NamedThreadFactory(builder.name, builder.priority)
                        )
                        else -> throw IllegalArgumentException("Unsupported type")
                    }

                    val task = VipRequestCallback(map, activity, 0)
                    // A new executor is built on every click, and the request callback runs
                    // wrapped in a TaskRunnable built with 0.
                    executor.execute(TaskRunnable(0, task))

                }else {
                    Toast.makeText(activity, "请选择套餐", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                activity.finish()
            }
        }
    }
}
