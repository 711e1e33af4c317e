/*
 * Drives the permission screens, the setup guides, the test-alert sender and the phone-number
 * parser under Robolectric, asserting on dialogs, permission requests, started intents, spoken
 * text and toasts. Each test builds its activity afresh, clicks views through their bindings and
 * reads the results through Robolectric shadows. dialog() always takes the most recently shown
 * dialog, so it must be called after the click that opens it. The voice helper resets
 * SpeechManager.tts so each guide creates its own engine, completes the engine's init by hand and
 * advances the main looper so queued speech runs.
 */
package com.dradarix.nuobei

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.View
import app.alert.SpeechManager
import app.settings.SettingsStore
import app.util.AppUtils
import com.dradarix.nuobei.view.activity.*
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    /**
     * Casts the latest shown dialog to ConfirmDialog, so the test fails if no dialog was shown or
     * it is some other kind.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as ConfirmDialog
    /**
     * Takes the next intent from the shadow's queue of started activities, so each call returns a
     * different intent, and null once the queue is empty.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun mustScreenGrantsSmsThroughDialog() {
        val a = Robolectric.buildActivity(MustPermissionActivity::class.java).setup().get()
        // With neither SMS permission granted, the first tap opens the request dialog.
        a.binding.itemSms.performClick()
        assertEquals("申请短信权限", dialog().binding.titleText.text)
        dialog().binding.confirmButton.performClick()
        // Robolectric records the request instead of showing a system prompt; both SMS permissions
        // go in one request, read first.
        val req = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS), req.requestedPermissions.toList())
        // The request was left unanswered, so the second tap's dialog offers a secondary button
        // that opens this app's details page in system settings.
        a.binding.itemSms.performClick()
        dialog().button.performClick()
        val i = started(a)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.action)
        assertEquals("package:" + a.packageName, i.dataString)
    }

    @Test
    fun selfStartConfirmedAfterGuideIsRecorded() {
        val c = Robolectric.buildActivity(MustPermissionActivity::class.java).setup()
        c.get().binding.itemSelfStart.performClick()
        assertEquals(GuideSelfStartActivity::class.java.name, started(c.get()).component!!.className)
        // Pausing and resuming stands for coming back from the guide; the screen then asks whether
        // self-start was set, and confirming stores the flag and relabels the row.
        c.pause().resume()
        dialog().binding.confirmButton.performClick()
        assertTrue(SettingsStore.mmkv!!.getBoolean("self_start_key", false))
        assertEquals("已授权", c.get().binding.itemSelfStart.binding.action.text)
    }

    /**
     * Sets the device maker and brand, then opens the power guide with the intent the
     * important-permission screen started. It checks how many step titles are visible and which
     * settings action the go button starts, using maker as the assertion message.
     */
    private fun powerGuide(maker: String, steps: Int, settings: String) {
        ShadowBuild.setManufacturer(maker)
        ShadowBuild.setBrand(maker)
        val imp = Robolectric.buildActivity(ImportantPermissionActivity::class.java).setup().get()
        imp.binding.itemPower.performClick()
        val g = Robolectric.buildActivity(GuidePowerActivity::class.java, started(imp)).setup().get()
        val shown = listOf(g.binding.tvTitle1, g.binding.tvTitle2, g.binding.tvTitle3).count { it.visibility == View.VISIBLE }
        assertEquals(maker, steps, shown)
        g.binding.btnGo.performClick()
        assertEquals(settings, started(g).action)
    }

    @Test
    fun powerGuideFollowsDeviceMaker() {
        // One maker gets two steps and the app-details page; the other gets one step and the
        // general settings page.
        powerGuide("Xiaomi", 2, Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        powerGuide("samsung", 1, Settings.ACTION_SETTINGS)
    }

    @Test
    fun helpScreenOpensLockGuide() {
        val a = Robolectric.buildActivity(HelpPermissionActivity::class.java).setup().get()
        a.binding.itemLock.performClick()
        assertEquals(GuideLockActivity::class.java.name, started(a).component!!.className)
    }

    /** Taps the guide's voice button and lets the speech run; returns the guide and what was spoken. */
    private fun voice(guide: Class<out GuideCommonActivity>): Pair<GuideCommonActivity, List<String>> {
        // Registers Chinese as available so that a language check for it succeeds on the shadow
        // engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE)
        // Clears any engine left by an earlier test, so the button click creates a new one whose
        // shadow can be read below.
        SpeechManager.tts = null
        val g = Robolectric.buildActivity(guide).setup().get()
        g.binding.btnVoice.performClick()
        val tts = shadowOf(SpeechManager.tts)
        // Calling the init listener by hand with SUCCESS is what lets speech start on the shadow
        // engine.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Advances the looper clock ten seconds so delayed, repeated speech can run; the guide
        // test's count of at least two readings of step one depends on this window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Ends the speech so it does not carry into later tests.
        SpeechManager.stopSpeaking()
        return g to tts.spokenTextList
    }

    @Test
    fun guideSpeaksStepsInLoopAndOpensScreen() {
        val (g, spoken) = voice(GuideLockActivity::class.java)
        // The lock guide reaches its target through an intent in the home category.
        assertTrue(started(g).hasCategory(Intent.CATEGORY_HOME))
        assertTrue(spoken.contains("全部设置完毕后请返回挪呗应用，并检测状态"))
        // Step one's title spoken twice or more shows the steps are read in a loop.
        assertTrue(spoken.count { it == g.binding.tvTitle1.text } >= 2)
    }

    @Test
    fun notifyFixGuideSpeaksItsLinesAndOpensBothScreens() {
        val (g, spoken) = voice(GuideUseNotifyFixActivity::class.java)
        // The latest start comes first: notification access, on top of the app details.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started(g).action)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(g).action)
        assertTrue(spoken.containsAll(listOf(g.binding.tvTitle2.text, "设置完毕后请返回挪呗应用，继续完成“通知使用权限”的开启")))
    }

    @Test
    fun testAlertValidatesAsksAndSends() {
        val a = Robolectric.buildActivity(SendSmsActivity::class.java).setup().get()
        val b = a.sendSmsBinding
        // Ten digits keep the send button disabled; eleven enable it.
        b.phoneInput.setText("1381234567")
        assertFalse(b.sendButton.isEnabled)
        b.phoneInput.setText("13812345678")
        assertTrue(b.sendButton.isEnabled)
        b.sendButton.performClick()
        assertEquals("申请发送短信权限", dialog().binding.titleText.text)
        dialog().binding.confirmButton.performClick()
        assertEquals(listOf(Manifest.permission.SEND_SMS), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        // Once the permission is granted, the second tap sends directly, with no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS)
        b.sendButton.performClick()
        // The shadow of the default SmsManager keeps the parameters of the last text it was asked
        // to send.
        val sms = shadowOf(android.telephony.SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("13812345678", sms.destinationAddress)
        assertEquals("测试短信已发送，请留意提醒", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun parsePhoneNumberRules() {
        val ok = AppUtils.parsePhoneNumber("13812345678")
        assertTrue(ok.isValid)
        // A valid number is grouped 3-4-4 with spaces: 13812345678 becomes "138 1234 5678".
        assertEquals("138 1234 5678", ok.formattedNumber)
        // Each invalid input maps to the exact error it must produce: empty, non-digit, ten
        // digits, a first digit other than 1, and an eleven-digit number starting 12. Every
        // failure leaves formattedNumber equal to the raw input.
        mapOf(
            "" to "请输入手机号", "1381234567a" to "手机号必须全是数字", "1381234567" to "手机号必须是11位数字",
            "23812345678" to "手机号必须以1开头", "12812345678" to "手机号格式不正确"
        ).forEach { (n, msg) ->
            val r = AppUtils.parsePhoneNumber(n)
            assertFalse(n, r.isValid)
            assertEquals(msg, r.errorMessage)
            assertEquals(n, r.formattedNumber)
        }
    }
}
