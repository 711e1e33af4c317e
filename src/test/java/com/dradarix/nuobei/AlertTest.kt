/*
 * Feeds parking messages into the alert pipeline under Robolectric and checks the notification,
 * vibration, speech and warn screen that follow. Messages arrive as broadcast SMS, as posted
 * notifications or through direct calls. The helper singleton and the manager's last alert time
 * are shared by every test, so the time is cleared before each test and the alert is stopped after
 * it. Matching depends on stored settings: the master switch, the speech switch, template switches
 * and a stored member whose membership decides between a sounding alarm and a notification alone.
 * The service and worker tests use an in-memory WorkManager installed as the global instance.
 */
package com.dradarix.nuobei

import android.app.Notification
import android.app.NotificationManager
import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.alert.AlertHelper
import app.alert.SmsNotifyManager
import app.settings.SettingsStore
import com.dradarix.nuobei.helper.SMSCheckWorker
import com.dradarix.nuobei.helper.SyncTimeWorker
import com.dradarix.nuobei.model.SmsContent
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.view.activity.MainActivity
import com.dradarix.nuobei.view.activity.WarnActivity
import com.dradarix.nuobei.view.service.MonitorService
import com.dradarix.nuobei.view.service.NuoBeiNotifyListenerService
import logging.EventLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** The SMS alert pipeline: receiver, listener, matching, alert, warn screen, service, workers. */
@RunWith(RobolectricTestRunner::class)
class AlertTest {
    private val app: App = RuntimeEnvironment.getApplication() as App
    /**
     * One helper instance is shared across tests, which is why tearDown stops its alert.
     */
    private val helper = AlertHelper.getInstance()
    private val hit = "您的车辆违停，请尽快驶离"

    @Before
    fun setUp() {
        // A zero last alert time keeps an alert raised in an earlier test from holding back this
        // test's first one.
        SmsNotifyManager.lastAlertTime = 0
    }

    @After
    fun tearDown() {
        helper.stop()
        // Removes the in-memory WorkManager so that a later test does not schedule into this one's
        // instance.
        WorkManagerImpl.setDelegate(null)
    }

    /**
     * WorkManager as the manifest's startup provider sets it up on a device, here in memory; its
     * worker executor drops tasks, so workers run only where a test calls doWork.
     */
    private fun workManager(): WorkManagerImpl {
        val config = Configuration.Builder().setExecutor {}.build()
        // Setting it as the delegate makes code that asks WorkManager for its instance schedule
        // work here.
        return WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true).also { WorkManagerImpl.setDelegate(it) }
    }

    private fun switchOn(on: Boolean) = SettingsStore.putBoolean("total_switch_key", on)

    /**
     * Returns the text of the posted notification with this id, or null when none was posted; the
     * tests use id 2 for alerts and 101 for the membership notice.
     */
    private fun notifyText(id: Int): String? {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(nm).getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    }

    private fun vibrating() = shadowOf(helper.vibrator).isVibrating

    private fun spoken() = shadowOf(helper.tts).lastSpokenText

    private fun storedWarnCount() = SettingsStore.gson.fromJson(SettingsStore.getString("cur_user_key", ""), UserModel::class.java).warnCount

    /** A GSM SMS-DELIVER PDU from 1234 carrying [text] in UCS-2. */
    private fun pdu(text: String): ByteArray {
        val body = text.toByteArray(Charsets.UTF_16BE)
        // The last header entry is the body's byte length, two bytes per character in UTF-16BE.
        // toByte keeps only the low eight bits, so the length is right only for bodies up to 255
        // bytes.
        val head = intArrayOf(0, 4, 4, 0x81, 0x21, 0x43, 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, body.size)
        return head.map { it.toByte() }.toByteArray() + body
    }

    private fun sms(text: String) {
        app.sendBroadcast(Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", arrayOf<Any>(pdu(text))))
        // Idling the main looper runs the receiver and whatever it posts, so the checks below see
        // the result at once.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun matchingSmsRaisesAlertAndWarnScreenStopsIt() {
        TestSupport.storeUser(TestSupport.member(86_400_000))
        switchOn(true)
        // Robolectric's speech engine ends each sentence at once: speech would repeat under idle().
        SettingsStore.putBoolean("speech_switch_key", false)
        sms(hit)
        assertEquals(hit, notifyText(2))
        assertTrue(helper.isAlerting.get())
        assertTrue(vibrating())
        val warn = shadowOf(app).nextStartedActivity
        assertEquals(WarnActivity::class.java.name, warn.component?.className)

        val activity = Robolectric.buildActivity(WarnActivity::class.java, warn).setup().get()
        activity.binding.btnStop.performClick()
        assertFalse(helper.isAlerting.get())
        assertFalse(vibrating())
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun speechRepeatsWhileAlertingButNotForTestAlert() {
        TestSupport.storeUser(TestSupport.member(86_400_000))
        switchOn(true)
        val looper = shadowOf(Looper.getMainLooper())
        // The third argument marks a test alert: it still alerts, but it starts the warn screen
        // with noSpeak, and nothing is spoken even after the looper drains.
        SmsNotifyManager.handleMessage(app, "测试", true)
        assertTrue(helper.isAlerting.get())
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("noSpeak", false))
        looper.idle()
        assertNull(spoken())
        helper.stop()

        SmsNotifyManager.handleMessage(app, hit, false)
        // Speech posts itself again while the alert lasts, so the looper is stepped exactly four
        // times instead of being idled until empty.
        repeat(4) { looper.runOneTask() }
        val said = shadowOf(helper.tts).spokenTextList
        assertTrue(said.size > 1)
        // The first sentence and its repeats are the one the speech screen shows by default.
        assertEquals(setOf("挪呗提醒您，您的临停车辆已被记录，请尽快挪车！"), said.toSet())
        helper.stop()
        looper.idle()
        // Once the alert is stopped, draining the looper adds no further sentences.
        assertEquals(said.size, shadowOf(helper.tts).spokenTextList.size)
    }

    @Test
    fun blockWordOrSwitchOffStaySilent() {
        TestSupport.storeUser(TestSupport.member(86_400_000))
        switchOn(true)
        // The block word 退订 in the message suppresses both the notification and the warn screen.
        sms("$hit 退订回T")
        assertNull(notifyText(2))
        assertNull(shadowOf(app).nextStartedActivity)

        switchOn(false)
        sms(hit)
        // With the master switch off, a match only posts a notification asking the user to turn
        // alerts on; no vibration or speech starts.
        assertEquals("交警来了，请尽快挪车！！！为避免错过重要信息，请前往首页开启提醒", notifyText(2))
        assertFalse(helper.isAlerting.get())
        assertFalse(vibrating())
        assertNull(spoken())
    }

    @Test
    fun soundingAndSilencedAlarmsAreReported() {
        TestSupport.startServer()
        try {
            TestSupport.storeUser(TestSupport.serverUser("alert").apply { vipEnd = System.currentTimeMillis() + 86_400_000 })
            switchOn(true)
            SettingsStore.putBoolean("speech_switch_key", false)
            sms(hit)
            assertTrue(helper.isAlerting.get())
            // The report answers with the server's user, whose membership has ended.
            TestSupport.waitFor { storedWarnCount() == 1 }
            helper.stop()
            // Cleared again so that the second message is not held back by the first alert's time.
            SmsNotifyManager.lastAlertTime = 0
            sms(hit)
            assertEquals("交警来了，请尽快挪车！！！由于您的会员已到期，快移将不再提供响铃和振动提醒服务，为避免错过重要信息，请尽快充值",
                notifyText(2))
            assertFalse(helper.isAlerting.get())
            // The silenced alarm is reported too, which raises the count to 2.
            TestSupport.waitFor { storedWarnCount() == 2 }
        } finally {
            TestSupport.stopServer()
        }
    }

    @Test
    fun postedMessageNotificationReachesTheAlert() {
        TestSupport.storeUser(TestSupport.member(86_400_000))
        switchOn(true)
        val service = Robolectric.buildService(NuoBeiNotifyListenerService::class.java).create().get()
        fun post(pkg: String) {
            val n = Notification.Builder(app, "c").setContentText(hit).setCategory(Notification.CATEGORY_MESSAGE).build()
            service.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0))
        }
        // A message posted by the app itself is ignored; one from the messaging package raises the
        // alert.
        post(app.packageName)
        assertNull(notifyText(2))
        post("com.android.mms")
        assertEquals(hit, notifyText(2))
        assertTrue(helper.isAlerting.get())
    }

    @Test
    fun monitorServiceGoesForegroundAndSchedulesWorkers() {
        val wm = workManager()
        val service = Robolectric.buildService(MonitorService::class.java).create().get()
        TestSupport.waitFor { shadowOf(service).lastForegroundNotification != null }
        assertEquals("为防止错过违停短信，请前往开启提醒",
            shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(wm.getWorkInfosForUniqueWork("SMS_CHECK_WORK").get().isNotEmpty())
        assertTrue(wm.getWorkInfosForUniqueWork("SYNC_TIME_WORK").get().isNotEmpty())
        val pm = app.packageManager
        // The manifest must declare the remote-messaging service type together with its permission
        // for the service to go foreground with that type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING,
            pm.getServiceInfo(ComponentName(app, MonitorService::class.java), 0).foregroundServiceType)
        assertTrue(Manifest.permission.FOREGROUND_SERVICE_REMOTE_MESSAGING in
            pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    }

    @Test
    fun workersSucceed() {
        val wm = workManager()
        val ex = wm.workTaskExecutor
        // The parameters are built by hand so that each worker's doWork can be called directly,
        // since the dropping executor would never run them.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            wm.configuration.executor, ex, wm.configuration.workerFactory, WorkProgressUpdater(wm.workDatabase, ex),
            WorkForegroundUpdater(wm.workDatabase, wm.processor, ex))
        // With a stored member whose membership has ended, the time-sync worker posts the expiry
        // notice under id 101 and records today's run time.
        TestSupport.storeUser(TestSupport.member(-1000))
        assertEquals(ListenableWorker.Result.success(), SyncTimeWorker(app, params).doWork())
        assertEquals("您的VIP已到期，为防止错过违停短信，请及时领取会员", notifyText(101))
        assertTrue(SettingsStore.getLong("today_run_time") > 0)

        assertEquals(ListenableWorker.Result.success(), SMSCheckWorker(app, params).doWork())
        // The check worker leaves its unique work enqueued after it runs.
        assertTrue(wm.getWorkInfosForUniqueWork("SMS_CHECK_WORK").get().isNotEmpty())
    }

    @Test
    fun keywordRules() {
        fun match(msg: String) = SmsNotifyManager.matchKeyword(app, msg)
        // Built-in 通用模板: allow 车辆，驶离 (all needed), block 验证码，退订.
        assertTrue(match(hit))
        assertFalse(match("您的车辆已记录"))
        assertFalse(match("$hit 验证码"))
        // 违停抓拍提醒 is off by default, so its keyword alone does not match until switched on.
        assertFalse(match("违法停车"))
        EventLogger.setSwitch("违停抓拍提醒", true)
        assertTrue(match("违法停车"))
        // A custom template matches ignoring case; a later template's block word cannot undo an
        // earlier match.
        SettingsStore.putObject(SmsContent("自定义", "park", "车辆", 1, true), "custom_sms_key")
        assertTrue(match("PARK here"))
        assertTrue(match(hit))
        // Here the built-in template fails because 驶离 is missing, so only the custom template is
        // left, and its block word 车辆 rejects the message.
        assertFalse(match("park 车辆"))
    }
}
