package com.dradarix.nuobei.helper

import app.settings.SettingsStore
import app.alert.ServiceNotifier

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.umeng.analytics.MobclickAgent
import com.dradarix.nuobei.model.UserModel

class SyncTimeWorker(val context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val todayRunTime = SettingsStore.getLong("today_run_time")
        val curUserJson = SettingsStore.getString("cur_user_key", "")
        val user = if (curUserJson.isNotEmpty())
            SettingsStore.gson.fromJson(curUserJson, UserModel::class.java) else null
        // vipEnd is compared with epoch milliseconds; with no stored user the reminder is skipped.
        if(user!=null && user.vipEnd < System.currentTimeMillis()){
            ServiceNotifier.showNotification(
                this.context,
                "您的VIP已到期，为防止错过违停短信，请及时领取会员",
            )
        }

        // 12 * 60 * 60 * 1000 = 43,200,000 ms, so at most one analytics event is sent per 12
        // hours.
        if (System.currentTimeMillis() - todayRunTime > 12 * 60 * 60 * 1000) {
            SettingsStore.putLong("today_run_time", System.currentTimeMillis())
            // A null store counts as off and reports Um_Event_Close.
            val isTotalOn = SettingsStore.mmkv?.decodeBool("total_switch_key", false) ?: false
            val eventId = if (isTotalOn) "Um_Event_Running" else "Um_Event_Close"
            MobclickAgent.onEvent(this.context, eventId)
        }

        return Result.success()
    }
}
