/*
 * A dialog that lists the label of each item under a title, without a title bar of its own. Taps
 * on a row go to NotifyOptionClickListener, which reaches the dialog and its option. The close
 * button gets a NavigationClickListener of kind 7.
 */
package app.notify.ui

import android.app.Dialog
import android.widget.ArrayAdapter
import app.ui.listeners.DialogOptionListener
import app.ui.listeners.NavigationClickListener
import com.dradarix.nuobei.databinding.PopupNotifyBinding
import com.dradarix.nuobei.model.NotifySettingModel
import com.dradarix.nuobei.view.activity.NotifySettingActivity

/** Lists [items] under [title]; a tap is handled by NotifyOptionClickListener with [option]. */
class NotifyPopupWindow(
    activity: NotifySettingActivity,
    title: String,
    items: List<NotifySettingModel>,
    val option: DialogOptionListener
) : Dialog(activity) {
    init {
        val binding = PopupNotifyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.title.text = title
        // Only the text of each model is shown, and rows follow the order of items, so a row's
        // position is also its index in items.
        binding.listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, items.map { it.text })
        binding.listView.onItemClickListener = NotifyOptionClickListener(this)
        binding.close.setOnClickListener(NavigationClickListener(this, 7))
    }
}
