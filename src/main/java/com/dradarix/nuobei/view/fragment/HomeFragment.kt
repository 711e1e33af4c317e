/*
 * Drives the home screen: it shows the signed-in user's membership state, the reminder mode and
 * the permission status, and keeps the master reminder switch in step with those checks. It reads
 * the stored user JSON and the "total_switch_key", "notify_way_key" and "self_start_key" flags
 * from SettingsStore. On each resume it makes sure MonitorService is running, re-checks
 * permissions and the user, and refreshes the views. It also reposts a HomeDelayedTask on the main
 * handler. It listens on the default EventBus between onCreate and onDestroy so that any AppEvent
 * redraws the user card.
 */
package com.dradarix.nuobei.view.fragment

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import app.alert.ServiceNotifier
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import event.AppEvent
import app.home.ui.HomeClickListener
import app.home.ui.HomeDelayedTask
import app.home.ui.ReminderClickListener
import app.imageload.ImageLoader
import app.settings.SettingsStore
import app.ui.listeners.MultiModeHelper

import com.dradarix.nuobei.R
import com.dradarix.nuobei.databinding.FragmentMainBinding
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.utils.DeviceUtils
import com.dradarix.nuobei.view.activity.FreeVipActivity
import com.dradarix.nuobei.view.activity.LoginActivity
import com.dradarix.nuobei.view.activity.MustPermissionActivity
import com.dradarix.nuobei.view.activity.VipActivity
import com.dradarix.nuobei.view.service.MonitorService
import com.dradarix.nuobei.view.service.NuoBeiNotifyListenerService

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : Fragment() {
    /**
     * Holds the one HomeDelayedTask currently posted on the handler, or null after onPause or
     * onDestroy. Every path removes the old callback before posting a new one, so only one stays
     * queued.
     */
    var statusRefresher: HomeDelayedTask? = null
    lateinit var binding: FragmentMainBinding
    /**
     * Set by openPermissionPage before leaving for the permission screen, and checked and cleared
     * in the next onResume.
     */
    var permissionRequested = false
    /**
     * Bound to the main looper, so the posted task runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Runs on the main thread for every AppEvent posted to the default bus, whatever its contents,
     * because it touches the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun RefreshUserEvent(event: AppEvent) {
        updateUserInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events still arrive while the fragment
        // is paused. They arrive only while the fragment exists, not just while its view exists.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMainBinding.inflate(layoutInflater)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(binding.root, MultiModeHelper(1))
        }
        // Every clickable view gets the same listener class, and only the integer argument differs
        // between them.
        binding.ivPic.setOnClickListener(HomeClickListener(this, 2))
        binding.tvName.setOnClickListener(HomeClickListener(this, 3))
        binding.ivPayNotify.setOnClickListener(HomeClickListener(this, 4))
        binding.ivSystemNotify.setOnClickListener(HomeClickListener(this, 5))
        binding.ivSound.setOnClickListener(HomeClickListener(this, 6))
        binding.ivTotalSwitch.setOnClickListener(HomeClickListener(this, 7))
        binding.ivCollect.setOnClickListener(HomeClickListener(this, 8))
        binding.ivCollectRecords.setOnClickListener(HomeClickListener(this, 9))
        binding.layoutDisclaimer.setOnClickListener(HomeClickListener(this, 0))
        binding.layoutNotify.setOnClickListener(HomeClickListener(this, 1))
        if (statusRefresher != null) {
            handler.removeCallbacks(statusRefresher!!)
        }
        // The task is posted with no delay, so it runs as soon as the main queue reaches it.
        statusRefresher = HomeDelayedTask(this, 1).also { handler.post(it) }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        if (statusRefresher != null) {
            handler.removeCallbacks(statusRefresher!!)
            binding.ivStatus.clearAnimation()
        }
        statusRefresher = null
        // This pairs with the register call in onCreate. Leaving it out would keep this fragment
        // reachable from the bus after destruction.
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        if (statusRefresher != null) {
            // Pausing cancels the pending task and stops any animation on the status icon.
            // onResume posts a fresh task.
            handler.removeCallbacks(statusRefresher!!)
            binding.ivStatus.clearAnimation()
        }
        statusRefresher = null
    }

    override fun onResume() {
        super.onResume()
        // The status bar colour is only set below API 35. From 35 on, onCreateView installs a
        // window insets listener instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) activity?.window?.statusBarColor = requireActivity().getColor(R.color.status_bar)
        ensureMonitorService()
        updateNotifyMode()
        // The icon reflects the silent full check: notifications, SMS, the self-start flag and
        // notification-listener access.
        if (hasRequiredPermissions(false)) {
            binding.ivAccessibility.setImageResource(R.drawable.ic_accessibility1)
        } else {
            binding.ivAccessibility.setImageResource(R.drawable.ic_accessibility2)
        }
        updateUserInfo()
        // This branch only runs when returning from the permission screen. If the master switch is
        // still off but everything is now granted and the user is valid, it offers to turn
        // reminders on.
        if (permissionRequested) {
            permissionRequested = false
            val totalChecked = SettingsStore.mmkv?.getBoolean("total_switch_key", false) ?: false
            if (!totalChecked) {
                if (hasRequiredPermissions(false) && checkUserValid(false)) {
                    showReminderDialog("必要权限都已授予，去开启提醒吧~")
                }
            }
        }
        if (statusRefresher != null) {
            handler.removeCallbacks(statusRefresher!!)
        }
        statusRefresher = HomeDelayedTask(this, 1).also { handler.post(it) }
    }

    /**
     * Returns true only when a stored user exists and the membership has not passed vipEnd. With
     * hint set, it shows a toast and opens login or the membership screen for the failing case.
     */
    fun checkUserValid(hint: Boolean): Boolean {
        val userStr = SettingsStore.getString("cur_user_key", "")
        // An empty stored string means no user is signed in, and the result is null.
        val userModel = if (userStr.isNotEmpty()) SettingsStore.gson.fromJson(userStr, UserModel::class.java) else null
        if(userModel == null) {
            if (hint) {
                Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                activity?.startActivity(Intent(activity, LoginActivity::class.java))
            }
            return false
        }

        // The comparison is strict, so a vipEnd exactly equal to now still counts as valid here.
        val isVipExpired = System.currentTimeMillis() > userModel.vipEnd
        if(isVipExpired) {
            if (hint) {
                Toast.makeText(requireContext(), "你的会员已到期，请及时充值", Toast.LENGTH_SHORT).show()
                // On HarmonyOS Pure devices, expired users are sent to FreeVipActivity instead of
                // VipActivity.
                if(DeviceUtils.isHarmonyOSPure) {
                    activity?.startActivity(Intent(activity, FreeVipActivity::class.java))
                } else {
                    activity?.startActivity(Intent(activity, VipActivity::class.java))
                }
            }
            return false
        }
        return true
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one hint toast is
     * shown. The order is notification permission, then READ_SMS and RECEIVE_SMS, then the stored
     * self-start flag, then notification-listener access.
     */
    fun hasRequiredPermissions(showHint: Boolean): Boolean {
        val notificationPermissions = listOf<String>(android.Manifest.permission.POST_NOTIFICATIONS)
        val notificationNotGranted = notificationPermissions.filter {
            ContextCompat.checkSelfPermission(requireActivity(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (notificationNotGranted.isNotEmpty()) {
            if (showHint) {
                Toast.makeText(requireContext(), requireContext().resources.getText(R.string.show_necessary_permission).toString(), Toast.LENGTH_SHORT).show()
            }
            return false
        }
        val smsPermissions = listOf<String>(android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS)
        val smsNotGranted = smsPermissions.filter {
            ContextCompat.checkSelfPermission(requireActivity(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (smsNotGranted.isNotEmpty()) {
            if (showHint) {
                Toast.makeText(requireContext(), requireContext().resources.getText(R.string.show_sms_text).toString(), Toast.LENGTH_SHORT).show()
            }
            return false
        }
        // The self-start flag is only read from storage, never checked with the system. It counts
        // as granted only once something has stored true.
        val isSelfStart = SettingsStore.mmkv?.getBoolean("self_start_key", false) ?: false
        if (!isSelfStart) {
            if (showHint) {
                Toast.makeText(requireContext(), requireContext().resources.getText(R.string.show_selfstart_setting).toString(), Toast.LENGTH_SHORT).show()
            }
            return false
        }
        val cn = ComponentName(requireActivity(), NuoBeiNotifyListenerService::class.java)
        // The secure setting is a colon-separated list of flattened component names. A null value
        // means no listener is enabled.
        val flat = Settings.Secure.getString(requireActivity().getContentResolver(), "enabled_notification_listeners")
        // The check is a substring match of this service's flattened name against the whole list.
        val enabled = flat != null && flat.contains(cn.flattenToString())
        if (!enabled) {
            if (showHint) {
                Toast.makeText(requireActivity(), "请先打开接收通知使用权限", Toast.LENGTH_SHORT).show()
            }
        }
        return enabled
    }

    fun updateUserInfo() {
        val userStr = SettingsStore.getString("cur_user_key", "")
        val userModel = if (userStr.isNotEmpty()) SettingsStore.gson.fromJson(userStr, UserModel::class.java) else null
        // With no user, the card shows zero days and zero count in red, with the default avatar.
        if (userModel == null) {
            binding.tvName.setText("请登录")
            binding.tvTime.setText("0")
            binding.tvCount.setText("0")
            binding.ivPic.setImageResource(R.drawable.bg_default_circle_avata)
            binding.tvTime.setTextColor(Color.RED)
            binding.tvExpiredHint.setText("暂未开通会员")
        } else {
            binding.tvName.setText(userModel.name)
            val now = System.currentTimeMillis()
            var days = "0"
            // Days stay "0" once vipEnd is past. For example, vipEnd 216000 s ahead gives
            // 216000/86400 = 2.5, shown as "2.5". A gap of 5000 s is under 8640 and shows "0.1".
            if (userModel.vipEnd >= now) {
                val diff = (userModel.vipEnd - now) / 1000
                if (diff > 0L) {
                    // anything under a tenth of a day is shown as 0.1
                    days = if (diff < 8640) "0.1" else DecimalFormat("0.0", DecimalFormatSymbols(Locale.US)).format(diff.toDouble() / 86400.0)
                }
            }
            binding.tvTime.setText(days)
            // Locale.US above guarantees a dot separator, so toFloat parses the text. "0", "0.1"
            // and "1.0" turn red, while "1.1" uses the primary colour.
            if (days.toFloat() <= 1.0f) {
                binding.tvTime.setTextColor(Color.RED)
            } else {
                binding.tvTime.setTextColor(requireContext().getColor(R.color.primary))
            }
            // The hint uses a strict comparison, while the day count used >=. At exactly vipEnd,
            // the hint shows the expiry date and the days stay "0".
            if (System.currentTimeMillis() > userModel.vipEnd) {
                binding.tvExpiredHint.setText("您的会员已到期，请尽快续费")
            } else {
                val expDate = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(userModel.vipEnd))
                binding.tvExpiredHint.setText("会员将于 $expDate 到期")
            }
            // The shown count is warnCount times 150, so a warnCount of 3 displays 450.
            binding.tvCount.setText((userModel.warnCount * 150).toString())
            ImageLoader.loadImage(requireContext(), userModel.icon, binding.ivPic)
        }
    }

    fun showReminderDialog(description: String) {
        // The dialog is shown before its texts are set, so the apply block fills in the visible
        // dialog.
        ConfirmDialog(requireActivity(), ReminderClickListener(this, 1)).apply {
            show()
            setTitleText("打开提醒")
            setCancelText("稍后去")
            setConfirmText("开启")
            setContentText(description)
        }
    }

    /**
     * Stores the flag so that the following onResume knows whether to run the ready-to-enable
     * prompt.
     */
    fun openPermissionPage(permissionRequested: Boolean) {
        this.permissionRequested = permissionRequested
        activity?.startActivity(Intent(activity, MustPermissionActivity::class.java))
    }

    fun updateNotifyMode() {
        val mode = SettingsStore.mmkv?.getInt("notify_way_key", 0) ?: 0
        // Stored values 0 and 1 both show ring mode, and any value from 2 up shows vibration mode.
        // The default is 0, which means ring.
        if (mode < 2) {
            binding.tvNotifyMode.setText("响铃模式")
            binding.ivNotifyMode.setImageResource(R.drawable.ic_sound2)
        } else {
            binding.tvNotifyMode.setText("振动模式")
            binding.ivNotifyMode.setImageResource(R.drawable.ic_vibrate2)
        }
    }

    /**
     * Also runs on every resume. It rewrites the stored master switch, so a switch left on while
     * permissions or membership lapse is turned off here.
     */
    fun ensureMonitorService() {
        val manager = requireActivity().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var isRunning = false
        // On current Android versions getRunningServices returns only the caller's own services,
        // which is all this scan needs.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (MonitorService::class.java.getName() == service.service.className) {
                isRunning = true
                break
            }
        }
        // The service is started with startForegroundService, so MonitorService must enter the
        // foreground soon after it starts.
        if (!isRunning) {
            requireActivity().startForegroundService(Intent(requireActivity(), MonitorService::class.java))
        }
        val totalChecked = SettingsStore.mmkv?.getBoolean("total_switch_key", false) ?: false
        if (totalChecked) {
            // Both checks run with hints off, so no toasts or screens appear during this silent
            // sync.
            val permissionsGranted = hasRequiredPermissions(false)
            val userValid = checkUserValid(false)
            if (permissionsGranted && userValid) {
                binding.ivTotalSwitch.setBackgroundResource(R.drawable.bg_btn_primary_select)
                SettingsStore.put("total_switch_key", true)
            } else {
                binding.ivTotalSwitch.setBackgroundResource(R.drawable.bg_btn_primary_unselect)
                SettingsStore.put("total_switch_key", false)
            }
        } else {
            binding.ivTotalSwitch.setBackgroundResource(R.drawable.bg_btn_primary_unselect)
            SettingsStore.put("total_switch_key", false)
        }
        // The notification is refreshed after the switch state is saved, on every call, whatever
        // the outcome.
        ServiceNotifier.showNotification(requireContext(), null)
    }
}
