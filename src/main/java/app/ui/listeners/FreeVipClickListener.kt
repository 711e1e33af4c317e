/*
 * Handles clicks on FreeVipActivity. Mode 0 closes the screen, modes 1 to 3 pass the same number
 * to selectOption, and any other mode opens the VIP purchase screen, but only for a user stored
 * under "cur_user_key".
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import android.widget.Toast

import app.settings.SettingsStore
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.view.activity.FreeVipActivity
import com.dradarix.nuobei.view.activity.LoginActivity
import com.dradarix.nuobei.view.activity.VipActivity

class FreeVipClickListener(
    val activity: FreeVipActivity,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                activity.finish()
            }
            1 -> {
                activity.selectOption(1)
            }
            2 -> {
                activity.selectOption(2)
            }
            3 -> {
                activity.selectOption(3)
            }
            else -> {
                // The logged-in user is stored as JSON. An empty string, the default when nothing
                // is stored, yields null without calling Gson.
                val str = SettingsStore.getString("cur_user_key", "")
                val model: UserModel? = if (str.isNotEmpty()) SettingsStore.gson.fromJson(str, UserModel::class.java) else null
                // With no user, the click shows a toast asking the user to log in and opens
                // LoginActivity instead of VipActivity.
                if (model == null) {
                    Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show()
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                } else {
                    activity.startActivity(Intent(activity, VipActivity::class.java))
                }
            }
        }
    }
}
