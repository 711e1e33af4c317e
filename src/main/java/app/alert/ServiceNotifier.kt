/*
 * Builds and posts one ongoing notification on the "NUO_BEI_SERVICE" channel that opens
 * MainActivity when tapped. showNotification picks the text and skips posting when it equals the
 * last text built. It gets NotificationManager on first use and reposts under id 101.
 * createNotification records each text in notificationText, and that is the value showNotification
 * compares against.
 */
package app.alert

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dradarix.nuobei.R
import com.dradarix.nuobei.view.activity.MainActivity
import app.settings.SettingsStore

/**
 * 通知管理类，负责创建和更新服务通知
 */
object ServiceNotifier {
    /**
     * Holds the last text passed to createNotification. Its initial value equals the "running"
     * message, so a first showNotification call that resolves to that text returns without posting
     * anything.
     */
    var notificationText = "服务正在运行中"
    private var notificationManager: NotificationManager? = null

    /**
     * Overwrites notificationText as a side effect, so calling this directly also changes what
     * showNotification treats as already shown.
     */
    fun createNotification(context: Context, text: String): android.app.Notification {
        notificationText = text
        val openAppIntent = Intent(context, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and refresh the same
        // PendingIntent.
        val openAppPendingIntent = PendingIntent.getActivity(
            context, 
            0, 
            openAppIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        return NotificationCompat.Builder(context, "NUO_BEI_SERVICE")
            .setSmallIcon(R.drawable.icon)
            .setContentTitle("违停提醒")
            .setContentText(notificationText)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(false)
            .setOngoing(true)
            .setContentIntent(openAppPendingIntent)
            .build()
    }

    fun showNotification(context: Context, text: String?) {
        val contentText = when {
            text != null -> text
            // Reached only when text is null. If mmkv is null, the call yields null rather than
            // true, so the prompt-to-enable message is chosen.
            SettingsStore.mmkv?.decodeBool("total_switch_key", false) == true -> {
                "服务正在运行中"
            }
            else -> {
                "为防止错过违停短信，请前往开启提醒"
            }
        }

        if (contentText == notificationText) return
        if (notificationManager == null) {
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        val notification = createNotification(context, contentText)
        // The fixed id 101 replaces the earlier notification instead of adding another one.
        notificationManager?.notify(101, notification)
    }
}
