/*
 * Pads the page's root by the system-bar insets.
 */
package app.ui.listeners

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Window-insets listener of Home (mode 1) and Person (mode 2) from API 35: the page's root keeps
 * clear of the status bar by padding its top.
 */
class MultiModeHelper(val mode: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // The view keeps its own bottom padding; the left, right and top come from the bars.
        v.setPadding(bars.left, bars.top, bars.right, v.paddingBottom)
        // The insets are returned unconsumed, so children still receive them.
        return insets
    }
}
