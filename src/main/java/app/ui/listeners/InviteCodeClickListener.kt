/*
 * Handles the invite-code screen. Type 0 checks the entered code and sends it to the server, and
 * any other type closes the screen. Before anything is sent, the code must differ from the
 * signed-in user's own code and must be exactly six ASCII letters or digits. A valid code is sent
 * together with the stored user's token and access values. The request runs as a RequestTask on an
 * executor built from a ThreadPoolConfig, with a loading dialog shown first.
 */
package app.ui.listeners

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import app.settings.SettingsStore
import app.notify.ui.LoadingDialogHelper
import threading.NamedThreadFactory
import threading.RequestTask
import threading.TaskRunnable
import threading.ThreadPoolConfig
import app.util.isBlank
import com.umeng.analytics.MobclickAgent
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.view.activity.InviteCodeActivity
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class InviteCodeClickListener(val activity: InviteCodeActivity, val type: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                // The code is used exactly as typed, with no trimming, so a leading or trailing
                // space makes the six-character pattern fail.
                val inviteCode = activity.binding.inviteCodeEdit.text.toString()
                val userJson = SettingsStore.getString("cur_user_key", "")
                val user =
                    if (userJson.isNotEmpty()) SettingsStore.gson.fromJson(
                        userJson, UserModel::class.java
                    ) else null
                // With nothing stored under "cur_user_key" no code is sent. The user's own code
                // is rejected before format checks.
                if (TextUtils.equals(inviteCode, user?.inviteCode)) {
                    Toast.makeText(activity, "不能填写自己的邀请码", Toast.LENGTH_SHORT).show()
                } else if (isBlank(inviteCode)
                    || !Pattern.compile("^[a-zA-Z0-9]{6}$").matcher(inviteCode).matches()
                ) {
                    Toast.makeText(activity, "请填写有效的邀请码", Toast.LENGTH_SHORT).show()
                } else {
                    MobclickAgent.onEvent(activity, "Um_Event_Invite_Click")
                    // 检测本地userModel
                    val userJson = SettingsStore.getString("cur_user_key", "")
                    val userModel =
                        if (userJson.isNotEmpty()) SettingsStore.gson.fromJson(
                            userJson, UserModel::class.java
                        ) else null
                    if (userModel != null) {
                        val params: MutableMap<String, String> = HashMap()
                        // The request parameters are the stored user's token and access plus the
                        // entered code under "otherCode".
                        params["token"] = userModel.token
                        params["access"] = userModel.access
                        params["otherCode"] = inviteCode
                        // The loading dialog is shown here and is not dismissed in this method.
                        LoadingDialogHelper.show(activity, false)
                        // A new configuration, and with it a new executor, is built on every valid
                        // click.
                        val config = ThreadPoolConfig()
                        config.name = "reportShare"
                        config.priority = Thread.MAX_PRIORITY
                        config.queueCapacity = 1
                        // 按配置类型创建线程池
                        val executor: Executor = when (config.type) {
                            // Type 1 builds a bounded pool whose queue holds config.queueCapacity
                            // tasks, here one, with the config's own rejection handler.
                            1 -> ThreadPoolExecutor(
                                config.corePoolSize,
                                config.maxPoolSize,
                                config.keepAliveTime,
                                TimeUnit.SECONDS,
                                LinkedBlockingQueue<Runnable>(config.queueCapacity),
                                NamedThreadFactory(config.name, config.priority),
                                config.rejectedHandler
                            )

                            // Type 2 builds a pool with no core threads and no queue. Each task
                            // gets a new thread or an idle one, and idle threads end after 60
                            // seconds.
                            2 -> ThreadPoolExecutor(
                                0,
                                Int.MAX_VALUE,
                                60L,
                                TimeUnit.SECONDS,
                                SynchronousQueue<Runnable>(),
                                NamedThreadFactory(config.name, config.priority)
                            )

                            3 -> Executors.newSingleThreadExecutor(NamedThreadFactory(config.name, config.priority))

                            // Type 4 builds a scheduled pool; this method only calls execute on
                            // it.
                            4 -> ScheduledThreadPoolExecutor(
                                config.corePoolSize,
                                NamedThreadFactory(config.name, config.priority)
                            )

                            else -> throw IllegalArgumentException("Unsupported type")
                        }
                        val reportShareTask = RequestTask(2, params, activity)
                        // The share-report task is wrapped in a TaskRunnable and runs off the main
                        // thread on the executor chosen above.
                        executor.execute(TaskRunnable(0, reportShareTask))
                    }
                }
            }

            else -> {
                activity.finish()
            }
        }

    }
}
