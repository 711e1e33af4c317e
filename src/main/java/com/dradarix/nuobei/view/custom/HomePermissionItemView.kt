/*
 * Builds a home-screen permission row by inflating its layout into this RelativeLayout and filling
 * the icon, title, subtitle and action label from XML attributes at construction. The init block
 * passes each attribute through the public setters and then recycles the array, so the same
 * setters serve both XML setup and later changes from code.
 */
package com.dradarix.nuobei.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.dradarix.nuobei.R
import com.dradarix.nuobei.databinding.HomeItemPermissionBinding

class HomePermissionItemView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs, 0) {

    /**
     * Property initializers run before the init block, so the layout is already inflated when the
     * setters there use it; attachToRoot true adds the children directly under this view.
     */
    val binding = HomeItemPermissionBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // A missing icon gives 0, and a missing action falls back to the default label.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HomePermissionItemView)
        setIcon(ta.getResourceId(R.styleable.HomePermissionItemView_homeItemIcon, 0))
        setTitle(ta.getString(R.styleable.HomePermissionItemView_homeItemTitle) ?: "")
        setSubtitle(ta.getString(R.styleable.HomePermissionItemView_homeItemSubtitle) ?: "")
        setAction(ta.getString(R.styleable.HomePermissionItemView_homeItemAction) ?: "去查看")
        ta.recycle()
    }

    fun setIcon(resId: Int) {
        binding.icon.setImageResource(resId)
    }

    fun setTitle(title: String) {
        binding.title.text = title
    }

    fun setSubtitle(subtitle: String?) {
        // Both null and empty hide the subtitle with GONE, so a missing attribute takes up no
        // space.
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
}
