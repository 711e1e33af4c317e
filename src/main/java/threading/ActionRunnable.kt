package threading

import android.view.View
import app.ui.listeners.MainCallback
import com.dradarix.nuobei.model.VersionResponse
import com.dradarix.nuobei.view.activity.MainActivity
import com.dradarix.nuobei.view.dialog.ConfirmDialog

/**
 * kind 3 (the only one): shows the update dialog for a newer server version; confirm opens the app
 * store (MainCallback). A forced update cannot be dismissed or put off.
 */
class ActionRunnable(val kind: Int, val activity: MainActivity, val response: VersionResponse) : Runnable {
    override fun run() {
        val data = response.data ?: return
        val dialog = ConfirmDialog(activity, MainCallback(activity, 1))
        dialog.setCancelable(!data.force)
        dialog.show()
        dialog.setTitleText("发现新版本")
        dialog.setContentText(data.desc)
        dialog.setCancelText("以后再说")
        dialog.setConfirmText("立即更新")
        if (data.force) dialog.button.visibility = View.GONE
    }
}
