/*
 * Handles the buttons of the help-permission screen. Type 0 closes it. Type 1 requests overlay
 * permission, or shows a resource message if the permission is already granted. Any other type
 * sets showLockDialog and opens the lock guide.
 */
package app.ui.listeners

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.dradarix.nuobei.view.activity.GuideLockActivity
import com.dradarix.nuobei.view.activity.HelpPermissionActivity

class HelpPermissionClickListener(val activity: HelpPermissionActivity, val type: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                activity.finish()
            }

            1 -> {
                // Overlay permission is only requested when it is missing. The settings page is
                // aimed at this package, and the result comes back to the activity under request
                // code 4097.
                if (!Settings.canDrawOverlays(activity)) {
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        .setData(Uri.parse("package:" + activity.packageName))
                    activity.startActivityForResult(intent, 4097)
                } else {
                    val msg = activity.resources.getText(2131820719).toString()
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
            }

            else -> {
                activity.showLockDialog = true
                activity.startActivity(Intent(activity, GuideLockActivity::class.java))
            }
        }
    }
}
