/*
 * Turns taps on the person screen's entries into actions, selected by the integer code given when
 * each listener is created. Most codes open another screen or a confirm dialog whose
 * PersonCallback gets its own code. Several codes first check for a stored, logged-in user. Code 4
 * refreshes account data: it uses the fragment's animator and lastTimestamp as shared state to
 * block overlapping or too-frequent refreshes, then sends a RequestTask on a newly built executor.
 */
package app.home.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast
import threading.RequestTask
import app.settings.SettingsStore
import threading.NamedThreadFactory
import threading.TaskRunnable
import threading.ThreadPoolConfig
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import com.dradarix.nuobei.R
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.utils.DeviceUtils
import com.dradarix.nuobei.view.activity.AboutActivity
import com.dradarix.nuobei.view.activity.FreeVipActivity
import com.dradarix.nuobei.view.activity.InviteCodeActivity
import com.dradarix.nuobei.view.activity.LoginActivity
import com.dradarix.nuobei.view.activity.NotifySettingActivity
import com.dradarix.nuobei.view.activity.ShareActivity
import com.dradarix.nuobei.view.activity.SmsManagerActivity
import com.dradarix.nuobei.view.activity.VipActivity
import com.dradarix.nuobei.view.activity.WebViewActivity
import com.dradarix.nuobei.view.fragment.PersonFragment
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The fragment is held for its activity and context, and as the owner of the refresh animator, the
 * throttle timestamp and the refresh icon binding that code 4 reads and writes.
 */
class PersonClickListener(val fragment: PersonFragment, val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {

        // Codes are checked in order from 0 to 12, and any other value, negative ones included,
        // reaches the final else branch.
        if (action == 0) {
            val intent = Intent(fragment.activity, WebViewActivity::class.java)
            intent.putExtra("title", "挪呗用户协议")
            intent.putExtra("url", "https://static.example/user_agreement.html")
            // fragment.activity?. silently skips the launch when the fragment is detached, while
            // the requireActivity and requireContext calls used below throw IllegalStateException
            // in that state.
            fragment.activity?.startActivity(intent)
        } else if (action == 1) {
            val intent = Intent(fragment.activity, AboutActivity::class.java)
            fragment.activity?.startActivity(intent)
        } else if (action == 2) {
            // An empty stored string yields null without calling Gson. Only nullness is checked,
            // so for a logged-in user actions 2 and 3 do nothing at all.
            val json = SettingsStore.getString("cur_user_key", "")
            val user: UserModel? = if (json.length > 0) SettingsStore.gson.fromJson(json,
                    UserModel::class.java) else null
            if (user == null) {
                val loginIntent = Intent(fragment.activity, LoginActivity::class.java)
                fragment.activity?.startActivity(loginIntent)
            }
        } else if (action == 3) {
            val json = SettingsStore.getString("cur_user_key", "")
            val user: UserModel? = if (json.length > 0) SettingsStore.gson.fromJson(json,
                    UserModel::class.java) else null
            if (user == null) {
                val loginIntent = Intent(fragment.activity, LoginActivity::class.java)
                fragment.activity?.startActivity(loginIntent)
            }
        } else if (action == 4) {
            val json = SettingsStore.getString("cur_user_key", "")
            val user: UserModel? = if (json.length > 0) SettingsStore.gson.fromJson(json,
                    UserModel::class.java) else null
            // A logged-out user gets only a toast here; no login screen opens and no request or
            // animation starts.
            if (user == null) {
                Toast.makeText(fragment.requireActivity(), "请先登录", Toast.LENGTH_SHORT).show()
                return
            }
            val outTradeNo = SettingsStore.getString("out_trade_no", "")
            val tradeNo = SettingsStore.getString("trade_no", "")
            val runningAnimator = fragment.animator
            // A running animator means an earlier refresh has not finished, so the tap is refused
            // and the throttle timestamp stays unchanged.
            if (runningAnimator != null && runningAnimator.isRunning) {
                Toast.makeText(fragment.requireActivity(), "正在同步信息，请稍后", Toast.LENGTH_SHORT).show()
                return
            }
            val currentTimestamp = System.currentTimeMillis()
            // This enforces a 60000 ms window: with lastTimestamp at 1000000 and a tap at 1045000,
            // the difference of 45000 is refused; a tap at 1061000 (difference 61000) goes
            // through.
            if (currentTimestamp - fragment.lastTimestamp < 60 * 1000) {
                Toast.makeText(fragment.requireActivity(), "您的操作太频繁了~", Toast.LENGTH_SHORT).show()
                return
            }

            // The timestamp is stored before the request is sent, so a refresh that later fails
            // still blocks another refresh for a minute.
            fragment.lastTimestamp = System.currentTimeMillis()

            var url = "https://app.example/queryOrder"
            // The order-query endpoint is used only when both trade numbers are non-empty; if
            // either is missing, the general info endpoint is called instead.
            if (TextUtils.isEmpty(outTradeNo) || TextUtils.isEmpty(tradeNo)) {
                url = "https://app.example/getInfo"
            }
            // Both trade numbers go into the body even when empty, so the request shape is the
            // same for either endpoint.
            val bodyMap = HashMap<String, String?>()
            bodyMap.put("out_trade_no", outTradeNo)
            bodyMap.put("trade_no", tradeNo)
            bodyMap.put("token", user.token)
            bodyMap.put("access", user.access)

            // The animator is built once and reused on later taps: a linear 0 to 360 degree
            // rotation of the refresh icon every 1000 ms, repeating until something ends or
            // cancels it.
            if (fragment.animator == null) {
                fragment.animator = ObjectAnimator.ofFloat(fragment.binding.ivRefresh, "rotation", 0.0f, 360.0f)
                fragment.animator?.setDuration(1000)
                fragment.animator?.repeatCount = ValueAnimator.INFINITE
                fragment.animator?.interpolator = LinearInterpolator()
            }
            fragment.animator?.start()

            val poolConfig = ThreadPoolConfig()
            poolConfig.name = "refreshUserInfo"
            poolConfig.priority = Thread.MAX_PRIORITY
            poolConfig.queueCapacity = 1
            // Builds the executor matching the configured pool type
            val pool: Executor = when (poolConfig.type) {
                // This branch takes sizes, keep-alive time and rejection handling from the config,
                // with a bounded queue of capacity 1.
                1 -> ThreadPoolExecutor(poolConfig.corePoolSize, poolConfig.maxPoolSize,
                        poolConfig.keepAliveTime, TimeUnit.SECONDS,
                        LinkedBlockingQueue<Runnable>(poolConfig.queueCapacity),
                        NamedThreadFactory(poolConfig.name, poolConfig.priority),
                        poolConfig.rejectedHandler)
                // This branch keeps no idle core threads and hands each task straight to a thread
                // through the SynchronousQueue, creating threads as needed and keeping idle ones
                // for 60 seconds.
                2 -> ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS,
                        SynchronousQueue<Runnable>(),
                        NamedThreadFactory(poolConfig.name, poolConfig.priority))
                3 -> Executors.newSingleThreadExecutor(
                        NamedThreadFactory(poolConfig.name, poolConfig.priority))
                // A scheduled executor also accepts plain execute calls, which run the task with
                // no delay.
                4 -> ScheduledThreadPoolExecutor(poolConfig.corePoolSize,
                        NamedThreadFactory(poolConfig.name, poolConfig.priority))
                else -> throw IllegalArgumentException("Unsupported type")
            }

            // The request gets the chosen URL, the body, the fragment and the code 3, and
            // TaskRunnable wraps it with the code 0 before it is handed to the pool.
            val baseTask = RequestTask(url, bodyMap, fragment, 3)
            pool.execute(TaskRunnable(0, baseTask))
        } else if (action == 5) {
            // Each dialog passes a different PersonCallback code (4 here, 3 for the second dialog,
            // 2 for the third), which is how the callback knows which dialog was confirmed.
            val dialog = ConfirmDialog(fragment.requireActivity(),
                    PersonCallback(fragment, 4))
            dialog.show()
            dialog.setTitleText("退出登录")
            dialog.setCancelText("再想想")
            dialog.setConfirmText("确定退出")
            dialog.setContentText("退出登录后，违停预警将不会触发，确认退出吗？")
        } else if (action == 6) {
            val dialog = ConfirmDialog(fragment.requireActivity(),
                    PersonCallback(fragment, 3))
            dialog.show()
            dialog.setTitleText("注销账号")
            dialog.setCancelText("再想想")
            dialog.setConfirmText("确定注销")
            dialog.setContentText("注销后，您的数据会被保留一周，可以联系客服恢复。期间您的账号将被冻结且无法正常使用违停预警，确认注销吗？")
        } else if (action == 7) {
            val intent = Intent(fragment.activity, ShareActivity::class.java)
            fragment.activity?.startActivity(intent)
        } else if (action == 8) {
            val json = SettingsStore.getString("cur_user_key", "")
            val user: UserModel? = if (json.length > 0) SettingsStore.gson.fromJson(json,
                    UserModel::class.java) else null
            if (user == null) {
                // Unlike actions 2 and 3, this branch both opens the login screen and shows a
                // toast, then returns so the invite screen is not opened.
                val loginIntent = Intent(fragment.activity, LoginActivity::class.java)
                fragment.activity?.startActivity(loginIntent)
                Toast.makeText(fragment.requireActivity(), "请先登录", Toast.LENGTH_SHORT).show()
                return
            }
            val intent = Intent(fragment.activity, InviteCodeActivity::class.java)
            fragment.activity?.startActivity(intent)
        } else if (action == 9) {
            val intent = Intent(fragment.activity, SmsManagerActivity::class.java)
            fragment.activity?.startActivity(intent)
        } else if (action == 10) {
            val intent = Intent(fragment.activity, NotifySettingActivity::class.java)
            fragment.activity?.startActivity(intent)
        } else if (action == 11) {
            val json = SettingsStore.getString("cur_user_key", "")
            val user: UserModel? = if (json.length > 0) SettingsStore.gson.fromJson(json,
                    UserModel::class.java) else null
            if (user == null) {
                val loginIntent = Intent(fragment.activity, LoginActivity::class.java)
                fragment.activity?.startActivity(loginIntent)
                Toast.makeText(fragment.requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                return
            }
            // On a pure HarmonyOS device the free VIP screen opens, and the return stops the
            // regular VIP screen from also opening.
            if (DeviceUtils.isHarmonyOSPure) {
                val intent = Intent(fragment.activity, FreeVipActivity::class.java)
                fragment.activity?.startActivity(intent)
                return
            }
            val intent = Intent(fragment.activity, VipActivity::class.java)
            fragment.activity?.startActivity(intent)
        } else if (action == 12) {
            val dialog = ConfirmDialog(fragment.requireActivity(),
                    PersonCallback(fragment, 2))
            dialog.show()
            dialog.setTitleText("联系客服")
            dialog.setCancelText("复制公众号")
            dialog.setConfirmText("跳转公众号")
            dialog.setContentText(fragment.resources.getString(R.string.contact_mp_manager))
        } else {
            // This fallback branch opens the privacy policy in the same web view screen that code
            // 0 uses for the user agreement, with only the title and URL extras changed.
            val intent = Intent(fragment.activity, WebViewActivity::class.java)
            intent.putExtra("title", "挪呗隐私政策")
            intent.putExtra("url", "https://static.example/privacy_policy.html")
            fragment.activity?.startActivity(intent)
        }
    }
}
