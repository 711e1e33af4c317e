package app.ui.listeners

import android.content.Intent
import android.view.View
import android.widget.Toast

import app.settings.SettingsStore
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.view.activity.FreeVipActivity
import com.dradarix.nuobei.view.activity.LoginActivity
import com.dradarix.nuobei.view.activity.VipActivity

/**
 * Click handler for FreeVipActivity. Mode 0 closes it, modes 1 to 3 pass that same number to
 * selectOption, and any other mode opens VipActivity.
 */
class FreeVipClickListener(
    val activity: FreeVipActivity,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val b = activity
        when (mode) {
            0 -> {
                b.finish()
            }
            1 -> {
                b.selectOption(1)
            }
            2 -> {
                b.selectOption(2)
            }
            3 -> {
                b.selectOption(3)
            }
            else -> {
                // An empty stored user, or one that parses to null, counts as logged out. Then the
                // login screen opens instead of VipActivity.
                val str = SettingsStore.getString("cur_user_key", "")
                val model: UserModel? = if (str.isNotEmpty()) SettingsStore.gson.fromJson(str, UserModel::class.java) else null
                if (model == null) {
                    Toast.makeText(b, "请先登录", Toast.LENGTH_SHORT).show()
                    b.startActivity(Intent(b, LoginActivity::class.java))
                } else {
                    b.startActivity(Intent(b, VipActivity::class.java))
                }
            }
        }
    }
}
