/*
 * Reacts to a template's switch in SmsListAdapter. Turning one off is refused, with the switch set
 * back on, when that would leave none enabled. Otherwise the list entry is replaced by a copy
 * carrying the new state, and the change is logged.
 */
package app.sms.ui

import android.widget.CompoundButton
import android.widget.Toast
import com.dradarix.nuobei.model.SmsContent
import com.dradarix.nuobei.view.adapter.SmsListAdapter
import logging.EventLogger

class SmsSwitchListener(
    private val adapter: SmsListAdapter,
    private val holder: SmsListAdapter.ListViewHolder,
    private val sms: SmsContent,
    private val position: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        val items = adapter.items
        if (!isChecked) {
            // At least one built-in template has to stay enabled
            var enabledCount = 0
            for (sms in items) {
                if (sms.enabled) enabledCount++
            }
            if (enabledCount <= 1) {
                holder.enabledSwitch.isChecked = true
                Toast.makeText(adapter.activity, "至少需要保持一个内置模板开启", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // The copy is made from the sms captured at construction, not from the current list entry.
        items[position] = sms.copy(enabled = isChecked)
        EventLogger.setSwitch(sms.title, isChecked)
    }
}
