/*
 * Keeps the custom SMS template's enabled flag in step with its switch. Turning the switch on is
 * refused until the template has content. An accepted change is copied into the template, logged
 * and saved as JSON.
 */
package app.ui.listeners

import android.widget.CompoundButton
import android.widget.Switch
import android.widget.Toast
import json.GsonHelper
import logging.EventLogger
import app.settings.SettingsStore
import com.dradarix.nuobei.view.activity.SmsManagerActivity

class SmsSwitchListener(private val activity : SmsManagerActivity, private val switchView : Switch) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            val customSmsContent = activity.customSmsContent
            // Enabling needs a template with a non-empty title and a non-empty allow field.
            // Otherwise the switch is unchecked again and nothing is saved.
            if (customSmsContent == null || customSmsContent.title.isEmpty() || customSmsContent.allow.isEmpty()) {
                switchView.isChecked = false
                Toast.makeText(activity, "请先编辑自定义模版内容", Toast.LENGTH_SHORT).show()
                return
            }
        }

        val customSmsContent = activity.customSmsContent
        // Unchecking skips the guard above, but it still saves only when a template with a title
        // exists.
        if (customSmsContent != null && customSmsContent.title.isNotEmpty()) {
            activity.customSmsContent = customSmsContent.copy(enabled =  isChecked)

            EventLogger.setSwitch(customSmsContent.title, isChecked)

            // The stored JSON is the updated copy, so the saved enabled flag matches isChecked.
            val cus = GsonHelper(0).toJson(activity.customSmsContent)
            SettingsStore.putString("custom_sms_key", cus)
        }
    }
}
