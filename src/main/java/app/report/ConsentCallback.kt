/*
 * Answers three ConfirmDialogs by kind and always treats target as the Activity that showed the
 * dialog. For consent (9), confirm stores the consent and starts the logger, the monitor service
 * and the ad SDK, then opens MainActivity; cancel leaves the consent screen. For the SEND_SMS
 * dialog (14), confirm asks the system for the permission and cancel opens the app's details
 * settings. Other kinds close the task on confirm and do nothing on cancel.
 */
package app.report

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import ads.reward.AdManagerHolder
import app.settings.SettingsStore
import com.dradarix.nuobei.view.activity.MainActivity
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import com.dradarix.nuobei.view.service.MonitorService
import logging.EventLogger

/**
 * kind 9: CtaActivity's consent dialog; 8: the wrong-time warning's 退出重进; 14: the SEND_SMS
 * permission dialog (request code 1). As a task dispatcher's backend, target is its executor.
 */
class ConsentCallback(val kind: Int, val target: Any) : ConfirmDialog.ConfirmDialogListener {
    override fun onConfirm() {
        val activity = target as Activity
        when (kind) {
            9 -> {
                SettingsStore.put("agree_cta_key", true)
                // The start-up App.onCreate runs only once consent is stored.
                EventLogger.init(activity.application)
                try {
                    // Starting a foreground service can throw; the failure is only logged, and
                    // consent still goes on to MainActivity.
                    activity.startForegroundService(Intent(activity, MonitorService::class.java))
                } catch (e: Exception) {
                    Log.d("startMonitorService", "启动异常 " + e.message)
                }
                AdManagerHolder.initSdk(activity.application)
                activity.startActivity(Intent(activity, MainActivity::class.java))
                // Finishing the consent screen keeps back from returning to it.
                activity.finish()
            }
            14 -> ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.SEND_SMS), 1)
            else -> activity.finishAffinity()
        }
    }

    override fun onCancel() {
        val activity = target as Activity
        when (kind) {
            9 -> activity.finish()
            14 -> activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
            )
        }
    }
}
