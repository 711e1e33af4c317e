/*
 * Handles a row picked in NotifyPopupWindow's list. Kind 0 maps the row to the activity's wayItems
 * and any other kind maps it to timeItems. The chosen type is shown by the activity and stored
 * under "notify_way_key" or "notify_time_key", and then the popup closes.
 */
package app.notify.ui

import android.view.View
import android.widget.AdapterView
import com.dradarix.nuobei.view.activity.NotifySettingActivity
import com.dradarix.nuobei.model.NotifySettingModel
import app.settings.SettingsStore

class NotifyOptionClickListener(
    private val dialog: NotifyPopupWindow
) : AdapterView.OnItemClickListener {

    override fun onItemClick(view: AdapterView<*>?, v: View?, position: Int, id: Long) {
        val option = dialog.option
        when (option.kind) {
             0 -> {
                val activity: NotifySettingActivity = option.activity
                // The position indexes wayItems directly, so the list must show those items in the
                // same order.
                val item: NotifySettingModel = activity.wayItems[position]
                activity.selectWay(item.type)
                SettingsStore.put("notify_way_key", item.type)
                // Types 2 and above hide the sound section, matching HomeClickListener storing 2
                // for vibration.
                if (item.type >= 2) activity.binding.soundLayout.visibility = android.view.View.GONE
                else activity.binding.soundLayout.visibility = android.view.View.VISIBLE
            }
            else -> {
                val activity: NotifySettingActivity = option.activity
                val item: NotifySettingModel = activity.timeItems[position]
                activity.selectTime(item.type)
                SettingsStore.put("notify_time_key", item.type)
            }
        }
        dialog.dismiss()
    }
}
