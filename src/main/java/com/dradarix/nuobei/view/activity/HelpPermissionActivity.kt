/*
 * Lists two items whose clicks go to HelpPermissionClickListener: mode 0 on back, 1 on the overlay
 * item and 2 on the lock item. Both items are repainted on every resume. Overlay state is read
 * from the system each time. Lock state cannot be read that way, so it comes from lock_key, which
 * askDone sets once the user confirms.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import android.provider.Settings
import app.settings.SettingsStore
import app.ui.listeners.HelpPermissionClickListener
import com.dradarix.nuobei.databinding.ActivityHelpPermissionBinding

/** More help for staying alive: the overlay permission and locking the app in recent tasks. */
class HelpPermissionActivity : BaseActivity() {
    lateinit var binding: ActivityHelpPermissionBinding

    /** Set when the lock guide opens; the next resume asks whether it was done. */
    var showLockDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHelpPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        with(binding) {
            titleBar.setTitle("权限帮助")
            titleBar.setBackOnClickListener(HelpPermissionClickListener(this@HelpPermissionActivity, 0))
            itemOverlay.setTitle("悬浮窗权限")
            itemOverlay.setSubtitle("用于在后台弹出违停提醒页面")
            itemOverlay.setOnClickListener(HelpPermissionClickListener(this@HelpPermissionActivity, 1))
            itemLock.setTitle("锁定挪呗")
            itemLock.setSubtitle("在最近任务中锁定，防止被一键清理")
            itemLock.setOnClickListener(HelpPermissionClickListener(this@HelpPermissionActivity, 2))
        }
    }

    override fun onResume() {
        super.onResume()
        if (showLockDialog) {
            // Cleared before asking, so the resume that follows the dialog does not ask again.
            showLockDialog = false
            askDone("锁定挪呗", "是否已在最近任务中锁定挪呗？", "lock_key", binding.itemLock)
        }
        // Runs while the dialog may still be open, so it shows the stored value; a confirm then
        // marks the item itself. A missing store counts as not locked.
        showGranted(binding.itemLock, SettingsStore.mmkv?.getBoolean("lock_key", false) ?: false)
        showGranted(binding.itemOverlay, Settings.canDrawOverlays(this))
    }
}
