/*
 * Gates entry to the app on the stored consent flag "agree_cta_key". With the flag set, it goes
 * straight to MainActivity. Without it, a non-cancelable consent dialog is shown, and what confirm
 * or cancel does is left to the ConsentCallback. The dialog body comes from a string resource
 * whose two bracketed titles become clickable spans.
 */
package com.dradarix.nuobei.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.Gravity
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import app.report.ConsentCallback
import app.settings.SettingsStore
import app.ui.listeners.AgreementSpan
import com.dradarix.nuobei.R

class CtaActivity : BaseActivity() {
    companion object{
        const val NO_FLAGS: Int = 0
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null mmkv store counts as not agreed, so the dialog is shown.
        if (SettingsStore.mmkv?.decodeBool("agree_cta_key", false) == true){
            // If MainActivity is already running, this activity only finishes and starts no second
            // copy.
            if (MainActivity.running){
                finish()
            }else{
                startActivity(Intent(this, MainActivity::class.java))
                // Passing 0 for both resources disables the transition animation.
                overridePendingTransition(NO_FLAGS, NO_FLAGS)
                finish()
            }
        }else{
            val dialog = ConfirmDialog(this, ConsentCallback(9,this))
            dialog.setCancelable(false)
            dialog.show()
            dialog.setTitleText("用户服务协议和隐私政策概要")
            dialog.setCancelText("不同意并退出")
            dialog.setConfirmText("同意并使用")
            dialog.contentText.gravity = Gravity.LEFT
            val contentStr = resources.getString(R.string.cta_content)
            val ssb = SpannableStringBuilder(contentStr)
            // 0：隐私政策链接，1：用户协议链接
            val privacyAgreement = AgreementSpan(this, 0)
            val userAgreement = AgreementSpan(this, 1)
            // 标题《……》共 6 个字符
            val privacyStart = contentStr.indexOf("《隐私政策》",ignoreCase = false)
            // The span includes the brackets; for example, a title found at index 10 spans 10 up
            // to 16, exclusive.
            ssb.setSpan(privacyAgreement, privacyStart, privacyStart + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val userStart = contentStr.indexOf("《用户协议》",ignoreCase = false)
            ssb.setSpan(userAgreement, userStart, userStart + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            dialog.contentText.setText(ssb)
            // Without LinkMovementMethod, the spans would not receive taps.
            dialog.contentText.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
