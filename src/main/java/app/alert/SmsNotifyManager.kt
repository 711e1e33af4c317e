/*
 * Decides whether an incoming SMS should raise an alert and, if so, raises it. processSmsIntent
 * joins the PDU bodies of a broadcast, and handleMessage takes text directly; both send text that
 * passes matchKeyword to triggerAlert, while test messages skip matching. triggerAlert reads the
 * stored user and picks the notification text from membership and master-switch state, then posts
 * a notification. For a valid user with no alert already sounding, it drives the shared
 * AlertHelper singleton: volume, ringtone, vibration, speech and an optional delayed stop. It then
 * opens WarnActivity and, when the 60000 ms gate passes, records an analytics event and may submit
 * a report on a newly built executor.
 */
package app.alert

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.VibrationEffect
import android.speech.tts.TextToSpeech
import android.telephony.SmsMessage
import android.util.Log
import androidx.core.app.NotificationCompat
import com.umeng.analytics.MobclickAgent
import com.dradarix.nuobei.R
import com.dradarix.nuobei.manager.DataParserManager
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.view.activity.MainActivity
import com.dradarix.nuobei.view.activity.WarnActivity
import app.settings.SettingsStore
import ads.reward.ActionRunnable as AutoStopTask
import threading.NamedThreadFactory
import threading.RequestTask
import threading.TaskRunnable
import threading.ThreadPoolConfig
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object SmsNotifyManager {
    /**
     * Wall-clock millis of the last reported alert, held in memory only; 0 means none yet, so the
     * first alert in a process passes the 60000 ms gate in triggerAlert.
     */
    var lastAlertTime = 0L

    /**
     * 处理短信内容（公开方法，供外部调用）
     */
    fun handleMessage(context: Context, msg: String, isTest: Boolean) {
        // isTest is forwarded so that triggerAlert skips speech and passes it to WarnActivity as
        // the noSpeak extra.
        if (isTest || matchKeyword(context, msg)) {
            triggerAlert(context, msg, isTest)
        } else {
            Log.d("SmsNotifyManager", "短信不匹配2")
        }
    }

    /**
     * 处理短信广播
     */
    fun processSmsIntent(context: Context, intent: Intent) {
        val bundle = intent.extras ?: return
        try {
            // A multipart SMS arrives as several PDUs; their bodies are joined in order, so a
            // keyword split across parts still matches. A wrong cast throws here and is caught
            // below.
            val pdus = bundle["pdus"] as Array<*>?
            var fullMessage = ""

            if (pdus != null) {
                pdus.forEach { pdu ->
                    val message = SmsMessage.createFromPdu(pdu as ByteArray)
                    fullMessage += message.messageBody
                    message.originatingAddress
                }

                Log.d("SmsNotifyManager", "收到短信")
                // With zero PDUs the joined text is empty, which matchKeyword rejects.
                if (matchKeyword(context, fullMessage)) {
                    triggerAlert(context, fullMessage, false)
                } else {
                    Log.d("SmsNotifyManager", "短信不匹配")
                }
            }
        } catch (ex: Exception) {
            // Any failure, including a PDU that is not a ByteArray or malformed stored user JSON
            // in triggerAlert, is logged and the message is dropped.
            Log.e("SmsNotifyManager", "处理短信时出错", ex)
        }
    }

    /**
     * 验证短信内容是否触发报警
     */
    fun matchKeyword(context: Context, fullMessage: String?): Boolean {
        Log.d("SmsNotifyManager", "matchKeyword $fullMessage")
        // Null or empty text never matches, so no template is read.
        if (fullMessage.isNullOrEmpty()) {
            return false
        }
        val datas = DataParserManager.getAllKeywordsData(context)
        // Returns true at the first enabled template that passes both checks; template order only
        // decides which one wins.
        for (i in datas) {
            println("keyboy item ${i.title}")
            if (!i.enabled) {
                Log.d("SmsNotifyManager", "matchKeyword 模板 ${i.title} 未开启，跳过")
                continue
            }
            Log.d("SmsNotifyManager", "matchKeyword allowList ${i.allow} blockList ${i.block}")
            
            // Keywords are separated only by the full-width comma '，'; an ASCII comma stays part
            // of a keyword.
            val allowList = i.allow.split("，")
            if (allowList.isEmpty()) {
                continue
            }
            val blockList = i.block.split("，")
            
            // 检查允许列表：所有关键词都必须包含在内容中
            var allowMatch = true
            // An empty allow string splits to [""], and that empty entry is skipped, so allowMatch
            // stays true and the template matches any text that is not blocked.
            for (item in allowList) {
                if (item.length == 0) {
                    continue
                }
                // The search is a case-insensitive substring test. For example, allow "违停，挪车"
                // needs both words somewhere in the text, in any order.
                if (allowMatch && !fullMessage.contains(item, true)) {
                    allowMatch = false
                }
            }
            
            // 检查屏蔽列表：如果任何一个关键词包含在内容中，则不匹配
            var blockMatch = false
            // An empty block string blocks nothing. One block keyword present rejects only this
            // template, so a later template may still match.
            for (item in blockList) {
                if (item.length == 0) {
                    continue
                }
                if (!blockMatch && fullMessage.contains(item, true)) {
                    blockMatch = true
                }
            }
            
            Log.d("SmsNotifyManager", "matchKeyword allowMatch $allowMatch blockMatch $blockMatch")
            if (allowMatch && !blockMatch) {
                return true
            }
        }
        // Reached when no template is enabled or every enabled one fails its allow or block check.
        return false
    }

    /**
     * 触发报警
     */
    fun triggerAlert(context: Context, fullMessage: String, isTest: Boolean) {
        System.currentTimeMillis()
        Log.d("SmsNotifyManager", "handleContent 触发报警")
        // An empty stored user string, or JSON that Gson parses to null, ends the alert here with
        // no notification, sound, activity or report. Malformed JSON throws, which
        // processSmsIntent catches but handleMessage does not.
        val userJson = SettingsStore.getString("cur_user_key", "")
        val userData = if (userJson.length > 0) SettingsStore.gson.fromJson(userJson, UserModel::class.java) else null
        if (userData == null) {
            return
        }
        
        var content = fullMessage
        var isValidUser = true
        
        // vipEnd is compared with wall-clock millis. An expired user who is deleted or has
        // warnCount above 0 gets the expired text and no sound. An expired user with warnCount 0
        // who is not deleted is still sounded, with the free-gift text.
        if (System.currentTimeMillis() > userData.vipEnd) {
            if (userData.isDeleted || userData.warnCount > 0) {
                content = "交警来了，请尽快挪车！！！由于您的会员已到期，快移将不再提供响铃和振动提醒服务，为避免错过重要信息，请尽快充值"
                isValidUser = false
            } else {
                content = "交警来了，请尽快挪车！！！本次提醒为快移免费赠送，为避免错过重要信息，请尽快充值会员"
            }
        }
        
        // This check runs after the membership check, so a disabled master switch replaces any
        // text chosen above and silences the alert. A missing storage instance counts as off.
        if (SettingsStore.mmkv?.decodeBool("total_switch_key", false) != true) {
            content = "交警来了，请尽快挪车！！！为避免错过重要信息，请前往首页开启提醒"
            isValidUser = false
        }
        
        // Both timestamps are written even for silenced alerts, before any notification is shown.
        SettingsStore.putLong("last_warn_time", System.currentTimeMillis())
        SettingsStore.putLong("last_notify_msg_time", System.currentTimeMillis())
        
        // 显示通知
        val channel = NotificationChannel("ViolationAlert", "违停提醒", NotificationManager.IMPORTANCE_HIGH)
        channel.description = "违停相关短信提醒"
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
        
        // Tapping the notification opens MainActivity and dismisses the notification.
        val notification = NotificationCompat.Builder(context, "ViolationAlert")
            .setContentTitle("违停提醒")
            .setContentText(content)
            .setSmallIcon(R.drawable.logosmall)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, MainActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .build()
        
        // The fixed id 2 makes each new alert replace the previous notification instead of
        // stacking.
        manager.notify(2, notification)
        Log.d("SmsNotifyManager", "已显示通知和开始震动")
        
        // 响铃、振动、语音播报与自动停止
        val speechManager = AlertHelper.Companion
        // The snapshot is taken before this call can set the flag, so the report gate at the end
        // reflects whether an alert was already sounding when the message arrived.
        val wasAlerting = speechManager.getInstance().isAlerting.get()
        if (isValidUser) {
            val helper = speechManager.getInstance()
            val alerting = helper.isAlerting
            // If an alert is already sounding, volume, ringtone, vibration, speech and the stop
            // timer are all left untouched.
            if (!alerting.get()) {
                alerting.set(true)
                val audioManager = helper.audioManager
                if (audioManager != null) {
                    audioManager.isSpeakerphoneOn = true
                    audioManager.mode = AudioManager.MODE_NORMAL
                    val volumeLevel = SettingsStore.mmkv?.decodeInt("notify_volume_key", 4) ?: 4
                    val streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    // The current music volume is stored on the helper before it is overwritten.
                    helper.previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // 音量档位为 0-5，按比例换算为媒体音量
                    val volume = (volumeLevel * 1.0f / 5 * streamMaxVolume).toInt()
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
                    Log.d("SpeechVibrateManager", "设置音量: 音乐=$volume")
                }
                Log.d("SmsNotifyManager", "RunConfig.getNotifyWay() " + (SettingsStore.mmkv?.decodeInt("notify_way_key", 0) ?: 0))
                // A notify way below 2 (default 0) includes the ringtone. The same test gates the
                // completion listener's replay and the speech below.
                if ((SettingsStore.mmkv?.decodeInt("notify_way_key", 0) ?: 0) < 2) {
                    helper.playRingtone()
                }
                try {
                    Log.d("SpeechVibrateManager", "开始振动")
                    val vibrator = helper.vibrator
                    if (vibrator != null && vibrator.hasVibrator()) {
                        try {
                            // The waveform is 0 ms delay, 1000 ms on and 500 ms off, repeating
                            // from index 0, so vibration continues until it is cancelled.
                            helper.vibrator?.vibrate(VibrationEffect.createWaveform(longArrayOf(0L, 1000L, 500L), 0))
                            Log.d("SpeechVibrateManager", "执行振动")
                        } catch (e: Exception) {
                            Log.e("SpeechVibrateManager", "振动执行失败", e)
                        }
                    } else {
                        Log.e("SpeechVibrateManager", "设备不支持振动")
                    }
                } catch (e: Exception) {
                    Log.e("SpeechVibrateManager", "启动振动失败", e)
                }
                // Speech needs the speech switch (default on, also when storage is missing), a
                // notify way below 2, and a message that is not a test.
                if (SettingsStore.mmkv?.decodeBool("speech_switch_key", true) ?: true) {
                    if ((SettingsStore.mmkv?.decodeInt("notify_way_key", 0) ?: 0) < 2 && !isTest) {
                        try {
                            Log.d("SpeechVibrateManager", "开始语音播报")
                            val textToSpeech = helper.tts
                            if (textToSpeech != null) {
                                // The listener is installed before speak so it sees this
                                // utterance, whose id is DEFAULT. QUEUE_FLUSH drops anything still
                                // queued.
                                textToSpeech.setOnUtteranceProgressListener(SpeechProgressListener(helper, textToSpeech, 1))
                                textToSpeech.speak(
                                    SettingsStore.getString("speech_content_key", "挪呗提醒您，您的临停车辆已被记录，请尽快挪车！"),
                                    TextToSpeech.QUEUE_FLUSH,
                                    null,
                                    "DEFAULT"
                                )
                            }
                        } catch (e: Exception) {
                            Log.e("SpeechVibrateManager", "语音播报失败", e)
                        }
                    }
                }
                // The value is in seconds; 0, the default, leaves the alert running with no stop
                // scheduled.
                val notifyTime = SettingsStore.mmkv?.decodeInt("notify_time_key", 0) ?: 0
                if (notifyTime == 0) {
                    Log.d("SpeechVibrateManager", "循环警报模式，不设置自动停止")
                } else {
                    // A Long product, so for example 30 becomes 30000 ms with no Int overflow.
                    val delayMillis = notifyTime * 1000L
                    Log.d("SpeechVibrateManager", "设置自动停止，时长: ${notifyTime}秒")
                    // A pending stop task is removed first, so only the newest stop stays queued.
                    // If the handler is null, the task is stored but never posted.
                    val oldTask = helper.autoStopTask
                    if (oldTask != null) {
                        helper.handler?.removeCallbacks(oldTask)
                        helper.autoStopTask = null
                    }
                    val stopTask = AutoStopTask(helper, notifyTime, 1)
                    helper.autoStopTask = stopTask
                    helper.handler?.postDelayed(stopTask, delayMillis)
                }
            }
        }
        
        // 启动WarnActivity
        try {
            // The activity is started even for silenced alerts or when a sound was already
            // playing. NEW_TASK is needed to start from a non-activity context. CLEAR_TOP with
            // SINGLE_TOP reuses a WarnActivity already on top.
            val intent = Intent(context, WarnActivity::class.java).apply {
                putExtra("noSpeak", isTest)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or 
                       Intent.FLAG_ACTIVITY_CLEAR_TOP or
                       Intent.FLAG_ACTIVITY_SINGLE_TOP or
                       Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            }
            context.startActivity(intent)
            Log.d("SmsNotifyManager", "成功启动WarnActivity")
        } catch (e: Exception) {
            Log.e("SmsNotifyManager", "无法打开WarnActivity: ${e.message}", e)
        }
        
        // Analytics and reporting run only when no alert was already sounding before this message
        // and at least 60000 ms have passed. The time is stored before reporting.
        if (!wasAlerting && System.currentTimeMillis() - this.lastAlertTime >= 60000) {
            this.lastAlertTime = System.currentTimeMillis()
            
            // Text containing this marker, checked case-sensitively, is counted as the test event
            // and is never reported.
            if (fullMessage.contains("xx交警", false)) {
                MobclickAgent.onEvent(context, "Um_Event_Msg_Test")
            } else {
                // Other text is classified by length: more than 30 characters counts as normal, 30
                // or fewer as self-test. Both kinds are then reported.
                if (fullMessage.length > 30) {
                    MobclickAgent.onEvent(context, "Um_Event_Msg_Normal")
                } else {
                    MobclickAgent.onEvent(context, "Um_Event_Msg_Self_Test")
                }

                // 上报报警
                val reportUserJson = SettingsStore.getString("cur_user_key", "")
                val reportUser = if (reportUserJson.length > 0) SettingsStore.gson.fromJson(reportUserJson, UserModel::class.java) else null
                if (reportUser != null) {
                    val params = HashMap<String, Any?>()
                    params["token"] = reportUser.token
                    params["access"] = reportUser.access
                    params["count"] = reportUser.warnCount + 1
                    val config = ThreadPoolConfig()
                    config.name = "reportAlarm"
                    config.priority = Thread.MAX_PRIORITY
                    config.queueCapacity = 1
                    // 按配置类型创建线程池
                    val executor: Executor = when (config.type) {
                        1 -> ThreadPoolExecutor(
                            config.corePoolSize,
                            config.maxPoolSize,
                            config.keepAliveTime,
                            TimeUnit.SECONDS,
                            LinkedBlockingQueue<Runnable>(config.queueCapacity),
                            NamedThreadFactory(config.name, config.priority),
                            config.rejectedHandler
                        )
                        2 -> ThreadPoolExecutor(
                            0,
                            Int.MAX_VALUE,
                            60L,
                            TimeUnit.SECONDS,
                            SynchronousQueue<Runnable>(),
                            NamedThreadFactory(config.name, config.priority)
                        )
                        3 -> Executors.newSingleThreadExecutor(NamedThreadFactory(config.name, config.priority))
                        4 -> ScheduledThreadPoolExecutor(config.corePoolSize, NamedThreadFactory(config.name, config.priority))
                        else -> throw IllegalArgumentException("Unsupported type")
                    }
                    // A new executor is built for each report and the task runs asynchronously, so
                    // triggerAlert returns without waiting for the request.
                    val task = RequestTask(1, params, reportUser)
                    executor.execute(TaskRunnable(0, task))
                }
            }
        }
    }
}
