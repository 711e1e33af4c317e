package com.dradarix.nuobei.view.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.alert.SmsNotifyManager

/**
 * 短信广播接收器（清单中声明，SMS_RECEIVED）。
 */
class SmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SmsNotifyManager.processSmsIntent(context, intent)
    }
}
