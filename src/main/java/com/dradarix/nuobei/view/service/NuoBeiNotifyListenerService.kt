package com.dradarix.nuobei.view.service

import android.app.Notification
import android.provider.Telephony
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.alert.SmsNotifyManager

/**
 * 通知监听：把短信类通知的正文交给 SmsNotifyManager，用于收不到短信广播的机型。
 */
class NuoBeiNotifyListenerService : NotificationListenerService() {
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // Own notifications are skipped, or the alert notification could raise the alert again.
        if (sbn.packageName == packageName) return
        val notification = sbn.notification
        if (notification.category != Notification.CATEGORY_MESSAGE &&
            sbn.packageName != Telephony.Sms.getDefaultSmsPackage(this)
        ) return
        val extras = notification.extras
        val text = extras.getCharSequence(Notification.EXTRA_BIG_TEXT) ?: extras.getCharSequence(Notification.EXTRA_TEXT) ?: return
        SmsNotifyManager.handleMessage(this, text.toString(), false)
    }
}
