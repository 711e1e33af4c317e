/*
 * Builds a settings row whose icon, title, subtitle, description and switch visibility come from
 * XML attributes, each passed to a setter in init before the attribute array is recycled. Optional
 * parts are hidden with GONE when they are absent, so the row shrinks to what was supplied. The
 * trailing control is either the action view or a switch. setSwitch chooses between them and sets
 * the checked state, while setSwitchVisibility and setSwitchCheck change only the switch.
 */
package com.dradarix.nuobei.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import com.dradarix.nuobei.R
import com.dradarix.nuobei.databinding.ItemSettingBinding

class SettingItemView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs, 0) {

    val binding = ItemSettingBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView)
        // A default of -1 marks a missing icon, and setIcon treats that value as the signal to
        // hide the icon view.
        setIcon(ta.getResourceId(R.styleable.SettingItemView_settingIcon, -1))
        setTitle(ta.getString(R.styleable.SettingItemView_settingTitle) ?: "")
        // Subtitle and description are passed on possibly null, and their setters hide the views
        // in that case.
        setSubtitle(ta.getString(R.styleable.SettingItemView_settingSubtitle))
        setDesc(ta.getString(R.styleable.SettingItemView_settingDesc))
        // Writes the raw integer straight into the switch's visibility without going through
        // setSwitch, so the action view keeps the visibility set in the layout.
        setSwitchVisibility(ta.getInt(R.styleable.SettingItemView_settingSwitchVisibility, -1))
        ta.recycle()
    }

    fun setIcon(resId: Int) {
        binding.icon.apply {
            if (resId == -1) {
                visibility = GONE
            } else {
                visibility = VISIBLE
                setImageResource(resId)
            }
        }
    }

    fun setTitle(title: String) {
        binding.title.text = title
    }
    fun setSubtitle(title: String?) {
        if (title.isNullOrEmpty()) {
            binding.subtitle.visibility = GONE
        } else {
            binding.subtitle.visibility = VISIBLE
            binding.subtitle.text = title
        }
    }

    fun setDesc(desc: String?) {
        if (desc.isNullOrEmpty()) {
            binding.desc.visibility = View.GONE
        } else {
            binding.desc.visibility = View.VISIBLE
            binding.desc.text = desc
        }
    }

    // -1 shows the action view instead of the switch, 1 shows a checked switch, anything else an unchecked one
    fun setSwitch(switchMode: Int){
        with(binding) {
            when (switchMode) {
                1 -> {
                    action.visibility = View.GONE
                    switchButton.visibility = View.VISIBLE
                    switchButton.isChecked = true
                }
                -1 -> {
                    action.visibility = View.VISIBLE
                    switchButton.visibility = View.GONE
                }
                else -> {
                    action.visibility = View.GONE
                    switchButton.visibility = View.VISIBLE
                    switchButton.isChecked = false
                }
            }
        }
    }
    fun setOnCheckedChangeListener(listener:CompoundButton.OnCheckedChangeListener){
        binding.switchButton.setOnCheckedChangeListener(listener)
    }
    fun setSwitchCheck(checked:Boolean){
        // Setting isChecked calls any listener registered through setOnCheckedChangeListener when
        // the state actually changes, because both act on the same switch.
        binding.switchButton.isChecked = checked
    }
    fun setSwitchVisibility(visibility: Int) {
        binding.switchButton.visibility = visibility
    }


}
