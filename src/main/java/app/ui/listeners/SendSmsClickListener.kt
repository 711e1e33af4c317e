/*
 * Handles clicks on the SMS screen. Kind 0 validates the typed number, then either sends at once
 * or opens a permission dialog when SEND_SMS is not granted. Any other kind closes the activity.
 */
package app.ui.listeners

import android.Manifest
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.imageload.PhoneValidationResult
import app.battery.AppUtils as PermissionHelper
import app.report.ConsentCallback
import app.util.AppUtils
import com.dradarix.nuobei.view.activity.SendSmsActivity

class SendSmsClickListener(private val activity : SendSmsActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // Validation runs on the trimmed input. originalNumber from this result is what
                // gets sent, not formattedNumber.
                val validationResult: PhoneValidationResult = AppUtils.parsePhoneNumber(
                    activity.sendSmsBinding.phoneInput.text.toString().trim()
                )

                // An invalid number shows its errorMessage as a toast and stops here, with no
                // permission check and nothing sent.
                if (!validationResult.isValid) {
                    val errorMsg = validationResult.errorMessage
                    Log.d("SendSmsTag", "Phone number validation failed: $errorMsg")
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
                    return
                }

                Log.d("SendSmsTag", "Phone number validation passed: ${validationResult.formattedNumber}")

                // Without SEND_SMS, nothing is sent here. A dialog is shown instead, with a
                // ConsentCallback tied to this activity, and any later sending depends on that
                // callback.
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.SEND_SMS
                    ) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("SendSmsTag", "Requesting SMS permission")
                    // 请求权限
                    PermissionHelper.showPermissionDialog(
                        activity, 1, ConsentCallback(
                            14, activity)
                    )
                } else {
                    Log.d("SendSmsTag", "SMS permission already granted, sending SMS")
                    // 权限已授予，发送短信
                    activity.sendSms(validationResult.originalNumber)
                }
            }

            else -> activity.finish()
        }
    }
}
