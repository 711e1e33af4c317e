/*
 * Handles the confirm button of Home's reminder dialogs by mode. The fragment and the mode are
 * fixed when the listener is built.
 */
package app.home.ui

import android.content.Intent
import app.settings.SettingsStore
import com.dradarix.nuobei.view.activity.SendSmsActivity
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import com.dradarix.nuobei.view.fragment.HomeFragment

/**
 * Confirm of Home's reminder dialogs: 0 turns reminders off, 1 runs the switch-on path of the
 * reminder switch, 2 opens the test SMS screen. Cancel does nothing.
 */
class ReminderClickListener(val fragment: HomeFragment, val mode: Int) : ConfirmDialog.ConfirmDialogListener {
    override fun onConfirm() {
        when (mode) {
            0 -> {
                // The switch is stored as off before ensureMonitorService runs.
                SettingsStore.put("total_switch_key", false)
                fragment.ensureMonitorService()
            }
            // Reuses the switch's own click listener (kind 7) on ivTotalSwitch, so it takes the
            // same path as a real tap.
            1 -> HomeClickListener(fragment, 7).onClick(fragment.binding.ivTotalSwitch)
            else -> fragment.startActivity(Intent(fragment.requireActivity(), SendSmsActivity::class.java))
        }
    }

    override fun onCancel() {
    }
}
