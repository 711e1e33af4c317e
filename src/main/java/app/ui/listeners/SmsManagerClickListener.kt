/*
 * Handles clicks on the SMS manager screen. Kind 0 closes it. Any other kind opens the editor with
 * the activity's custom SMS template.
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import com.dradarix.nuobei.model.SmsContent
import com.dradarix.nuobei.view.activity.SmsEditActivity
import com.dradarix.nuobei.view.activity.SmsManagerActivity

class SmsManagerClickListener(private val activity : SmsManagerActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> activity.finish()
            else -> {
                // When no template exists yet, a blank one is created and kept on the activity, so
                // the editor always receives an object.
                if (activity.customSmsContent == null) {
                    activity.customSmsContent = SmsContent("", "", "", 1, false)
                }
                val intent = Intent(activity, SmsEditActivity::class.java)
                intent.putExtra("smsContent", activity.customSmsContent)
                // The result comes back through the activity's own launcher callback.
                activity.launcher.launch(intent)
            }
        }
    }
}
