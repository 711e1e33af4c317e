package com.dradarix.nuobei.view.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.dradarix.nuobei.helper.SMSCheckWorker
import com.dradarix.nuobei.helper.SyncTimeWorker
import app.task.TaskRunnable
import java.util.concurrent.TimeUnit

/**
 * 前台监控服务：常驻通知（ServiceNotifier）并调度短信检查与定时同步任务。
 */
class MonitorService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // ServiceNotifier posts on this channel.
        val channel = NotificationChannel("NUO_BEI_SERVICE", "后台服务", NotificationManager.IMPORTANCE_LOW)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        // Mode 1 sleeps 2 s before startForeground, so it runs off the main thread.
        Thread(TaskRunnable(1, this)).start()

        val workManager = WorkManager.getInstance(applicationContext)
        // SMSCheckWorker queues its own next run; KEEP leaves a pending chain alone.
        workManager.enqueueUniqueWork(
            "SMS_CHECK_WORK",
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequest.Builder(SMSCheckWorker::class.java).addTag("SMS_CHECK_WORK").build()
        )
        workManager.enqueueUniquePeriodicWork(
            "SYNC_TIME_WORK",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(SyncTimeWorker::class.java, 15, TimeUnit.MINUTES).build()
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY
}
