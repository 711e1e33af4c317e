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

/**
 * One listener is shared by several screens. The mode decides which type the listener is cast to,
 * and a mismatched pair throws ClassCastException on click.
 */
class NavigationClickListener(
    val listener: View.OnCreateContextMenuListener,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val b = listener
        when (mode) {
            0 -> {
                b as AboutActivity
                b.finish()
            }
            1 -> {
                b as GuideCommonActivity
                b.finish()
            }
            // Opens the default SMS app through the mms-sms MIME type.
            2 -> {
                b as GuideFiveMsgActivity
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.type = "vnd.android-dir/mms-sms"
                b.startActivity(intent)
            }
            // Opens this app's system details page, where the user can change its permissions and
            // settings.
            3 -> {
                b as GuideUseNotifyFixActivity
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", b.packageName, null)
                b.startActivity(intent)
            }
            4 -> {
                b as SmsEditActivity
                b.finish()
            }
            // MainActivity is started before this screen finishes, so the user lands there.
            5 -> {
                b as WarnActivity
                val intent = Intent(b, MainActivity::class.java)
                b.startActivity(intent)
                b.finish()
            }
            6 -> {
                b as WebViewActivity
                b.finish()
            }
            7 -> {
                b as NotifyPopupWindow
                b.dismiss()
            }
            else -> {
                // Every mode above 7 ends up here with the date picker cast.
                b as MaterialDatePicker<*>
                b.requireView().findViewById<View>(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick()
            }
        }
    }
}
