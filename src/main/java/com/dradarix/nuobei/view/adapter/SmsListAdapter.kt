/*
 * Binds each template's title, keywords and block words, along with its switch and row click.
 * Switch changes go to SmsSwitchListener with the adapter, holder, template and position. Row
 * clicks go to ActionClickListener mode 6 with the template and this adapter.
 */
package com.dradarix.nuobei.view.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import app.sms.ui.SmsSwitchListener
import app.ui.listeners.ActionClickListener
import com.dradarix.nuobei.databinding.SmsBinding
import com.dradarix.nuobei.model.SmsContent

/** The built-in templates of SmsManagerActivity, one row each with its switch. */
class SmsListAdapter(
    val items: MutableList<SmsContent>,
    val resultLauncher: ActivityResultLauncher<Intent>,
    val activity: Activity
) : RecyclerView.Adapter<SmsListAdapter.ListViewHolder>() {

    class ListViewHolder(val binding: SmsBinding) : RecyclerView.ViewHolder(binding.root) {
        val enabledSwitch: Switch = binding.switchEnabled
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ListViewHolder(SmsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val sms = items[position]
        holder.binding.titleText.text = sms.title
        holder.binding.allowText.text = "关键词: " + sms.allow
        holder.binding.blockText.text = "屏蔽词: " + sms.block
        // A template with no block words hides that line instead of showing a bare label.
        holder.binding.blockText.visibility = if (sms.block.isEmpty()) View.GONE else View.VISIBLE
        // The listener is set after the state so that binding a row does not count as a toggle.
        holder.enabledSwitch.setOnCheckedChangeListener(null)
        holder.enabledSwitch.isChecked = sms.enabled
        // A new listener is made on every bind, carrying this row's template and position and
        // replacing the one left from the holder's previous row.
        holder.enabledSwitch.setOnCheckedChangeListener(SmsSwitchListener(this, holder, sms, position))
        holder.itemView.setOnClickListener(ActionClickListener(6, sms, this))
    }
}
