/*
 * Builds a permission row by inflating its layout into this RelativeLayout and filling the icon,
 * title, subtitle and action label from XML attributes. The attributes go through the public
 * setters, and the attribute array is then recycled. setActionState also swaps the action view's
 * background between two drawable resources, for an activated and a non-activated look.
 */
package com.dradarix.nuobei.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.dradarix.nuobei.R
import com.dradarix.nuobei.databinding.ItemPermissionBinding

class PermissionItemView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs, 0) {

    /**
     * Declared before init, so the layout is already inflated when the setters run.
     */
    val binding = ItemPermissionBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // A missing title or subtitle becomes empty.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PermissionItemView)
        setIcon(ta.getResourceId(R.styleable.PermissionItemView_permIcon, 0))
        setTitle(ta.getString(R.styleable.PermissionItemView_permTitle) ?: "")
        setSubtitle(ta.getString(R.styleable.PermissionItemView_permSubtitle) ?: "")
        setAction(ta.getString(R.styleable.PermissionItemView_permAction) ?:"去授权")
        ta.recycle()
    }

    fun setIcon(resId: Int) {
        binding.icon.setImageResource(resId)
    }

    fun setTitle(title: String) {
        binding.title.text = title
    }

    fun setSubtitle(subtitle: String?) {
        // An absent subtitle arrives here as empty and is hidden with GONE.
        if (subtitle.isNullOrEmpty()) {
            binding.subtitle.visibility = View.GONE
        } else {
            binding.subtitle.visibility = View.VISIBLE
            binding.subtitle.text = subtitle
        }
    }

    fun setAction(action: String) {
        with(binding.action) {
            visibility = View.VISIBLE
            text = action
        }
    }

    /**
     * Only the background changes here; the text and visibility set by setAction stay as they are.
     */
    fun setActionState(isActivated: Boolean){
        with(binding.action){
            if (isActivated) {
                setBackgroundResource(2131165318)
            }else{
                setBackgroundResource(2131165316)
            }
        }
    }
}
