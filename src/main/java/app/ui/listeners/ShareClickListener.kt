/*
 * Handles clicks on the share screen. Kind 0 records an analytics event, builds promotional text
 * from the stored current user, and opens a plain-text share chooser. Any other kind closes the
 * activity.
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import app.settings.SettingsStore
import com.umeng.analytics.MobclickAgent
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.view.activity.ShareActivity

class ShareClickListener(private val activity : ShareActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                MobclickAgent.onEvent(
                    activity,
                    "Um_Event_Share_Click"
                )
                val userStr: String = SettingsStore.getString("cur_user_key", "")
                // An empty stored string gives a null user, which selects the text without an
                // invite code.
                val userModel = if (userStr.length > 0) SettingsStore.gson.fromJson(
                    userStr,
                    UserModel::class.java
                ) else null

                // When a user is present, their invite code is appended after the download text.
                // Otherwise the same text is used without the invite lines.
                val value: String = userModel?.let {
                    "“挪呗”是一款针对违停短信进行响铃+振动+语音三重警报提醒的应用，应用市场搜索“挪呗”即可下载。\n快捷链接：https://share.example/app。\n下载并填入邀请码即可免费获得15天会员，邀请码为：\n\n" + it.inviteCode
                } ?: "“挪呗”是一款针对违停短信进行响铃+振动+语音三重警报提醒的应用，应用市场搜索“挪呗”即可下载。\n快捷链接：https://share.example/app。"

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, value)
                activity.startActivity(Intent.createChooser(shareIntent, "分享到"))
            }

            else -> activity.finish()
        }
    }
}
