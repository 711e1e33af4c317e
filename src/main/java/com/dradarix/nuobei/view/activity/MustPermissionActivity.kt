/*
 * Wires four items through setup() to PermissionClickListener with modes 1 to 4; mode 0 is back.
 * refresh() recomputes every item on each resume. Notification and SMS states come from runtime
 * permissions, notification access from the secure setting, and self-start from self_start_key.
 * The top-level showGranted and askDone are shared with the other permission screens: one paints
 * an item, the other asks the user and stores the answer.
 */
package com.dradarix.nuobei.view.activity

import android.Manifest
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat
import app.settings.SettingsStore
import app.ui.listeners.PermissionClickListener
import com.dradarix.nuobei.R
import com.dradarix.nuobei.databinding.ActivityMustPermissionBinding
import com.dradarix.nuobei.view.custom.PermissionItemView
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import com.dradarix.nuobei.view.service.NuoBeiNotifyListenerService

/**
 * The must-have permissions: notifications, notification access, SMS and self-start. Self-start
 * cannot be read from the system, so after its guide the user confirms it (self_start_key).
 */
class MustPermissionActivity : BaseActivity() {
    lateinit var binding: ActivityMustPermissionBinding

    /** Set when the self-start guide opens; the next resume asks whether it was turned on. */
    var pendingSelfStartCheck = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMustPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        with(binding) {
            titleBar.setTitle("必要权限")
            titleBar.setBackOnClickListener(PermissionClickListener(this@MustPermissionActivity, 0))
            setup(itemNotify, "通知权限", "用于弹出违停提醒通知", 1)
            setup(itemListener, "通知使用权", "用于读取短信应用的通知，及时发现违停短信", 2)
            setup(itemSms, "短信权限", "用于接收和读取违停短信", 3)
            setup(itemSelfStart, "自启动", "用于被系统清理后自动恢复监控", 4)
        }
    }

    fun setup(item: PermissionItemView, title: String, subtitle: String, mode: Int) {
        item.setTitle(title)
        item.setSubtitle(subtitle)
        item.setOnClickListener(PermissionClickListener(this, mode))
    }

    override fun onResume() {
        super.onResume()
        if (pendingSelfStartCheck) {
            // Cleared before asking, so the resume after the dialog does not ask again.
            pendingSelfStartCheck = false
            askDone("自启动", "是否已开启挪呗的自启动？", "self_start_key", binding.itemSelfStart)
        }
        refresh()
    }

    fun refresh() {
        // True only when every named permission is granted; with none named, all() returns true.
        fun granted(vararg p: String) = p.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        showGranted(binding.itemNotify, granted(Manifest.permission.POST_NOTIFICATIONS))
        showGranted(binding.itemListener, isNotificationListenerEnabled())
        // Both permissions are needed: READ_SMS granted with RECEIVE_SMS denied shows the item as
        // not granted.
        showGranted(binding.itemSms, granted(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS))
        showGranted(binding.itemSelfStart, SettingsStore.mmkv?.getBoolean("self_start_key", false) ?: false)
    }

    fun isNotificationListenerEnabled(): Boolean {
        // The setting is a list of flattened component names, or null when no listener is enabled;
        // this service's flattened name must appear in it.
        val flat = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        return flat != null && flat.contains(ComponentName(this, NuoBeiNotifyListenerService::class.java).flattenToString())
    }
}

/** Shows a permission item as granted (已授权) or still to grant. */
fun showGranted(item: PermissionItemView, granted: Boolean) {
    // The granted text comes from a string resource; the other text is fixed.
    item.setAction(if (granted) item.context.getString(R.string.had_authorized) else "去授权")
    item.setActionState(granted)
}

/** For a setting the system cannot report: the user confirms it is done, stored under [key]. */
fun BaseActivity.askDone(title: String, question: String, key: String, item: PermissionItemView) {
    ConfirmDialog(this, object : ConfirmDialog.ConfirmDialogListener {
        override fun onConfirm() {
            // The answer is stored before the item is marked, so the next refresh shows the same
            // state; cancel changes neither.
            SettingsStore.put(key, true)
            showGranted(item, true)
        }

        override fun onCancel() {}
    }).apply {
        show()
        setTitleText(title)
        setContentText(question)
        setCancelText("还没有")
        setConfirmText("已完成")
    }
}
