/*
 * Lists three items, each wired to ImportantPermissionClickListener with its own mode: 0 back, 1
 * power, 2 5G messages, 3 overlay. onResume rereads what it can: overlay from the system, and 5G
 * messages from five_msg_key, which askDone sets when the user confirms after the guide. The power
 * item is never repainted, so it keeps the fixed action text 去设置.
 */
package com.dradarix.nuobei.view.activity

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import app.settings.SettingsStore
import app.ui.listeners.ImportantPermissionClickListener
import com.dradarix.nuobei.databinding.ActivityImportantPermissionBinding

/**
 * The important settings: battery limits (power guide), 5G messages (its guide, then the user
 * confirms) and the overlay permission. The title bar's help opens HelpPermissionActivity.
 */
class ImportantPermissionActivity : BaseActivity() {
    lateinit var binding: ActivityImportantPermissionBinding

    /** Set when the 5G-messages guide opens; the next resume asks whether it was done. */
    var show5gDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportantPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        with(binding) {
            titleBar.setTitle("重要权限")
            titleBar.setBackOnClickListener(ImportantPermissionClickListener(this@ImportantPermissionActivity, 0))
            titleBar.setHelp { startActivity(Intent(this@ImportantPermissionActivity, HelpPermissionActivity::class.java)) }
            itemPower.setTitle("省电策略")
            itemPower.setSubtitle("关闭省电限制，防止挪呗在后台被系统停止")
            itemPower.setAction("去设置")
            itemPower.setOnClickListener(ImportantPermissionClickListener(this@ImportantPermissionActivity, 1))
            itemFiveMsg.setTitle("关闭5G消息")
            itemFiveMsg.setSubtitle("5G消息收到的违停通知无法被识别")
            itemFiveMsg.setOnClickListener(ImportantPermissionClickListener(this@ImportantPermissionActivity, 2))
            itemOverlay.setTitle("悬浮窗权限")
            itemOverlay.setSubtitle("用于在后台弹出违停提醒页面")
            itemOverlay.setOnClickListener(ImportantPermissionClickListener(this@ImportantPermissionActivity, 3))
        }
    }

    override fun onResume() {
        super.onResume()
        if (show5gDialog) {
            // Cleared first, so a further resume, such as the one after the dialog, does not ask
            // again.
            show5gDialog = false
            askDone("5G消息", "是否已关闭5G消息？", "five_msg_key", binding.itemFiveMsg)
        }
        // Read while the dialog may still be showing; onConfirm updates the item itself. A missing
        // store gives false, shown as 去授权.
        showGranted(binding.itemFiveMsg, SettingsStore.mmkv?.getBoolean("five_msg_key", false) ?: false)
        // Checked on every resume because the user can change it in system settings while away.
        showGranted(binding.itemOverlay, Settings.canDrawOverlays(this))
    }
}
