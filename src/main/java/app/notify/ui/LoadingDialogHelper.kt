/*
 * Keeps at most one title-less progress dialog in a static field.
 */
package app.notify.ui

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ProgressBar

/** One loading dialog at a time; show replaces the one already up. */
object LoadingDialogHelper {
    private var dialog: Dialog? = null

    @JvmStatic
    fun show(context: Context, cancelable: Boolean) {
        // The previous dialog is dismissed first, so a second show never leaves an orphan on
        // screen.
        dialog?.dismiss()
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(context))
            // With cancelable false, back and outside taps do not close it.
            setCancelable(cancelable)
            show()
        }
    }

    @JvmStatic
    fun dismiss(context: Context) {
        dialog?.dismiss()
        // Cleared so that the next show starts fresh.
        dialog = null
    }
}
