/*
 * Answers the permission dialog for an activity and a list of permissions.
 */
package app.ui.listeners

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.dradarix.nuobei.view.dialog.ConfirmDialog

/**
 * The permission dialog's answer: "直接授权" requests the permissions (requestCode is the request
 * code), "手动授权" opens this app's details settings.
 */
class PermissionResultCallback(val activity: Activity, val permissions: List<String>, val requestCode: Int) :
    ConfirmDialog.ConfirmDialogListener {
    override fun onConfirm() {
        // The result arrives in the activity's onRequestPermissionsResult under requestCode.
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
    }

    override fun onCancel() {
        // Opens this package's app details page, where the user can grant permissions by hand.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        )
    }
}
