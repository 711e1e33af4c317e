/*
 * Drives the account screens end to end under Robolectric against a local server that each test
 * starts and tears down, and checks toasts, views and the user JSON kept in settings. Helpers open
 * the main screen on the Person tab, answer the newest confirm dialog and launch single
 * activities. Most checks wait for asynchronous server replies before asserting. Tests that store
 * a user rely on the Person tab's start-up check replacing that user's name with the server's.
 * Payment and reward-ad fakes are global, so teardown puts them back after every test.
 */
package com.dradarix.nuobei

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView
import ads.reward.AdManagerHolder
import app.notify.ui.LoadingDialogHelper
import app.settings.SettingsStore
import com.alipay.sdk.app.PayTask
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dradarix.nuobei.TestSupport.waitFor
import com.dradarix.nuobei.model.*
import com.dradarix.nuobei.view.activity.*
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import com.dradarix.nuobei.view.fragment.PersonFragment
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.AppServer

/** Account and membership on the Person tab, VIP, free VIP, invite, share and about screens. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * One day in milliseconds, 86,400,000, used for membership lengths and their bounds.
     */
    private val day = 24 * 3600_000L

    @Before fun up() = TestSupport.startServer()

    /**
     * Restores the shared fakes: the payment result that the purchase test sees as a cancel, no
     * granted ad reward and no open loading dialog, so a success set in one test does not leak
     * into the next.
     */
    @After fun down() {
        PayTask.setResultStatus("6001")
        TTRewardVideoAd.setRewardGranted(false)
        LoadingDialogHelper.dismiss(RuntimeEnvironment.getApplication())
        TestSupport.stopServer()
    }

    /**
     * Null when no user is stored, since the key then holds an empty string; otherwise the stored
     * JSON is parsed back into a UserModel.
     */
    private fun stored(): UserModel? = SettingsStore.getString("cur_user_key", "")
        .takeIf { it.isNotEmpty() }?.let { SettingsStore.gson.fromJson(it, UserModel::class.java) }

    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** Main screen on Person with [user] stored (renamed, so the start's user check shows as [shown]). */
    private fun person(user: UserModel?, shown: String): PersonFragment {
        // Mutates the passed user before storing it, so the old name stays on screen until the
        // start's check writes the server's name back.
        user?.let { TestSupport.storeUser(it.apply { name = "旧名" }) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.navView.selectedItemId = R.id.navigation_setting
        var f: PersonFragment? = null
        // The fragment is looked up again on each poll because it attaches asynchronously after
        // the tab switch, and the text check ends the wait only once the expected name is shown.
        waitFor {
            f = main.supportFragmentManager.fragments.filterIsInstance<PersonFragment>().firstOrNull()
            f?.isResumed == true && f!!.binding.m.text == shown
        }
        return f!!
    }

    /**
     * True presses the dialog's confirm button and false its other button; the cast fails if the
     * newest dialog is not a ConfirmDialog.
     */
    private fun confirm(click: Boolean) {
        val d = ShadowDialog.getLatestDialog() as ConfirmDialog
        (if (click) d.binding.confirmButton else d.button).performClick()
    }

    private fun <T : android.app.Activity> launch(c: Class<T>) = Robolectric.buildActivity(c).setup().get()

    @Test fun loginStoresUserAndPersonShowsName() {
        val p = person(null, "请登录")
        p.binding.m.performClick()
        val intent = shadowOf(p.requireActivity()).nextStartedActivity
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.binding.loginButton.performClick()
        waitFor { login.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        val first = stored()!!
        assertTrue(first.token.isNotEmpty())
        waitFor { p.binding.m.text == "微信用户" }
        p.binding.h.performClick()
        confirm(true)
        val again = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(p.requireActivity()).nextStartedActivity).setup().get()
        again.binding.loginButton.performClick()
        waitFor { again.isFinishing }
        // The same invite code with a different token shows that the second sign-in reached the
        // same account and was given a new token.
        assertEquals(first.inviteCode, stored()!!.inviteCode)
        assertNotEquals(first.token, stored()!!.token)
    }

    @Test fun refreshUpdatesStoredUserOncePerMinute() {
        val u = TestSupport.serverUser("r")
        val p = person(u, "微信用户")
        TestSupport.post("/updateVip", mapOf("token" to u.token, "type" to 3))
        p.binding.ivRefresh.performClick()
        // The second tap lands while the first sync is still running, so it gets the syncing toast
        // instead of sending another request.
        p.binding.ivRefresh.performClick()
        assertEquals("正在同步信息，请稍后", ShadowToast.getTextOfLatestToast())
        toast("已更新")
        assertTrue(stored()!!.vipEnd > System.currentTimeMillis() + 2 * day)
        assertTrue(p.binding.o.text.startsWith("会员将于"))
        // A last refresh backdated to 59 seconds ago is still inside the one-minute limit, so the
        // tap is refused. Moving it back 2 seconds more gives 61 seconds, and the refresh goes
        // through.
        p.lastTimestamp = System.currentTimeMillis() - 59_000
        p.binding.ivRefresh.performClick()
        assertEquals("您的操作太频繁了~", ShadowToast.getTextOfLatestToast())
        p.lastTimestamp -= 2_000
        p.binding.ivRefresh.performClick()
        toast("已更新")
    }

    @Test fun logoutAndDeleteAfterConfirmation() {
        val u = TestSupport.serverUser("d")
        val p = person(u, "微信用户")
        p.binding.h.performClick()
        confirm(false)
        assertNotNull(stored())
        p.binding.h.performClick()
        confirm(true)
        assertNull(stored())
        assertEquals(LoginActivity::class.java.name, shadowOf(p.requireActivity()).nextStartedActivity.component!!.className)
        // The user is stored again so that the f view can delete the account, which clears the
        // user and resets the header to the sign-in prompt.
        TestSupport.storeUser(u)
        p.binding.f.performClick()
        confirm(true)
        toast("已注销")
        assertNull(stored())
        assertEquals("请登录", p.binding.m.text)
        val login = launch(LoginActivity::class.java)
        // A sign-in broadcast with the deleted user's code is answered that the account is
        // deleted, and no user is stored again.
        login.sendBroadcast(Intent("${login.packageName}.wxapi.LOGIN").setPackage(login.packageName).putExtra("code", "d"))
        toast("账号已注销，请联系客服恢复")
        assertNull(stored())
    }

    @Test fun vipPurchase() {
        TestSupport.storeUser(TestSupport.serverUser("v"))
        val vip = launch(VipActivity::class.java)
        waitFor { vip.adapter.itemCount == 3 }
        val first = vip.binding.priceRecycler.getChildAt(0)
        assertEquals("月度会员", first.findViewById<TextView>(R.id.tv_name).text)
        assertEquals("¥9.9", first.findViewById<TextView>(R.id.tv_real_money).text)
        // restoreButton starts the purchase; without the Alipay package installed it stops at a
        // toast.
        vip.binding.restoreButton.performClick()
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast())
        shadowOf(vip.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        vip.binding.restoreButton.performClick()
        toast("支付失败: 用户中途取消")
        val unpaid = TestSupport.post("/queryOrder", mapOf("token" to stored()!!.token, "out_trade_no" to AppServer.lastOrder()!!))
        assertEquals("订单未支付", unpaid.get("message").asString)
        PayTask.setResultStatus("9000")
        vip.binding.restoreButton.performClick()
        toast("会员开通成功")
        assertEquals("", SettingsStore.getString("out_trade_no", ""))
        val p = person(stored(), "微信用户")
        p.binding.ivRefresh.performClick()
        toast("已更新")
        // The purchase adds 31 days. The lower bound of 30.9 leaves 0.1 day, about 2.4 hours, for
        // the time the test itself takes.
        val days = (stored()!!.vipEnd - System.currentTimeMillis()) / day.toDouble()
        assertTrue("$days", days > 30.9 && days <= 31)
        assertTrue(p.binding.o.text.startsWith("会员将于"))
    }

    @Test fun freeVipNeedsWatchedAd() {
        TestSupport.storeUser(TestSupport.serverUser("f"))
        AdManagerHolder.initSdk(RuntimeEnvironment.getApplication())
        val a = launch(FreeVipActivity::class.java)
        assertEquals(setOf(1, 2, 3), AdManagerHolder.preloadedAds.keys)
        // With no reward granted, the watched ad gives nothing and the membership end stays 0.
        a.binding.option1.performClick()
        toast("需要完整看完才能领取奖励")
        assertEquals(0L, stored()!!.vipEnd)
        TTRewardVideoAd.setRewardGranted(true)
        a.binding.option2.performClick()
        toast("会员已到账")
        assertTrue(stored()!!.vipEnd > System.currentTimeMillis() + 47 * 3600_000L)
        assertEquals("会员已领取", a.binding.tvStatus.text)
        assertTrue(a.binding.tvVip.text.startsWith("会员将于"))
    }

    private fun invite(code: String): InviteCodeActivity {
        val a = launch(InviteCodeActivity::class.java)
        a.binding.inviteCodeEdit.setText(code)
        a.binding.submitButton.performClick()
        return a
    }

    @Test fun inviteCode() {
        val me = TestSupport.serverUser("me")
        val other = TestSupport.serverUser("other")
        // With no user signed in a well-formed code is not sent.
        assertFalse(invite(other.inviteCode).isFinishing)
        TestSupport.storeUser(me)
        invite("ABC12")
        assertEquals("请填写有效的邀请码", ShadowToast.getTextOfLatestToast())
        invite(me.inviteCode)
        assertEquals("不能填写自己的邀请码", ShadowToast.getTextOfLatestToast())
        // The next toast repeats the previous text, so the old one is cleared first; otherwise the
        // wait would pass on the stale toast.
        ShadowToast.reset()
        // A lowercased copy of one's own code is still recognised, so the comparison ignores case.
        invite(me.inviteCode.lowercase())
        toast("不能填写自己的邀请码")
        val a = invite(other.inviteCode.lowercase())
        toast("提交成功")
        assertTrue(a.isFinishing)
        // The accepted code is stored in the server's form, not as typed, and the reward adds
        // about 15 days, with a minute of slack.
        assertEquals(other.inviteCode, stored()!!.otherCode)
        val end = stored()!!.vipEnd
        assertTrue(end > System.currentTimeMillis() + 15 * day - 60_000)
        invite(TestSupport.serverUser("third").inviteCode)
        toast("已填写过邀请码")
        assertEquals(end, TestSupport.serverUser("me").vipEnd)
    }

    @Test fun inviteCodeFormat() {
        TestSupport.storeUser(TestSupport.serverUser("me"))
        // Empty, hyphenated and space-containing codes all fail the format check; the code is the
        // assertion message, so a failure names it.
        for (code in listOf("", "AB-12C", "ABC 12")) {
            invite(code)
            assertEquals(code, "请填写有效的邀请码", ShadowToast.getTextOfLatestToast())
        }
        invite("a1B2c3")
        toast("邀请码不存在")
    }

    @Test fun shareShowsAndCopiesInviteCode() {
        TestSupport.storeUser(TestSupport.member(day))
        val a = launch(ShareActivity::class.java)
        assertEquals("AB12CD", a.binding.tvInviteCode.text)
        a.binding.shareButton.performClick()
        // Sharing goes through a chooser, so the text to send sits in the intent wrapped under
        // EXTRA_INTENT.
        val sent = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("AB12CD"))
        a.binding.copyButton.performClick()
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("AB12CD", clip.getItemAt(0).text)
    }

    @Test fun versionAndPriceListSurviveParcel() {
        // Writes the value, rewinds the parcel so the creator reads from the first byte, then
        // recycles the parcel after reading.
        fun <T : Parcelable> trip(value: T, creator: Parcelable.Creator<T>): T {
            val parcel = Parcel.obtain()
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel).also { parcel.recycle() }
        }
        val version = VersionResponse(200, VersionModel(2, true, "新版本", listOf("a")), "ok")
        assertEquals(version, trip(version, VersionResponse.CREATOR))
        val prices = VipListResponse(200, "ok", listOf(PriceContent(1, "月卡", 9.9, 19.9), PriceContent(2, "年卡", 99.0, 199.0)))
        assertEquals(prices, trip(prices, VipListResponse.CREATOR))
    }

    @Test fun aboutShowsVersion() {
        assertEquals("版本号：v1.0", launch(AboutActivity::class.java).binding.tvVersion.text)
    }

    /** A token the server no longer knows (the user signed in elsewhere) is answered 401. */
    @Test fun unknownTokenIsRefused() {
        val old = TestSupport.serverUser("k")
        val p = person(old, "微信用户")
        // Signing in "k" again on the server replaces its token, so the token the app holds
        // becomes unknown.
        TestSupport.serverUser("k")
        p.binding.ivRefresh.performClick()
        toast("更新失败: 登录已失效，请重新登录")
        // Reopening the main screen with the stale user triggers the start's check, which signs
        // the user out and clears the stored copy.
        person(old, "请登录")
        assertEquals("您已被踢出", ShadowToast.getTextOfLatestToast())
        assertNull(stored())
    }
}
