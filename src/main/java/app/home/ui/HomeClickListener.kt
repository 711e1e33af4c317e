/*
 * Routes a click by the action code fixed at construction. Codes 0 to 5 open activities or the
 * permission page. Code 6 flips the stored notification mode, and code 7 turns the reminder
 * service off through a confirm dialog, or on after a one-second loading delay that
 * HomeDelayedTask finishes. Code 8 opens the SMS test page only for a valid user with permissions
 * granted and the service on; any other code shows a timed hint popup. State is shared through
 * SettingsStore keys, such as "notify_way_key" and "total_switch_key", that HomeDelayedTask and
 * NotifyOptionClickListener also read or write, while the fragment supplies the permission checks,
 * the handler and the view binding.
 */
package app.home.ui

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import app.notify.ui.LoadingDialogHelper
import com.dradarix.nuobei.R
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.view.activity.FreeVipActivity
import com.dradarix.nuobei.view.activity.ImportantPermissionActivity
import com.dradarix.nuobei.view.activity.LoginActivity
import com.dradarix.nuobei.view.activity.SendSmsActivity
import com.dradarix.nuobei.view.activity.WebViewActivity
import com.dradarix.nuobei.view.fragment.HomeFragment
import app.settings.SettingsStore
import threading.TaskRunnable

/**
 * The action value picks the branch in onClick; any value outside 0 to 8 falls through to the hint
 * popup.
 */
class HomeClickListener(
    private val fragment: HomeFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val intent = Intent(fragment.activity, FreeVipActivity::class.java)
                fragment.activity?.startActivity(intent)
            }
            1 -> {
                val intent = Intent(fragment.activity, WebViewActivity::class.java)
                intent.putExtra("title", "挪呗常见问题")
                intent.putExtra("url", "https://help.example/wiki/faq")
                // This goes through the fragment rather than its activity, so the fragment must be
                // attached when clicked.
                fragment.startActivity(intent)
            }
            2, 3 -> {
                // Open the login page when no user is stored
                val current = SettingsStore.getString("cur_user_key", "")
                // An empty stored value skips parsing and counts as no user.
                val user = if (current.isNotEmpty()) SettingsStore.gson.fromJson(current, UserModel::class.java) else null
                // When a user is stored, this click does nothing.
                if (user == null) {
                    val intent = Intent(fragment.activity, LoginActivity::class.java)
                    fragment.activity?.startActivity(intent)
                }
            }
            // The argument is true exactly when hasRequiredPermissions(false) reports that
            // permissions are missing.
            4 -> fragment.openPermissionPage(!fragment.hasRequiredPermissions(false))
            5 -> fragment.startActivity(Intent(fragment.requireActivity(), ImportantPermissionActivity::class.java))
            6 -> {
                // Toggle between vibration (2) and ringing (0)
                val way = SettingsStore.mmkv?.decodeInt("notify_way_key", 0) ?: 0
                // Any value below 2 becomes 2, and 2 or above becomes 0; for example, a stored 1
                // becomes 2, so this click never writes 1.
                if (way < 2) {
                    SettingsStore.put("notify_way_key", 2)
                    Toast.makeText(fragment.requireContext(), "已切换到振动模式", Toast.LENGTH_SHORT).show()
                } else {
                    SettingsStore.put("notify_way_key", 0)
                    Toast.makeText(fragment.requireContext(), "已切换到响铃模式", Toast.LENGTH_SHORT).show()
                }
                // The fragment is refreshed after the new value is stored, so it reads the updated
                // mode.
                fragment.updateNotifyMode()
            }
            7 -> {
                val total = SettingsStore.mmkv?.decodeBool("total_switch_key", false) ?: false
                if (total) {
                    // The turn-off itself is left to ReminderClickListener code 0, which handles
                    // the confirmation.
                    val dialog = ConfirmDialog(fragment.requireActivity(), ReminderClickListener(fragment, 0))
                    dialog.show()
                    dialog.setTitleText("提示")
                    dialog.setContentText("关闭后将无法收到短信提醒，确定要关闭服务吗？")
                } else if (fragment.checkUserValid(true)) {
                    if (!fragment.hasRequiredPermissions(true)) {
                        fragment.openPermissionPage(true)
                    } else {
                        fragment.handler.apply {
                            // Clearing every pending callback on the shared handler also stops
                            // HomeDelayedTask's self-reposting rotation loop and any earlier
                            // pending switch-on.
                            removeCallbacksAndMessages(null)
                            LoadingDialogHelper.show(fragment.requireContext(), false)
                            // After 1000 ms, HomeDelayedTask code 0 dismisses this loading dialog
                            // and stores the switch as on.
                            postDelayed(HomeDelayedTask(fragment, 0), 1000)
                        }
                    }
                }
            }
            8 -> {
                if (fragment.checkUserValid(true)) {
                    if (!fragment.hasRequiredPermissions(true)) {
                        fragment.openPermissionPage(true)
                    } else {
                        // With the user and permissions checked, the page opens only if the
                        // service switch is already on.
                        val started = SettingsStore.mmkv?.decodeBool("total_switch_key", false) ?: false
                        if (!started) {
                            fragment.showReminderDialog("使用违停体验前，请先打开提醒服务")
                        } else {
                            val intent = Intent(fragment.activity, SendSmsActivity::class.java)
                            fragment.activity?.startActivity(intent)
                        }
                    }
                }
            }
            else -> {
                // Hint popup below the clicked view, closed again after 5 seconds
                val view = LayoutInflater.from(fragment.requireContext()).inflate(android.R.layout.simple_list_item_1, null)
                val tip = view.findViewById<TextView>(android.R.id.text1)
                tip.text = fragment.getString(R.string.home_modify_perm_hint)
                tip.setTextColor(Color.WHITE)
                tip.setPadding(16, 34, 12, 24)
                tip.textSize = 11f
                val pop = PopupWindow(view, fragment.requireContext().resources.getDimensionPixelSize(R.dimen.popup_prm_width), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                pop.setBackgroundDrawable(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.popup_shape))
                pop.isOutsideTouchable = true
                pop.isFocusable = true
                // Shifting left by the hint icon's measured width lines the popup up with the
                // icon; the shift is 0 if the icon has not been measured.
                pop.showAsDropDown(v, -fragment.binding.hintIcon.measuredWidth, 10)
                // A fresh main-looper Handler is used, so clearing fragment.handler in code 7 does
                // not cancel this.
                Handler(Looper.getMainLooper()).postDelayed(TaskRunnable(1, pop), 5000L)
            }
        }
    }
}
