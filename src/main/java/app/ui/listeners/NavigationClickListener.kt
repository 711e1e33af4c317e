/*
 * Provides one click handler shared by several screens, where mode says which owner it belongs to
 * and what to do. The owner is held as View.OnCreateContextMenuListener, a type that activities
 * and fragments both implement. Each branch casts the owner to the class it expects, so pairing a
 * mode with the wrong owner throws ClassCastException. Most branches only close their owner; the
 * rest open system screens or press a view.
 */
package app.ui.listeners

import android.content.Intent
import android.net.Uri
import android.view.View

import app.notify.ui.NotifyPopupWindow
import com.google.android.material.datepicker.MaterialDatePicker
import com.dradarix.nuobei.view.activity.AboutActivity
import com.dradarix.nuobei.view.activity.GuideCommonActivity
import com.dradarix.nuobei.view.activity.GuideFiveMsgActivity
import com.dradarix.nuobei.view.activity.GuideUseNotifyFixActivity
import com.dradarix.nuobei.view.activity.MainActivity
import com.dradarix.nuobei.view.activity.SmsEditActivity
import com.dradarix.nuobei.view.activity.WarnActivity
import com.dradarix.nuobei.view.activity.WebViewActivity

class NavigationClickListener(
    val listener: View.OnCreateContextMenuListener,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                listener as AboutActivity
                listener.finish()
            }
            1 -> {
                listener as GuideCommonActivity
                listener.finish()
            }
            2 -> {
                listener as GuideFiveMsgActivity
                // Opens the default messaging app by asking, with ACTION_MAIN, for any activity
                // that handles the SMS/MMS directory MIME type.
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.type = "vnd.android-dir/mms-sms"
                listener.startActivity(intent)
            }
            3 -> {
                listener as GuideUseNotifyFixActivity
                val intent = Intent()
                // Opens the system app-details settings page for this app, built as a package: URI
                // from the owner's packageName.
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", listener.packageName, null)
                listener.startActivity(intent)
            }
            4 -> {
                listener as SmsEditActivity
                listener.finish()
            }
            5 -> {
                listener as WarnActivity
                // Starts MainActivity first and then finishes WarnActivity, so back navigation
                // does not return to the warning screen.
                val intent = Intent(listener, MainActivity::class.java)
                listener.startActivity(intent)
                listener.finish()
            }
            6 -> {
                listener as WebViewActivity
                listener.finish()
            }
            7 -> {
                listener as NotifyPopupWindow
                // The popup is dismissed, because it is not an activity that can be finished.
                listener.dismiss()
            }
            else -> {
                listener as MaterialDatePicker<*>
                // Any other mode flips the date picker's header toggle by clicking it in code.
                // requireView throws IllegalStateException if the picker's view does not exist
                // yet.
                listener.requireView().findViewById<View>(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick()
            }
        }
    }
}
