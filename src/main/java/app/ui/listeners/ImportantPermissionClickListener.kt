/*
 * Handles the buttons of the important-permission screen. Type 0 closes the screen, type 1 opens
 * the power guide, and type 2 sets show5gDialog before opening the messaging guide. Any other type
 * requests overlay permission when it is missing, with request code 4097; when it is already
 * granted, it shows a resource message instead.
 */
package app.ui.listeners

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.dradarix.nuobei.view.activity.GuideFiveMsgActivity
import com.dradarix.nuobei.view.activity.GuidePowerActivity
import com.dradarix.nuobei.view.activity.ImportantPermissionActivity

class ImportantPermissionClickListener(val activity: ImportantPermissionActivity, val type: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                activity.finish()
            }

            1 -> {
                activity.startActivity(Intent(activity, GuidePowerActivity::class.java))
            }

            2 -> {
                // The flag is set on the activity before the guide opens, so it is already true
                // while the user is away on the guide screen.
                activity.show5gDialog = true
                activity.startActivity(Intent(activity, GuideFiveMsgActivity::class.java))
            }

            else -> {
                // 打开悬浮窗权限
                if (!Settings.canDrawOverlays(activity)) {
                    val mIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        .setData(Uri.parse("package:" + activity.packageName))
                    activity.startActivityForResult(mIntent, 4097)
                } else {
                    val msg = activity.resources.getText(2131820719).toString()
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
