/*
 * Handles two HTTP responses for the main screen, chosen by mode: 0 parses a user response and any
 * other value parses a version check. Both are parsed with GsonHelper and written to
 * SettingsStore. A newer server version is handed to the UI thread through ActionRunnable, and the
 * user branch notifies listeners with an EventBus AppEvent. The same instance also acts as a
 * ConfirmDialog listener, whose confirm opens the app store.
 */
package app.ui.listeners

import android.util.Log
import android.widget.Toast
import org.greenrobot.eventbus.EventBus
import com.dradarix.nuobei.model.LoginResponse
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.model.VersionResponse
import com.dradarix.nuobei.network.HttpCallback
import com.dradarix.nuobei.utils.DeviceUtils
import com.dradarix.nuobei.view.activity.MainActivity
import com.dradarix.nuobei.view.dialog.ConfirmDialog
import json.GsonHelper
import app.settings.SettingsStore
import event.AppEvent
import threading.ActionRunnable

class MainCallback(val activity: MainActivity, val mode: Int) :
    HttpCallback, ConfirmDialog.ConfirmDialogListener {
    override fun onSuccess(result: String?) {
        var user: UserModel?
        if (mode != 0) {
            try {
                val response: VersionResponse? = GsonHelper(0).fromJson(
                    result,
                    VersionResponse::class.java
                )
                if (response != null) {
                    val data = response.data
                    // The server version, force flag and description are stored only for code 200
                    // with data; other codes are just logged.
                    if (response.code == 200 && data != null) {
                        val latestVersion = data.versionCode.toLong()
                        val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                        val longVersionCode = packageInfo.longVersionCode
                        SettingsStore.put("server_version_key", data.versionCode)

                        SettingsStore.put("server_update_force_key", data.force)

                        SettingsStore.put("server_update_desc_key", data.desc)

                        // An empty white list leaves any list stored earlier in place.
                        if (data.whiteList.isNotEmpty()) {
                            val whiteList = data.whiteList
                            SettingsStore.put("white_list", whiteList)
                        }
                        // The values are compared as Long. For example, server 12 against
                        // installed 11 posts the update runnable, while 11 against 11 only logs.
                        if (latestVersion > longVersionCode) {
                            activity.runOnUiThread(ActionRunnable(3, activity, response))
                        } else {
                            Log.e("requestVersionInfo", "已是最新版本")
                        }
                    } else {
                        Log.e("requestVersionInfo", "failed  " + response.code + " " + response.message)
                    }
                }
            } catch (e: Exception) {
                // Parse errors and a failed package lookup both end here and are only logged.
                Log.e("requestVersionInfo", "Exception " + e.message)
            }
        } else {
            try {
                val response: LoginResponse? = GsonHelper(0).fromJson(
                    result,
                    LoginResponse::class.java
                )
                Log.e("MainRequestUserInfo", "result  " + response)
                if (response != null) {
                    if (response.code == 200) {
                        user = response.data
                        // A user is saved only when its token is non-empty, so a 200 without a
                        // token keeps the stored user.
                        if (user != null && user.token.isNotEmpty()) {
                            SettingsStore.putObject(user, "cur_user_key")
                        }
                    } else if (response.code == 401) {
                        // A 401 clears the stored user and both trade numbers before the toast is
                        // shown.
                        SettingsStore.putObject(null, "cur_user_key")
                        SettingsStore.put("out_trade_no", "")
                        SettingsStore.put("trade_no", "")
                        Toast.makeText(activity, "您已被踢出", Toast.LENGTH_SHORT).show()
                    } else {
                        Log.e("MainRequestUserInfo", "failed  " + response.code + " " + response.message)
                    }
                }
                // This is posted for every parsed response, including a null one or a failed code,
                // so listeners can re-read SettingsStore. Only an exception skips it.
                EventBus.getDefault().post(AppEvent())
            } catch (e: Exception) {
                Log.e("MainRequestUserInfo", "Exception " + e.message)
            }
        }
    }

    override fun onFailure(error: String) {
        if (mode != 0) {
            Log.e("requestVersionInfo", "onFailure " + error)
        } else {
            Log.e("MainRequestUserInfo", "onFailure " + error)
        }
    }

    override fun onConfirm() {
        DeviceUtils.openAppStore(activity)
    }

    /**
     * Cancelling the dialog does nothing.
     */
    override fun onCancel() {
    }
}
