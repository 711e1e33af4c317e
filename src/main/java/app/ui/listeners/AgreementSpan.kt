/*
 * Makes a run of text clickable so that a tap opens WebViewActivity with a "title" and a "url"
 * extra chosen by mode, and fixes how the link is drawn.
 */
package app.ui.listeners

import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.dradarix.nuobei.view.activity.BaseActivity
import com.dradarix.nuobei.view.activity.WebViewActivity

/**
 * Link text that opens an agreement page in WebViewActivity. Modes 0 and 1 are CtaActivity's
 * links and other modes VipActivity's.
 */
class AgreementSpan(
    val activity: BaseActivity,
    val mode: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Mode 0 sends the privacy-policy page and mode 1 the user agreement. Every other value,
        // negative ones included, sends the VIP agreement. Each branch builds a fresh explicit
        // Intent and starts it from the stored activity.
        when (mode) {
            0 -> {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("title", "挪呗隐私政策")
                intent.putExtra(
                    "url",
                    "https://docs.example/privacy_policy.html"
                )
                activity.startActivity(intent)
            }
            1 -> {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("title", "挪呗用户协议")
                intent.putExtra(
                    "url",
                    "https://docs.example/user_agreement.html"
                )
                activity.startActivity(intent)
            }
            else -> {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("title", "VIP用户协议")
                intent.putExtra(
                    "url",
                    "https://docs.example/vip_agreement.html"
                )
                activity.startActivity(intent)
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // Replaces the default link styling with blue text. Because underlining is turned off, the
        // span is marked only by its colour.
        ds.color = Color.BLUE
        ds.isUnderlineText = false
    }
}
