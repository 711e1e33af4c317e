/*
 * Watches the phone field on the SMS screen and sets whether the send button is enabled after each
 * edit. Only afterTextChanged does work.
 */
package app.ui.listeners

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import app.util.AppUtils
import com.dradarix.nuobei.view.activity.SendSmsActivity

class PhoneInputWatcher(private val activity : SendSmsActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Null text counts as empty. Trimming means whitespace-only input takes the empty branch,
        // which enables the button.
        val phoneNumber: String = if(s == null) { "" } else s.toString().trim()
        if (phoneNumber.isNotEmpty()) {
            val validationResult = AppUtils.parsePhoneNumber(phoneNumber)
            // A non-empty number enables sending only when parsePhoneNumber marks it valid.
            activity.sendSmsBinding.sendButton.isEnabled = validationResult.isValid

            if (validationResult.isValid) {
                Log.d("SendSmsTag", "Valid phone number: ${validationResult.formattedNumber}, Carrier: ${validationResult.carrierInfo}")
            }
        } else {
            // 输入为空时启用发送按钮
            activity.sendSmsBinding.sendButton.isEnabled = true
        }
    }
}
