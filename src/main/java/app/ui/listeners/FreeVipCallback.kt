/*
 * Receives the HTTP result of a free-membership request for FreeVipActivity and reports it to the
 * user with toasts. onSuccess parses the body as a LoginResponse. On code 200 it stores the
 * returned user under "cur_user_key", updates the VIP type with state 2, notifies the activity and
 * posts an AppEvent on the EventBus. handleResult takes an already decided outcome instead and
 * updates the VIP type with state 1 on success. Every path dismisses the loading dialog.
 */
package app.ui.listeners

import android.widget.Toast
import app.settings.SettingsStore
import event.AppEvent
import app.notify.ui.LoadingDialogHelper
import org.greenrobot.eventbus.EventBus
import json.GsonHelper
import app.util.StringUtils
import com.umeng.analytics.MobclickAgent
import com.dradarix.nuobei.model.LoginResponse
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.network.HttpCallback
import com.dradarix.nuobei.view.activity.FreeVipActivity

class FreeVipCallback(val activity: FreeVipActivity, val vipType: Int) :
    HttpCallback {
    override fun onFailure(errorMsg: String) {
        Toast.makeText(activity, "网络请求失败，请重试", Toast.LENGTH_SHORT).show()
        LoadingDialogHelper.dismiss(activity)
    }

    override fun onSuccess(response: String?) {
        LoadingDialogHelper.dismiss(activity)
        try {
            // A body that cannot be parsed, or a parse that returns null, lands in the catch block
            // below. There the !! on a null bean throws, and the exception message is shown in a
            // toast.
            val loginBean: LoginResponse? = GsonHelper(0).fromJson(response, LoginResponse::class.java)
            if (loginBean != null && loginBean.code == 200) {
                Toast.makeText(activity, "会员已到账", Toast.LENGTH_SHORT).show()
                val data: UserModel = loginBean.data
                SettingsStore.putObject(data, "cur_user_key")
                FreeVipActivity.updateVipType(activity, vipType, 2)
                activity.onVipUpdated()
                EventBus.getDefault().post(AppEvent())
            } else {
                val msg: String? = loginBean!!.message
                val result: String = "返回结果异常: $msg"
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            val error: String = "请求错误: " + e.message
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
        }
    }

    fun handleResult(errorMsg: String, isSuccess: Boolean) {
        LoadingDialogHelper.dismiss(activity)
        if (!isSuccess) {
            // An error message containing "20005" is treated as rate limiting: an analytics event
            // is logged and a wait-and-retry toast is shown instead of the raw message.
            if (StringUtils.contains(errorMsg, "20005", false)) {
                MobclickAgent.onEvent(activity, "Um_Event_NoAd")
                Toast.makeText(activity, "您请求太频繁了，请等几分钟后重试！", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
            }
            return
        }
        FreeVipActivity.updateVipType(activity, vipType, 1)
        activity.onVipUpdated()
    }
}
