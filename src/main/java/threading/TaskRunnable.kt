package threading

import android.widget.PopupWindow

/**
 * mode 0 runs the wrapped Runnable; mode 1 dismisses the PopupWindow target (HomeClickListener's hint).
 */
class TaskRunnable(private val mode: Int, private val target: Any) : Runnable {
    override fun run() {
        when (mode) {
            0 -> (target as Runnable).run()
            1 -> (target as PopupWindow).dismiss()
        }
    }
}
