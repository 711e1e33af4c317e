/*
 * Exercises the app's shell under Robolectric against a local AppServer: the consent screen, the
 * main activity's pages, the home screen's membership display and permission rows, the master
 * switch, the clock check and the start-up version and user refresh. Before each test, setUp
 * clears MainActivity.running and starts the server on a free port. Every MainActivity built
 * through launch is kept in mains, so tearDown can pause, stop and destroy it before the server
 * stops. Stored state is read straight from SettingsStore's MMKV keys, and work that needs the
 * server is awaited with TestSupport.waitFor, which pumps the main looper.
 */
package com.dradarix.nuobei

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.graphics.Color
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import app.settings.SettingsStore
import com.dradarix.nuobei.TestSupport.member
import com.dradarix.nuobei.TestSupport.storeUser
import com.dradarix.nuobei.view.activity.CtaActivity
import com.dradarix.nuobei.view.activity.ImportantPermissionActivity
import com.dradarix.nuobei.view.activity.LoginActivity
import com.dradarix.nuobei.view.activity.MainActivity
import com.dradarix.nuobei.view.activity.MustPermissionActivity
import com.dradarix.nuobei.view.activity.VipActivity
import com.dradarix.nuobei.view.activity.WebViewActivity
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import com.dradarix.nuobei.view.fragment.HomeFragment
import com.dradarix.nuobei.view.fragment.PersonFragment
import com.dradarix.nuobei.view.fragment.ShopFragment
import com.dradarix.nuobei.view.service.NuoBeiNotifyListenerService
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.AppServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 86_400_000L
    /**
     * Controllers of every launched main activity, so that tearDown can end each one's lifecycle.
     */
    private val mains = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        // A static flag shared across tests; clearing it gives every test the same starting state.
        MainActivity.running = false
        TestSupport.startServer()
    }

    @After
    fun tearDown() {
        mains.forEach { it.pause().stop().destroy() }
        TestSupport.stopServer()
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).also { mains += it }.setup()
    /**
     * Fails unless exactly one HomeFragment is attached.
     */
    private fun home(a: MainActivity) = a.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    private fun dialog() = ShadowDialog.getLatestDialog() as ConfirmDialog
    /**
     * Class name of the next queued start, or null when nothing was started; each call consumes
     * one intent.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    /**
     * Reads the master switch flag, which counts as false when unset.
     */
    private fun switchOn() = SettingsStore.mmkv!!.decodeBool("total_switch_key", false)

    @Test
    fun consentAgreeOpensMainAndLaterStartsSkipIt() {
        val cta = Robolectric.buildActivity(CtaActivity::class.java).setup().get()
        // The first start shows the consent dialog.
        assertEquals("用户服务协议和隐私政策概要", dialog().binding.titleText.text.toString())
        dialog().binding.confirmButton.performClick()
        assertTrue(SettingsStore.mmkv!!.decodeBool("agree_cta_key", false))
        assertEquals(MainActivity::class.java.name, started(cta))
        assertTrue(cta.isFinishing)
        // After consent, a second start goes straight to the main activity; a shown-dialog count
        // of one below proves it opened no dialog of its own.
        val again = Robolectric.buildActivity(CtaActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, started(again))
        assertTrue(again.isFinishing)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun consentLinksOpenPrivacyPolicyAndUserAgreement() {
        val cta = Robolectric.buildActivity(CtaActivity::class.java).setup().get()
        val view = dialog().contentText
        val text = view.text as Spanned
        for ((link, title, page) in listOf(
            Triple("《隐私政策》", "挪呗隐私政策", "privacy_policy"),
            Triple("《用户协议》", "挪呗用户协议", "user_agreement"))) {
            // Finds the link text in the dialog body and clicks the single clickable span covering
            // it, as a tap on the link would.
            val at = text.indexOf(link)
            text.getSpans(at, at + link.length, ClickableSpan::class.java).single().onClick(view)
            val intent = shadowOf(cta).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, intent.component?.className)
            assertEquals(title, intent.getStringExtra("title"))
            assertEquals("https://docs.example/$page.html", intent.getStringExtra("url"))
        }
        // Following a link leaves the consent screen open.
        assertFalse(cta.isFinishing)
    }

    @Test
    fun consentDisagreeFinishes() {
        val cta = Robolectric.buildActivity(CtaActivity::class.java).setup().get()
        // The secondary button declines consent.
        dialog().button.performClick()
        assertTrue(cta.isFinishing)
        assertNull(started(cta))
        assertFalse(SettingsStore.mmkv!!.decodeBool("agree_cta_key", false))
    }

    @Test
    fun bottomNavigationSwitchesPagesAndSameVersionOffersNoUpdate() {
        val a = launch().get()
        val pager = a.binding.viewPager
        assertTrue(home(a).isResumed)
        // Page 1 is checked by asking the adapter for it rather than by navigating to it.
        assertTrue((pager.adapter as MainActivity.PageAdapter).createFragment(1) is ShopFragment)
        a.binding.navView.selectedItemId = R.id.navigation_setting
        // Lets the pager's page change and the fragment lifecycle run on the looper clock before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(2, pager.currentItem)
        assertTrue(a.supportFragmentManager.fragments.any { it is PersonFragment && it.isResumed })
        a.binding.navView.selectedItemId = R.id.navigation_home
        assertEquals(0, pager.currentItem)
        // Waits for the start-up version check to store the server's version code 1; because it
        // matches, no update dialog must follow.
        TestSupport.waitFor { SettingsStore.mmkv!!.decodeInt("server_version_key", 0) == 1 }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun homeShowsLoginPromptThenHalfDayInRed() {
        val c = launch()
        val h = home(c.get())
        assertEquals("请登录", h.binding.tvName.text.toString())
        // With no user, the master switch stays off; the default of true proves the key was really
        // written as false.
        assertFalse(SettingsStore.mmkv!!.decodeBool("total_switch_key", true))
        // 43,200,000 ms is half a day, shown as 0.5 once the resume refreshes the home screen, and
        // red because it is under the threshold.
        storeUser(member(43_200_000))
        c.pause().resume()
        assertEquals("0.5", h.binding.tvTime.text.toString())
        assertEquals(Color.RED, h.binding.tvTime.currentTextColor)
    }

    @Test
    fun membershipDaysAndColours() {
        val h = home(launch().get())
        val t = h.binding.tvTime
        // Stores a member whose membership ends ms from now, with warns warnings, refreshes the
        // home screen and returns the days text and its colour.
        fun show(ms: Long, warns: Int = 0): Pair<String, Int> {
            storeUser(member(ms).apply { warnCount = warns })
            h.updateUserInfo()
            return t.text.toString() to t.currentTextColor
        }
        // Expired membership shows 0 rather than a negative count, with the expiry hint.
        assertEquals("0" to Color.RED, show(-1000))
        assertEquals("您的会员已到期，请尽快续费", h.binding.tvExpiredHint.text.toString())
        // 100,000 ms is about 0.0012 days, yet it shows 0.1, so a small positive remainder is
        // never shown as zero.
        assertEquals("0.1" to Color.RED, show(100_000))
        assertEquals("1.0" to Color.RED, show(day))
        // At 1.5 days the text takes the primary colour instead of red, and the hint switches to
        // the end-date wording.
        assertEquals("1.5" to h.requireContext().getColor(R.color.primary), show(day * 3 / 2, 3))
        assertTrue(h.binding.tvExpiredHint.text.startsWith("会员将于 "))
        assertEquals("450", h.binding.tvCount.text.toString())
    }

    @Test
    fun homePermissionRowsShowTheirItemAndOpenTheirScreen() {
        val a = launch().get()
        val b = home(a).binding
        // Both rows share one layout: a title, a visible subtitle, an icon and the same action
        // text; each row opens its own permission screen.
        for ((row, title, screen) in listOf(Triple(b.ivPayNotify, "必要权限", MustPermissionActivity::class.java),
                Triple(b.ivSystemNotify, "重要权限", ImportantPermissionActivity::class.java))) {
            assertEquals(title, row.binding.title.text)
            assertEquals(View.VISIBLE, row.binding.subtitle.visibility)
            assertTrue(row.binding.icon.drawable != null)
            assertEquals("去查看", row.binding.action.text)
            row.performClick()
            assertEquals(screen.name, started(a))
        }
    }

    @Test
    fun soundButtonTogglesVibrateAndRing() {
        val h = home(launch().get())
        // The first tap switches ring mode to vibrate, stored as notify_way 2, and the second
        // returns it to 0; each default differs from the expected value, so a pass proves a write.
        h.binding.ivSound.performClick()
        assertEquals("振动模式", h.binding.tvNotifyMode.text.toString())
        assertEquals(2, SettingsStore.mmkv!!.decodeInt("notify_way_key", 0))
        assertEquals("已切换到振动模式", ShadowToast.getTextOfLatestToast())
        h.binding.ivSound.performClick()
        assertEquals("响铃模式", h.binding.tvNotifyMode.text.toString())
        assertEquals(0, SettingsStore.mmkv!!.decodeInt("notify_way_key", 2))
    }

    @Test
    fun switchOnWithPermissionsMissingOpensPermissionScreen() {
        val a = launch().get()
        storeUser(member(day))
        // With a member but no permissions, tapping the switch opens the must-permission screen
        // and leaves the switch off.
        home(a).binding.ivTotalSwitch.performClick()
        assertEquals(MustPermissionActivity::class.java.name, started(a))
        assertFalse(switchOn())
    }

    @Test
    fun switchOnChecksLoginMembershipThenEachPermissionInOrder() {
        val a = launch().get()
        val sw = home(a).binding.ivTotalSwitch
        // Taps the switch and returns the latest toast, which is how each missing prerequisite is
        // reported.
        fun tap(): String? { sw.performClick(); return ShadowToast.getTextOfLatestToast() }
        // The checks run in a fixed order, and each failing one stops the tap: login, membership,
        // notification permission, SMS permissions, self-start flag, then notification-listener
        // access.
        assertEquals("请先登录", tap())
        assertEquals(LoginActivity::class.java.name, started(a))
        storeUser(member(-1000))
        assertEquals("你的会员已到期，请及时充值", tap())
        assertEquals(VipActivity::class.java.name, started(a))
        storeUser(member(day))
        assertEquals(a.getString(R.string.show_necessary_permission), tap())
        val app = shadowOf(a.application)
        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(a.getString(R.string.show_sms_text), tap())
        app.grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
        assertEquals(a.getString(R.string.show_selfstart_setting), tap())
        SettingsStore.put("self_start_key", true)
        assertEquals("请先打开接收通知使用权限", tap())
        // Listing the app's listener service in this secure setting is what grants notification
        // access in the test.
        Settings.Secure.putString(a.contentResolver, "enabled_notification_listeners",
            ComponentName(a, NuoBeiNotifyListenerService::class.java).flattenToString())
        sw.performClick()
        // Turning on is delayed: the flag is still false right after the tap and becomes true
        // within one second of looper time.
        assertFalse(switchOn())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(switchOn())
    }

    @Test
    fun switchOffAsksForConfirmation() {
        val sw = home(launch().get()).binding.ivTotalSwitch
        SettingsStore.put("total_switch_key", true)
        sw.performClick()
        // Switching off asks first; the secondary button keeps the service on, and confirming
        // turns it off.
        assertEquals("关闭后将无法收到短信提醒，确定要关闭服务吗？", dialog().contentText.text.toString())
        dialog().button.performClick()
        assertTrue(switchOn())
        sw.performClick()
        dialog().binding.confirmButton.performClick()
        assertFalse(switchOn())
    }

    @Test
    fun clockBeforeStoredRunTimeShowsWarningUntilFixed() {
        // A stored run time one day ahead of now makes the device clock look set backwards, which
        // raises the warning.
        SettingsStore.putLong("today_run_time", System.currentTimeMillis() + day)
        val c = launch()
        val d = dialog()
        assertTrue(d.isShowing)
        assertEquals("警告", d.binding.titleText.text.toString())
        // The warning has no secondary button to close it.
        assertEquals(View.GONE, d.button.visibility)
        SettingsStore.putLong("today_run_time", 0)
        // Resuming reruns the clock check, and with the stored time reset to 0 the dialog is
        // closed.
        c.pause().resume()
        assertFalse(d.isShowing)
    }

    @Test
    fun newerServerVersionOffersUpdate() {
        // The server's version object is changed in place before launch, so the start-up check
        // sees a newer code.
        AppServer.version.versionCode = 2
        AppServer.version.desc = "修复若干问题"
        launch()
        TestSupport.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("发现新版本", dialog().binding.titleText.text.toString())
        assertEquals("修复若干问题", dialog().contentText.text.toString())
        assertEquals(View.VISIBLE, dialog().button.visibility)
    }

    @Test
    fun startRefreshesKnownUserAndLogsOutUnknownToken() {
        // A user known to the server is stored with a stale name; the start-up refresh replaces it
        // with the server's record.
        storeUser(TestSupport.serverUser("code1").apply { name = "旧名字" })
        launch()
        TestSupport.waitFor { SettingsStore.getString("cur_user_key", "").contains("微信用户") }
        // The first activity is ended and removed from mains so that tearDown does not end it a
        // second time.
        mains.removeAt(0).pause().stop().destroy()
        // This member's token is unknown to the server, so the next start's refresh is rejected,
        // the stored user is cleared and a toast reports it.
        storeUser(member(day))
        val h = home(launch().get())
        // The default of "x" means only a key really set to empty passes.
        TestSupport.waitFor { SettingsStore.getString("cur_user_key", "x").isEmpty() }
        assertEquals("您已被踢出", ShadowToast.getTextOfLatestToast())
        assertEquals("请登录", h.binding.tvName.text.toString())
    }
}
