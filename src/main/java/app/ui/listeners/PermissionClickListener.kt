/*
 * Handles the buttons on the required-permissions screen, with mode choosing the action. Mode 0
 * closes the screen, 1 covers notification posting, 2 the notification listener, 3 reading and
 * receiving SMS, and any other value opens the self-start guide. Runtime permissions are checked
 * with ContextCompat, and only the missing ones go to AppUtils.showPermissionDialog together with
 * a PermissionResultCallback.
 */
package app.ui.listeners

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.battery.AppUtils
import com.dradarix.nuobei.R
import com.dradarix.nuobei.view.activity.GuideSelfStartActivity
import com.dradarix.nuobei.view.activity.GuideUseNotifyActivity
import com.dradarix.nuobei.view.activity.MustPermissionActivity

class PermissionClickListener(val activity: MustPermissionActivity, val mode: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                activity.finish()
            }

            1 -> {
                val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                val missingPermissions = mutableListOf<String>()
                for (permission in permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(permission)
                    }
                }
                // A missing POST_NOTIFICATIONS shows dialog type 4 with callback kind 0. If it is
                // already granted, the app details settings page opens instead, so the user can
                // change it there.
                if (missingPermissions.isNotEmpty()) {
                    AppUtils.showPermissionDialog(activity, 4, PermissionResultCallback(activity, missingPermissions,0))
                } else {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + activity.packageName)
                    activity.startActivity(intent)
                }
            }

            2 -> {
                // There is no runtime request for the listener, so when it is off the user is sent
                // to a guide screen.
                if (activity.isNotificationListenerEnabled()) {
                    val msg = activity.resources.getText(R.string.had_authorized).toString()
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                } else {
                    activity.startActivity(Intent(activity, GuideUseNotifyActivity::class.java))
                }
            }

            3 -> {
                val permissions = arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
                val missing = mutableListOf<String>()
                for (p in permissions) {
                    if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(p)
                    }
                }
                if (missing.isNotEmpty()) {
                    // Only the SMS permissions still missing are requested, using dialog type 3
                    // and callback kind 1. If both are held, only the already-authorized toast
                    // appears.
                    AppUtils.showPermissionDialog(activity, 3, PermissionResultCallback(activity, missing,1))
                } else {
                    val msg = activity.resources.getText(R.string.had_authorized).toString()
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
            }

            else -> {
                // The flag is set before the guide starts, so it is already true when control
                // comes back to this activity.
                activity.pendingSelfStartCheck = true
                activity.startActivity(Intent(activity, GuideSelfStartActivity::class.java))
            }
        }
    }
}
