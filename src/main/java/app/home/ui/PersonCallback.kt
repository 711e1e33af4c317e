/*
 * Handles the person screen's confirm-dialog buttons and HTTP results, and the action code fixed
 * at construction picks the branch in each callback. Action 0 covers a user-info refresh. Action 2
 * is a dialog whose buttons either open a web page or copy text and open WeChat. Action 3 starts
 * the "requestDelete" request on a freshly built executor. Confirm for any other action logs out.
 * The user JSON stored under "cur_user_key" and the two trade-number keys in SettingsStore are the
 * shared state read, replaced or cleared here before the fragment redraws.
 */
package app.home.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

import json.GsonHelper
import app.notify.ui.LoadingDialogHelper
import app.settings.SettingsStore
import threading.NamedThreadFactory
import threading.RequestTask
import threading.TaskRunnable
import threading.ThreadPoolConfig

import com.dradarix.nuobei.R
import com.dradarix.nuobei.model.LoginResponse
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.network.HttpCallback
import com.dradarix.nuobei.view.activity.LoginActivity
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import com.dradarix.nuobei.view.fragment.PersonFragment

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The fragment must be attached when any callback runs, because requireActivity and requireContext
 * throw otherwise.
 */
class PersonCallback(val fragment: PersonFragment, val action: Int) :
    HttpCallback, ConfirmDialog.ConfirmDialogListener {

    /**
     * Only action 2 reacts to the cancel button, and every other action ignores it.
     */
    override fun onCancel() {
        when (action) {
            2 -> {
                val clipboard =
                    fragment.activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The free_tip4 text is placed on the clipboard before WeChat opens, so the user
                // can paste it there.
                val clip = ClipData.newPlainText(null, fragment.requireActivity().getText(R.string.free_tip4))
                clipboard.setPrimaryClip(clip)
                jumpIntentWechat()
            }
        }
    }

    override fun onConfirm() {
        when (action) {
            2 -> {
                val context: Context = fragment.requireActivity()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://articles.example/s/guide"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }

            3 -> {
                // The empty-string default means no stored user, and in that case no dialog is
                // shown and no request is sent.
                val json = SettingsStore.getString("cur_user_key", "")
                val userModel =
                    if (json.length > 0) SettingsStore.gson.fromJson(json, UserModel::class.java) else null
                if (userModel != null) {
                    // The loading dialog shown here is dismissed by the non-zero-action branches
                    // of onSuccess and onFailure.
                    LoadingDialogHelper.show(fragment.requireContext(), false)
                    val data = HashMap<String, String?>()
                    data.put("token", userModel.getToken())
                    data.put("access", userModel.getAccess())
                    val config = ThreadPoolConfig()
                    config.name = "requestDelete"
                    config.priority = Thread.MAX_PRIORITY
                    // Queue capacity matters only for type 1, because type 2 uses a
                    // SynchronousQueue and types 3 and 4 ignore it.
                    config.queueCapacity = 1
                    // Build the executor kind selected by the pool configuration
                    val executor: Executor = when (config.type) {
                        // Type 1 uses the configured core size, max size and keep-alive seconds
                        // with a bounded queue, so tasks beyond the max threads plus the queue go
                        // to rejectedHandler.
                        1 -> ThreadPoolExecutor(config.corePoolSize,
                            config.maxPoolSize,
                            config.keepAliveTime,
                            TimeUnit.SECONDS,
                            LinkedBlockingQueue<Runnable>(config.queueCapacity),
                            NamedThreadFactory(config.name, config.priority),
                            config.rejectedHandler)

                        // Type 2 has no core threads and an unbounded maximum, idle threads end
                        // after 60 seconds, and each task is handed directly to a thread.
                        2 -> ThreadPoolExecutor(0,
                            Int.MAX_VALUE,
                            60L,
                            TimeUnit.SECONDS,
                            SynchronousQueue<Runnable>(),
                            NamedThreadFactory(config.name, config.priority))

                        3 -> Executors.newSingleThreadExecutor(NamedThreadFactory(config.name, config.priority))
                        // execute on a scheduled pool runs the task with zero delay.
                        4 -> ScheduledThreadPoolExecutor(config.corePoolSize,
                            NamedThreadFactory(config.name, config.priority))

                        else -> throw IllegalArgumentException("Unsupported type")
                    }
                    // Sends the token and access map as request code 4, and the fragment is handed
                    // to the task instead of this callback.
                    executor.execute(TaskRunnable(0, RequestTask(4, data, fragment)))
                }
            }

            else -> {
                // Confirm for any other action acts as logout: the stored user and both trade
                // numbers are cleared, and then LoginActivity opens.
                SettingsStore.putObject(null, "cur_user_key")
                SettingsStore.putString("out_trade_no", "")
                SettingsStore.putString("trade_no", "")
                val i = Intent(fragment.activity, LoginActivity::class.java)
                fragment.activity?.startActivity(i)
            }
        }
    }

    /**
     * Action 0 stops the refresh animation and shows the error text, while every other action
     * shows a generic retry toast and closes the loading dialog.
     */
    override fun onFailure(error: String) {
        when (action) {
            0 -> {
                Log.e("refreshUserInfo", "onFailure $error")
                fragment.animator?.cancel()
                // Resets the rotation so the icon is upright after the cancelled animation stopped
                // it mid-turn.
                fragment.binding.ivRefresh.rotation = 0f
                // 网络异常
                LoadingDialogHelper.dismiss(fragment.requireActivity())
                Toast.makeText(fragment.requireActivity(), "网络请求失败: $error", Toast.LENGTH_SHORT)
                    .show() //更新失败
            }

            else -> {
                Toast.makeText(fragment.requireContext(),
                    "网络请求失败，请重试",
                    Toast.LENGTH_SHORT).show()
                LoadingDialogHelper.dismiss(fragment.requireContext())
            }
        }

    }

    override fun onSuccess(data: String?) {
        when (action) {
            0 -> {
                // The spin stops before parsing, so it ends whether the response succeeds, fails
                // or throws.
                fragment.animator?.cancel()
                fragment.binding.ivRefresh.rotation = 0f
                try {
                    // A parse error falls into the catch below, which logs the exception and shows
                    // its message in a toast.
                    val res = GsonHelper(0).fromJson(data, LoginResponse::class.java)
                    // Only code 200 counts as success: the returned data replaces the stored user
                    // and both trade numbers are cleared before updateUserInfo is called.
                    if (res != null && res.getCode() == 200) {
                        Toast.makeText(fragment.requireActivity(), "已更新", Toast.LENGTH_SHORT)
                            .show() //更新成功
                        // 更新结果
                        SettingsStore.putString("out_trade_no", "")
                        SettingsStore.putString("trade_no", "")
                        SettingsStore.putObject(res.getData(), "cur_user_key")
                        fragment.updateUserInfo()

                    } else {
                        // 更新失败
                        Toast.makeText(fragment.requireActivity(),
                            "更新失败: ${res.getMessage()}",
                            Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // 解析异常
                    Log.e("refreshUserInfo", "Exception ${e.message}")
                    Toast.makeText(fragment.requireActivity(),
                        "更新异常: ${e.message}",
                        Toast.LENGTH_SHORT).show()
                }
            }

            else -> {
                // The loading dialog is closed before parsing, and the finally block closes it
                // again whatever the outcome.
                LoadingDialogHelper.dismiss(fragment.requireContext())
                try {
                    val res = GsonHelper(0).fromJson(data, LoginResponse::class.java)
                    if (res != null) {
                        if (res.getCode() == 200) {
                            // Code 200 clears the stored user and both trade numbers, as the
                            // logout branch of onConfirm does, and then the fragment refreshes.
                            SettingsStore.putObject(null, "cur_user_key")
                            SettingsStore.putString("out_trade_no", "")
                            SettingsStore.putString("trade_no", "")
                            fragment.updateUserInfo()
                            Toast.makeText(fragment.requireContext(), "已注销", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            // Any other code is shown to the user together with the server's
                            // message.
                            Toast.makeText(fragment.requireContext(),
                                "注销失败，${res.getCode()} ${res.getMessage()}",
                                Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // A null parse result is reported to the user as a network problem.
                        Toast.makeText(fragment.requireContext(),
                            "注销失败，请检查网络后重试",
                            Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.e("requestDelete", "Exception ${e.message}")
                    Toast.makeText(fragment.requireContext(),
                        "注销失败，${e.message}",
                        Toast.LENGTH_SHORT).show()
                } finally {
                    LoadingDialogHelper.dismiss(fragment.requireContext())
                }
            }
        }
    }

    private fun jumpIntentWechat() {
        val context: Context = fragment.requireActivity()
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"))
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }
}
