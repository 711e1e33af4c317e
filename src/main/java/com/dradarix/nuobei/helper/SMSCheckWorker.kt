package com.dradarix.nuobei.helper

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

class SMSCheckWorker(
    val context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    companion object {
        fun checkNewSms(context: Context) {
            try {
                val uri = Uri.parse("content://sms/inbox")
                val projection = arrayOf("_id", "body", "date")
                // LIMIT is appended to the sort order, so at most the three newest inbox messages
                // are read.
                val sortOrder = "date DESC LIMIT 3"
                val cursor = context.contentResolver.query(uri, projection, null, null, sortOrder)

                // 处理 null 情况（避免崩溃）
                if (cursor == null) {
                    Log.w("SMSContentObserver", "查询短信失败，cursor 为 null")
                    return
                }

                // use 结束后自动关闭 cursor
                cursor.use { c ->
                    val currentTime = System.currentTimeMillis()

                    // 遍历所有有效记录
                    while (c.moveToNext())
                    {
                        // All three columns are in the projection, so getColumnIndex does not
                        // return -1 here.
                        val inId = c.getLong(c.getColumnIndex("_id"))
                        val inBody = c.getString(c.getColumnIndex("body"))
                        val inDate = c.getLong(c.getColumnIndex("date"))

                        Log.w(
                            "SMSContentObserver",
                            "查询短信id $inId $inBody $inDate",
                        )
                    }
                }
            } catch (e: Exception) {
                // Errors are logged and not rethrown, so callers never see an exception from this
                // method.
                Log.e("SMSContentObserver", "检查新短信时出错: ${e.message}", e)
            }
        }
    }

    override fun doWork(): Result {
        Log.d("SMSCheckWorker", "SMSCheckWorker 开始执行")
        return try {
            checkNewSms(context)
            // A chain of one-time requests allows a one-minute gap, which PeriodicWorkRequest's
            // 15-minute minimum does not; each run queues the next.
            scheduleNextCheck()
            Result.success()
        } catch (e: Exception) {
            Log.e("SMSCheckWorker", "SMSCheckWorker 执行失败: ${e.message}", e)
            // The next run is queued even on failure, so the chain does not stop.
            scheduleNextCheck() // 失败后重试
            Result.retry()
        }
    }

    fun scheduleNextCheck() {
        try {
            // 1分钟后执行下一次
            val nextRequest = OneTimeWorkRequest.Builder(SMSCheckWorker::class.java)
                .setInitialDelay(1, TimeUnit.MINUTES)
                .addTag("SMS_CHECK_WORK")
                .build()

            // REPLACE cancels any pending SMS_CHECK_WORK request, so repeated calls leave only the
            // newest one pending.
            WorkManager.getInstance(applicationContext).enqueueUniqueWork(
                "SMS_CHECK_WORK",
                ExistingWorkPolicy.REPLACE,
                nextRequest
            )
            Log.d("SMSCheckWorker", "已调度下一次执行（1分钟后）")
        } catch (e: Exception) {
            Log.e("SMSCheckWorker", "调度下一次执行失败: ${e.message}", e)
        }
    }
}
