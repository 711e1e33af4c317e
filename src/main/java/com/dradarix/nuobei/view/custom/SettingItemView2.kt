/*
 * Builds a simple settings row whose icon and title are read from XML attributes in init, plus a
 * tips text that appears only when setTips is called.
 */
package com.dradarix.nuobei.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.dradarix.nuobei.R
import com.dradarix.nuobei.databinding.ItemSetting2Binding

class SettingItemView2(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs, 0)  {

    val binding = ItemSetting2Binding.inflate(LayoutInflater.from(context), this, true)

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView2)
        setIcon(ta.getResourceId(R.styleable.SettingItemView2_setting2Icon, 0))
        setTitle(ta.getString(R.styleable.SettingItemView2_setting2Title) ?: "")
        ta.recycle()
    }

    fun setIcon(resId: Int) {
        // When the icon attribute is missing, init passes 0 here.
        binding.icon.setImageResource(resId)
    }

    fun setTitle(title: String) {
        binding.title.text = title
    }

    /**
     * Makes the tips view visible on every call, and no setter here hides it again.
     */
    fun setTips(tips: String) {
        with(binding.tips){
            visibility = View.VISIBLE
            text = tips
        }

    }
}
