/*
 * Shows a list of default SMS keyword entries plus one custom entry whose saved state is read and
 * reconciled before display. onCreate fills the items list shared with the adapter. It then loads
 * the custom entry from stored JSON, works out again whether it may be enabled using an
 * EventLogger switch, saves any change and renders it with showContent. Back, row-click and switch
 * events go to listeners built with this activity and an integer code.
 */
package com.dradarix.nuobei.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.dradarix.nuobei.R
import com.dradarix.nuobei.databinding.ActivitySmsListBinding
import com.dradarix.nuobei.manager.DataParserManager
import com.dradarix.nuobei.model.SmsContent
import com.dradarix.nuobei.view.adapter.SmsListAdapter
import logging.EventLogger
import app.ui.listeners.CallbackAdapter
import app.ui.listeners.SmsManagerClickListener
import app.ui.listeners.SmsSwitchListener
import app.settings.SettingsStore

class SmsManagerActivity : BaseActivity() {
    lateinit var binding: ActivitySmsListBinding
    var customSmsContent: SmsContent? = null
    /**
     * The adapter gets this same list instance, so it is refilled in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private val items = mutableListOf<SmsContent>()
    private lateinit var adapter: SmsListAdapter

    val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        CallbackAdapter(1, this)
    )

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySmsListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        adapter = SmsListAdapter(items, launcher, this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.titleBar.setBackOnClickListener(SmsManagerClickListener(this, DEFAULT_VALUE))
        val data = DataParserManager.getDefaultKeywordsData(this)
        // The custom entry is loaded only when default keyword data exists; with an empty result
        // customSmsContent stays null and the switch keeps its layout state.
        if (data.isNotEmpty()) {
            items.clear()
            items.addAll(data)
            adapter.notifyDataSetChanged()
            val switch = binding.customContent.root.findViewById<Switch>(R.id.switch_enabled)
            val json = SettingsStore.getString("custom_sms_key", "")
            if (json.isEmpty()) {
                customSmsContent = SmsContent("", "", "", 1, false)
                switch.isChecked = false
            } else {
                val content = Gson().fromJson(json, SmsContent::class.java)
                // Enabled needs a non-empty title, non-empty allow text and a true EventLogger
                // switch for that title. For example, title "A" with empty allow gives flag false,
                // so enabled is false whatever value was stored.
                val flag = content.title.isNotEmpty() && content.allow.isNotEmpty()
                val enabled =
                    if (content.title.isEmpty() || !EventLogger.getSwitch(
                            content.title,
                            flag
                        )
                    ) false else flag
                customSmsContent = content.copy(enabled = enabled)
                // A write-back happens only when the stored flag differs from the recomputed one,
                // which keeps EventLogger and the saved JSON in step.
                if (content.enabled != enabled) {
                    if (content.title.isNotEmpty()) EventLogger.setSwitch(content.title, enabled)
                    SettingsStore.putString(
                        "custom_sms_key",
                        Gson().toJson(customSmsContent)
                    )
                }
                showContent(customSmsContent!!)
                switch.isChecked = enabled
            }
        }
        binding.customContent.divider.visibility = View.GONE
        val s = binding.customContent.root.findViewById<Switch>(R.id.switch_enabled)
        // The listener is attached after the initial isChecked assignments, so those programmatic
        // changes never reach it.
        s.setOnCheckedChangeListener(SmsSwitchListener(this, s))
        binding.customContent.root.setOnClickListener(SmsManagerClickListener(this, 1))
    }

    @SuppressLint("SetTextI18n")
    fun showContent(content: SmsContent) {
        binding.customContent.titleText.text = content.title
        binding.customContent.allowText.text = "关键词: " + content.allow
        // With no block words the line is hidden instead of showing a bare label.
        if (content.block.isNotEmpty()) {
            binding.customContent.blockText.visibility = View.VISIBLE
            binding.customContent.blockText.text = "屏蔽词: " + content.block
        } else {
            binding.customContent.blockText.visibility = View.GONE
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
