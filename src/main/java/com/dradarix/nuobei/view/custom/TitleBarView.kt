/*
 * Builds a title bar whose title text comes from an XML attribute, while code supplies the click
 * handlers for the back and help buttons.
 */
package com.dradarix.nuobei.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.dradarix.nuobei.R
import com.dradarix.nuobei.databinding.TitleBarViewBinding

class TitleBarView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs, 0)  {

    val binding = TitleBarViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        setTitle(ta.getString(R.styleable.TitleBarView_barTitle) ?: "")
        ta.recycle()
    }

    fun setTitle(title: String) {
        binding.title.text = title
    }
    fun setBackOnClickListener(listener:OnClickListener){
        binding.back.setOnClickListener(listener)
    }
    /**
     * Besides attaching the listener, this makes the help button visible, so it appears only on
     * screens that call this.
     */
    fun setHelp(listener:OnClickListener){
        with(binding){
            help.visibility = VISIBLE
            help.setOnClickListener(listener)
        }
    }
}
