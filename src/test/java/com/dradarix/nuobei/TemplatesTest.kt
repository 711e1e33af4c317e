/*
 * Tests the SMS template screen, the custom-template editor, the notification settings screen, the
 * speech-sentence editor and the person screen's user display, plus AppUtils.isValidName. Built-in
 * template states are read from each row's switch in the RecyclerView and kept through
 * EventLogger's switch store, keyed by title. Reopening the screen with templates() shows what was
 * saved. The custom template is stored as JSON under custom_sms_key, and its switch sits outside
 * the list. Most tests rebuild an activity to prove a change persisted, and they pump the main
 * looper after building so list rows are bound.
 */
package com.dradarix.nuobei

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import app.battery.AppUtils
import app.settings.SettingsStore
import com.dradarix.nuobei.manager.DataParserManager
import com.dradarix.nuobei.model.SmsContent
import com.dradarix.nuobei.view.activity.NotifySettingActivity
import com.dradarix.nuobei.view.activity.SmsEditActivity
import com.dradarix.nuobei.view.activity.SmsManagerActivity
import com.dradarix.nuobei.view.activity.SpeechEditActivity
import com.dradarix.nuobei.view.adapter.SmsListAdapter
import com.dradarix.nuobei.view.fragment.PersonFragment
import logging.EventLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// A tall screen, so that every built-in template row is laid out.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class TemplatesTest {
    /**
     * Built-in template titles in list order; rows are addressed by their index in this list.
     */
    private val titles = listOf("通用模板", "违停抓拍提醒", "临停记录提醒", "挪车通知")

    /**
     * Idling after setup lets the RecyclerView lay out and bind its rows, so their view holders
     * exist.
     */
    private fun templates() = Robolectric.buildActivity(SmsManagerActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * A row that was not laid out has no view holder and fails the cast; the tall-screen qualifier
     * keeps all four rows laid out.
     */
    private fun row(a: SmsManagerActivity, i: Int) =
        (a.binding.recyclerView.findViewHolderForAdapterPosition(i) as SmsListAdapter.ListViewHolder).enabledSwitch

    private fun states(a: SmsManagerActivity) = titles.indices.map { row(a, it).isChecked }

    private fun customSwitch(a: SmsManagerActivity) =
        a.binding.customContent.root.findViewById<Switch>(R.id.switch_enabled)

    @Test
    fun listsBuiltInTemplatesAndKeepsTheLastOneOn() {
        val a = templates()
        assertEquals(titles, (a.binding.recyclerView.adapter as SmsListAdapter).items.map { it.title })
        // Only the first template is on by default; turning off the only one that is on is refused
        // with a toast, and its switch stays on.
        assertEquals(listOf(true, false, false, false), states(a))
        row(a, 0).performClick()
        assertTrue(row(a, 0).isChecked)
        assertEquals("至少需要保持一个内置模板开启", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun switchedOffTemplateStaysOffAndLastEnabledRuleCountsCurrentState() {
        var a = templates()
        // Turning row 1 on and then row 0 off leaves row 1 as the only one on; the refusal that
        // follows shows the rule counts toggles made earlier in the same session.
        row(a, 1).performClick()
        row(a, 0).performClick()
        assertEquals(listOf(false, true, false, false), states(a))
        // Within one session the count sees the earlier toggles: row 1 is now the only one on.
        row(a, 1).performClick()
        assertTrue(row(a, 1).isChecked)
        // After reopening, the saved states return and row 1 is still protected; once row 3 is on,
        // row 1 may go off, and that also persists.
        a = templates()
        assertEquals(listOf(false, true, false, false), states(a))
        row(a, 1).performClick()
        assertTrue(row(a, 1).isChecked)
        row(a, 3).performClick()
        row(a, 1).performClick()
        assertEquals(listOf(false, false, false, true), states(templates()))
    }

    @Test
    fun allBuiltInsOffTurnsTheFirstBackOn() {
        // With every built-in template stored as off, opening the screen turns the first one back
        // on and saves it.
        titles.forEach { EventLogger.setSwitch(it, false) }
        assertEquals(listOf(true, false, false, false), states(templates()))
        assertTrue(EventLogger.getSwitch("通用模板", false))
    }

    @Test
    fun customTemplateIsEditedSavedAndListedEnabled() {
        val a = templates()
        // Tapping the custom card opens the editor; its intent is kept so the result can be
        // delivered back.
        a.binding.customContent.root.performClick()
        val request = shadowOf(a).nextStartedActivity
        val edit = Robolectric.buildActivity(SmsEditActivity::class.java, request).setup().get()
        // The space in the title fails the name check; the keyword text with a full-width comma
        // passes, as the isValidName cases show.
        edit.binding.titleEdit.setText("测 试")
        edit.binding.allowEdit.setText("违停，挪车")
        edit.binding.saveButton.performClick()
        assertEquals("标题不能为空或空格，不能包含特殊字符", ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
        edit.binding.titleEdit.setText("测试")
        edit.binding.saveButton.performClick()
        assertTrue(edit.isFinishing)
        // Hands the editor's result to the list screen by hand, since the two activities are built
        // separately.
        shadowOf(a).receiveResult(request, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertEquals("测试", a.binding.customContent.titleText.text.toString())
        assertEquals("关键词: 违停，挪车", a.binding.customContent.allowText.text.toString())
        assertTrue(customSwitch(a).isChecked)
        val again = templates()
        assertEquals("测试", again.binding.customContent.titleText.text.toString())
        assertTrue(customSwitch(again).isChecked)
        // The saved custom template comes last among all keyword entries.
        val custom = DataParserManager.getAllKeywordsData(RuntimeEnvironment.getApplication()).last()
        assertEquals("违停，挪车" to true, custom.allow to custom.enabled)
        // Opened with no template, the editor saves a new custom one, which stays editable.
        val blank = Robolectric.buildActivity(SmsEditActivity::class.java).setup().get()
        blank.binding.titleEdit.setText("新建")
        blank.binding.allowEdit.setText("挪车")
        blank.binding.saveButton.performClick()
        // An editor opened with no template saves the new one with type 1, the same type the
        // custom JSON in the next test uses.
        assertEquals(1, SettingsStore.gson.fromJson(SettingsStore.getString("custom_sms_key", ""), SmsContent::class.java).type)
    }

    @Test
    fun customSwitchTurnsOnOnlyWithContent() {
        var a = templates()
        // With no custom content, the switch refuses to turn on.
        customSwitch(a).performClick()
        assertFalse(customSwitch(a).isChecked)
        assertEquals("请先编辑自定义模版内容", ShadowToast.getTextOfLatestToast())
        // Stores custom content whose switch is off under its title; it can then be turned on, and
        // it stays on after reopening.
        SettingsStore.putString("custom_sms_key", """{"title":"测试","allow":"挪车","block":"","type":1,"enabled":false}""")
        EventLogger.setSwitch("测试", false)
        a = templates()
        assertFalse(customSwitch(a).isChecked)
        customSwitch(a).performClick()
        assertTrue(customSwitch(templates()).isChecked)
    }

    @Test
    fun isValidNameRules() {
        // Keywords may be separated only by the full-width comma; a space, an ASCII comma, a
        // leading, trailing or doubled separator, and punctuation all fail. An empty name passes
        // only when the second argument is true.
        assertTrue(AppUtils.isValidName("违停，挪车", false))
        assertTrue(AppUtils.isValidName("", true))
        assertFalse(AppUtils.isValidName("", false))
        listOf("测 试", "违停,挪车", "，违停", "违停，", "违停，，挪车", "违停!").forEach {
            assertFalse(it, AppUtils.isValidName(it, true))
        }
    }

    /**
     * Opens a settings row's picker dialog, chooses the item at position, then idles so the choice
     * is applied and the dialog closes.
     */
    private fun pick(layout: View, position: Int) {
        layout.performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list_view)
        list.performItemClick(null, position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun notifySettingsVibrateDurationAndSpeech() {
        val a = Robolectric.buildActivity(NotifySettingActivity::class.java).setup().get()
        // Item 1 of the mode picker is vibrate, which hides the sound row; item 2 of the time
        // picker stores 60, shown below as one minute.
        pick(a.binding.wayLayout, 1)
        assertEquals(View.GONE, a.binding.soundLayout.visibility)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        pick(a.binding.timeLayout, 2)
        assertEquals(60, SettingsStore.mmkv!!.decodeInt("notify_time_key", 0))
        // In vibrate mode, toggling speech is refused with a toast and the switch keeps its state.
        a.binding.speechSwitch.binding.switchButton.performClick()
        assertEquals("振动模式下不支持语音播放", ShadowToast.getTextOfLatestToast())
        assertTrue(a.binding.speechSwitch.binding.switchButton.isChecked)
        // A new screen reads back the stored mode and time.
        val b = Robolectric.buildActivity(NotifySettingActivity::class.java).setup().get()
        assertEquals(View.GONE, b.binding.soundLayout.visibility)
        assertEquals("振动模式", b.binding.wayLayout.binding.desc.text.toString())
        assertEquals("1分钟", b.binding.timeLayout.binding.desc.text.toString())
    }

    @Test
    fun savedSpeechSentenceShownOnReopening() {
        val a = Robolectric.buildActivity(SpeechEditActivity::class.java).setup().get()
        a.binding.speechContent.setText("请尽快挪车，谢谢")
        // Tapping the stop button finishes the editor, and the sentence is still there on
        // reopening, so it was saved.
        a.binding.stopButton.performClick()
        assertTrue(a.isFinishing)
        val b = Robolectric.buildActivity(SpeechEditActivity::class.java).setup().get()
        assertEquals("请尽快挪车，谢谢", b.binding.speechContent.text.toString())
    }

    @Test
    fun storedUserIsReadByPersonScreen() {
        TestSupport.storeUser(TestSupport.member(86_400_000L))
        // A plain AppCompatActivity hosts the fragment, so it runs without the main activity;
        // commitNow attaches it at once.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = PersonFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("测试用户", fragment.binding.m.text.toString())
        assertTrue(fragment.binding.o.text.startsWith("会员将于"))
    }
}
