/*
 * Handles two buttons on the notification-access guide. Type 0 opens the system
 * notification-listener settings, and any other type opens the fix guide screen inside the app.
 */
package app.ui.listeners

import android.content.Intent
import android.provider.Settings
import android.view.View
import com.dradarix.nuobei.view.activity.GuideUseNotifyActivity
import com.dradarix.nuobei.view.activity.GuideUseNotifyFixActivity

class GuideNotifyClickListener(val activity: GuideUseNotifyActivity, val type: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> // 前往设置
                activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))

            else ->
                activity.startActivity(Intent(activity, GuideUseNotifyFixActivity::class.java))
        }
    }
}
