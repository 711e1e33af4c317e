/*
 * Reads three stored values in onCreate and shows them. Row clicks go to
 * NotifySettingClickListener (0 back, 1 way, 2 time, 3 speech) and the switch goes to
 * NotifySwitchListener. selectWay and selectTime turn a stored number into its label and are
 * public, so they can be called again after a change.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import android.view.View
import app.settings.SettingsStore
import app.ui.listeners.NotifySettingClickListener
import app.ui.listeners.NotifySwitchListener
import com.dradarix.nuobei.databinding.ActivityNotifySettingBinding
import com.dradarix.nuobei.model.NotifySettingModel

/** Alert form, duration and speech settings. */
class NotifySettingActivity : BaseActivity() {
    lateinit var binding: ActivityNotifySettingBinding

    // Types as the alert code reads them: a way below 2 rings, 2 only vibrates; a time is in
    // seconds, 0 alerting until stopped.
    val wayItems = listOf(NotifySettingModel(0, "响铃模式"), NotifySettingModel(2, "振动模式"))
    val timeItems = listOf(
        NotifySettingModel(0, "持续提醒"),
        NotifySettingModel(30, "30秒"),
        NotifySettingModel(60, "1分钟"),
        NotifySettingModel(180, "3分钟")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotifySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val mmkv = SettingsStore.mmkv
        binding.titleBar.setBackOnClickListener(NotifySettingClickListener(this, 0))
        binding.wayLayout.setOnClickListener(NotifySettingClickListener(this, 1))
        binding.timeLayout.setOnClickListener(NotifySettingClickListener(this, 2))
        // Speech defaults to on: with a missing store, null != false also gives 1.
        binding.speechSwitch.setSwitch(if (mmkv?.decodeBool("speech_switch_key", true) != false) 1 else 0)
        binding.speechSwitch.setOnCheckedChangeListener(NotifySwitchListener(this, 0))
        binding.speechLayout.setOnClickListener(NotifySettingClickListener(this, 3))
        val way = mmkv?.decodeInt("notify_way_key", 0) ?: 0
        selectWay(way)
        // The vibrate-only way (2 or more) has no sound to pick, so the sound row is hidden.
        if (way >= 2) binding.soundLayout.visibility = View.GONE
        selectTime(mmkv?.decodeInt("notify_time_key", 0) ?: 0)
    }

    fun selectWay(type: Int) {
        // Picks the last item whose type is not above the value: 0 or 1 shows 响铃模式, 2 or 3 shows
        // 振动模式.
        binding.wayLayout.setDesc(wayItems.last { it.type <= type }.text)
    }

    fun selectTime(type: Int) {
        // Needs an exact match; a value such as 90 finds no item and sets a null description.
        binding.timeLayout.setDesc(timeItems.find { it.type == type }?.text)
    }
}
