/*
 * Handles server replies about payments on VipActivity. Mode 0 treats a reply as the outcome of a
 * payment and stores the updated user. Any other mode treats it as a newly created order, whose
 * data string is handed to a RequestTask on its own thread. Each path dismisses the loading dialog
 * and reports through a toast, and a parsed code of 200 marks success.
 */
package app.ui.listeners

import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import app.notify.ui.LoadingDialogHelper
import event.AppEvent
import json.GsonHelper
import org.greenrobot.eventbus.EventBus
import app.settings.SettingsStore
import threading.RequestTask
import com.dradarix.nuobei.model.LoginResponse
import com.dradarix.nuobei.network.CommonResponse
import com.dradarix.nuobei.network.HttpCallback
import com.dradarix.nuobei.view.activity.VipActivity

import java.util.concurrent.Executors

class PayCallback(
    val activity: VipActivity,
    val mode: Int
) : HttpCallback {

    /**
     * Both modes close the loading dialog and show the error text; only mode 0 also logs it.
     */
    override fun onFailure(error: String) {
        when (mode) {
            0 -> {
                Log.e("queryAlipayPay", "onFailure $error")
                LoadingDialogHelper.dismiss(activity)
                Toast.makeText(activity, "网络请求失败: $error", Toast.LENGTH_SHORT).show()
            }
            else -> {
                LoadingDialogHelper.dismiss(activity)
                Toast.makeText(activity, "网络请求失败: $error", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onSuccess(result: String?) {
        when (mode) {
            0 -> {
                // The dialog is dismissed before parsing, so it closes even when parsing throws
                // and the catch below takes over.
                LoadingDialogHelper.dismiss(activity)
                try {
                    val gsonHelper = GsonHelper(0)

                    val response: LoginResponse? = gsonHelper.fromJson(
                        result,
                        LoginResponse::class.java
                    )

                    // On success the two stored trade numbers are cleared. The returned user is
                    // saved as JSON under the key the click listeners read to check login. An
                    // AppEvent is then posted on the default EventBus.
                    if (response != null && response.code == 200) {
                        Toast.makeText(activity, "会员开通成功", Toast.LENGTH_SHORT).show()
                        //清除缓存
                        SettingsStore.putString("out_trade_no", "")
                        SettingsStore.putString("trade_no", "")
                        SettingsStore.putObject(response.data, "cur_user_key")
                        EventBus.getDefault().post(AppEvent())
                    } else {
                        Toast.makeText(activity, "返回结果异常: ${response!!.message}", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Exceptions end as a toast carrying the exception message and are not
                    // rethrown.
                    Log.e("queryAlipayPay", "Exception ${e.message}")
                    Toast.makeText(activity, "返回结果异常: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                //创建订单的回调
                LoadingDialogHelper.dismiss(activity)
                try {
                    val gsonHelper = GsonHelper(0)

                    val response: CommonResponse? = gsonHelper.fromJson(
                        result,
                        CommonResponse::class.java
                    )

                    Log.e("queryAlipayPay", "result $response")
                    // Code 200 with non-empty data moves on to payment. Code 200 with empty data,
                    // and any other code, both report a failed order.
                    if (response != null && response.code == 200) {
                        if (!TextUtils.isEmpty(response.data)) {
                            createOrderSuccess(response)
                        } else {
                            Toast.makeText(activity, "创建订单失败", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        response?.data.let {
                            Toast.makeText(activity, "创建订单失败: $it", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    Log.e("queryAlipayPay", "Exception ${e.message}")
                    Toast.makeText(activity, "创建订单失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Payment runs on a new single-thread executor, shut down once the task is handed in so its
     * thread ends with it. Its results go to a mode-3 PayCallback, which takes the non-zero
     * branches above.
     */
    private fun createOrderSuccess(response: CommonResponse) {
        val orderInfo = response.data
        // The new callback is made before the empty check, so its showError can report an empty
        // order.
        val payCallback = PayCallback(
            activity, 3
        )
        if (TextUtils.isEmpty(orderInfo)) {
            payCallback.showError("订单信息为空")
            return
        }

        //调用支付宝支付
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(
            RequestTask(
                activity,
                orderInfo, payCallback,
                2
            )
        )
        executor.shutdown()
    }

    /**
     * Prefixes the given text with a fixed payment-failed label. createOrderSuccess calls it when
     * the order string is empty.
     */
    fun showError(resultInfo: String) {
        Toast.makeText(activity, "支付失败: $resultInfo", Toast.LENGTH_SHORT).show()
    }
}
