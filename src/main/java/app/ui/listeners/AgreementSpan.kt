package app.ui.listeners

import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.dradarix.nuobei.view.activity.BaseActivity
import com.dradarix.nuobei.view.activity.CtaActivity
import com.dradarix.nuobei.view.activity.VipActivity
import com.dradarix.nuobei.view.activity.WebViewActivity

/**
 * Link text that opens an agreement page in WebViewActivity. Modes 0 and 1 need a CtaActivity and
 * other modes a VipActivity. Otherwise the cast throws on click.
 */
class AgreementSpan(
    val activity: BaseActivity,
    val mode: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        when (mode) {
            // Mode 0 shows the privacy policy, mode 1 the user agreement, and any other mode the
            // VIP agreement. Each passes "title" and "url" extras.
            0 -> {
                val b = activity as CtaActivity
                val intent = Intent(b, WebViewActivity::class.java)
                intent.putExtra("title", "挪呗隐私政策")
                intent.putExtra(
                    "url",
                    "https://docs.example/privacy_policy.html"
                )
                b.startActivity(intent)
            }
            1 -> {
                val b = activity as CtaActivity
                val intent = Intent(b, WebViewActivity::class.java)
                intent.putExtra("title", "挪呗用户协议")
                intent.putExtra(
                    "url",
                    "https://docs.example/user_agreement.html"
                )
                b.startActivity(intent)
            }
            else -> {
                val b = activity as VipActivity
                val intent = Intent(b, WebViewActivity::class.java)
                intent.putExtra("title", "VIP用户协议")
                intent.putExtra(
                    "url",
                    "https://docs.example/vip_agreement.html"
                )
                b.startActivity(intent)
            }
        }
    }

    /**
     * Blue text without underline, replacing ClickableSpan's default link look.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.BLUE
        ds.isUnderlineText = false
    }
}
