/*
 * Runs work posted to the fragment's handler. Action 0 finishes the switch-on started by
 * HomeClickListener code 7: it dismisses the loading dialog, stores "total_switch_key" as true and
 * ensures the monitor service, then, if "send_test_msg" is set, offers a test-SMS dialog handled
 * by ReminderClickListener code 2. Any other action spins rotateIcon and reposts itself.
 */
package app.home.ui

import android.view.animation.AnimationUtils
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import app.notify.ui.LoadingDialogHelper
import com.dradarix.nuobei.R
import com.dradarix.nuobei.view.fragment.HomeFragment
import app.settings.SettingsStore

class HomeDelayedTask(
    private val fragment: HomeFragment,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                LoadingDialogHelper.dismiss(fragment.requireContext())
                SettingsStore.put("total_switch_key", true)
                fragment.ensureMonitorService()
                val sendTestMsg = SettingsStore.mmkv?.decodeBool("send_test_msg", false) ?: false
                if (sendTestMsg) {
                    val dialog = ConfirmDialog(fragment.requireActivity(), ReminderClickListener(fragment, 2))
                    dialog.show()
                    dialog.setTitleText("体验违停提醒")
                    dialog.setCancelText("稍后去")
                    dialog.setConfirmText("现在去")
                    dialog.setContentText("所有权限都已授予，发个测试短信体验一下吧~")
                }
            }
            else -> {
                // Repeats the rotation every 3 seconds
                val animation = AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.view_rotate_start)
                fragment.binding.rotateIcon.startAnimation(animation)
                // Reposting this same instance keeps the rotation going every 3000 ms until the
                // handler's callbacks are removed, as HomeClickListener code 7 does.
                fragment.handler.postDelayed(this, 3000L)
            }
        }
    }
}
