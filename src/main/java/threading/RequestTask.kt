package threading

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import app.home.ui.PersonCallback
import app.net.HttpClient
import app.notify.ui.LoadingDialogHelper
import app.settings.SettingsStore
import app.ui.listeners.PayCallback
import com.alipay.sdk.app.PayTask
import com.dradarix.nuobei.model.LoginResponse
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.network.HttpCallback
import com.dradarix.nuobei.view.activity.InviteCodeActivity
import com.dradarix.nuobei.view.activity.LoginActivity
import com.dradarix.nuobei.view.activity.VipActivity
import com.dradarix.nuobei.view.fragment.PersonFragment
import com.google.gson.JsonParser
import event.AppEvent
import json.GsonHelper
import org.greenrobot.eventbus.EventBus

/**
 * One request, run on a pool thread. Each constructor fixes the path and who reads the answer:
 * refresh and account deletion go to PersonCallback (0 and 3); pay runs the payment SDK and then
 * queries the order for PayCallback(activity, 0); the alarm report, the invite code and the WeChat
 * login are read here, storing the returned user on code 200.
 */
class RequestTask private constructor(
    private val url: String?,
    private val params: Map<*, *>?,
    private val target: Any?,
    private val callback: HttpCallback?
) : Runnable, HttpCallback {

    /** Refresh of the user (getInfo, or queryOrder while trade numbers are stored). */
    constructor(url: String, params: Map<*, *>, fragment: PersonFragment, mode: Int) :
        this(url, params, fragment, PersonCallback(fragment, 0))

    constructor(mode: Int, params: Map<*, *>, fragment: PersonFragment) :
        this("$BASE/delete", params, fragment, PersonCallback(fragment, 3))

    /** Alarm report; params carry the new warn count. */
    constructor(mode: Int, params: Map<*, *>, user: UserModel) : this("$BASE/reportAlarm", params, user, null)

    /** Invite code report; params carry the other user's code as otherCode. */
    constructor(mode: Int, params: Map<*, *>, activity: InviteCodeActivity) :
        this("$BASE/reportShare", params, activity, null)

    /** WeChat login; params carry the sign-in code as token. */
    constructor(params: Map<*, *>, activity: LoginActivity, mode: Int) : this("$BASE/wxLogin", params, activity, null)

    /** Pays orderInfo (kept in url) through the payment SDK. */
    constructor(activity: VipActivity, orderInfo: String, callback: PayCallback, mode: Int) :
        this(orderInfo, null, activity, callback)

    override fun run() {
        when {
            callback is PayCallback -> pay(target as VipActivity, url!!, callback)
            params != null -> HttpClient.post(url!!, params, callback ?: this)
        }
    }

    /** Success (9000) stores both trade numbers and queries the order; anything else shows the memo. */
    private fun pay(activity: VipActivity, orderInfo: String, payCallback: PayCallback) {
        val result = PayTask(activity).payV2(orderInfo, true)
        val main = Handler(Looper.getMainLooper())
        if (result["resultStatus"] != "9000") {
            main.post { payCallback.showError(result["memo"] ?: "") }
            return
        }
        val trade = JsonParser.parseString(result["result"]).asJsonObject
            .getAsJsonObject("alipay_trade_app_pay_response")
        val outTradeNo = trade.get("out_trade_no").asString
        val tradeNo = trade.get("trade_no").asString
        SettingsStore.putString("out_trade_no", outTradeNo)
        SettingsStore.putString("trade_no", tradeNo)
        val user: UserModel? = GsonHelper(0).fromJson(SettingsStore.getString("cur_user_key", ""), UserModel::class.java)
        main.post { LoadingDialogHelper.show(activity, false) }
        HttpClient.post("$BASE/queryOrder",
            mapOf("out_trade_no" to outTradeNo, "trade_no" to tradeNo, "token" to user?.token, "access" to user?.access),
            PayCallback(activity, 0))
    }

    override fun onSuccess(result: String?) {
        val res: LoginResponse? = try {
            GsonHelper(0).fromJson(result, LoginResponse::class.java)
        } catch (e: Exception) {
            null
        }
        val ok = res != null && res.code == 200 && res.data != null
        if (ok) {
            SettingsStore.putObject(res!!.data, "cur_user_key")
            EventBus.getDefault().post(AppEvent())
        }
        // The alarm report has no screen to answer on.
        val activity = target as? Activity ?: return
        LoadingDialogHelper.dismiss(activity)
        if (ok) {
            Toast.makeText(activity, if (target is LoginActivity) "登录成功" else "提交成功", Toast.LENGTH_SHORT).show()
            activity.finish()
        } else {
            Toast.makeText(activity, res?.message ?: "返回结果异常", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFailure(error: String) {
        Log.e("RequestTask", "onFailure $error")
        val activity = target as? Activity ?: return
        LoadingDialogHelper.dismiss(activity)
        Toast.makeText(activity, "网络请求失败，请重试", Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val BASE = "https://app.example"
    }
}
