/*
 * Fills VipActivity's price list from the server reply. The JSON is parsed into a VipListResponse,
 * and on code 200 its data replaces the activity's prices and the adapter redraws. Parse errors, a
 * null result and non-200 codes each end in a toast.
 */
package app.ui.listeners

import android.widget.Toast

import app.notify.ui.LoadingDialogHelper
import json.GsonHelper
import com.google.gson.reflect.TypeToken
import com.dradarix.nuobei.model.PriceContent
import com.dradarix.nuobei.model.VipListResponse
import com.dradarix.nuobei.network.HttpCallback
import com.dradarix.nuobei.view.activity.VipActivity

class PriceListCallback(
    val activity: VipActivity
) : HttpCallback {

    override fun onFailure(error: String) {
        Toast.makeText(activity, "网络请求失败，请重试", Toast.LENGTH_SHORT).show()
        LoadingDialogHelper.dismiss(activity)
    }

    override fun onSuccess(result: String?) {
        LoadingDialogHelper.dismiss(activity)
        val response: VipListResponse?
        try {
            val gsonHelper = GsonHelper(0)

            // Parses through the generic Type held on VipListResponse.CREATOR, wrapped in a
            // TypeToken, and casts the result back to VipListResponse.
            response = gsonHelper.fromJsonType(
                result,
                TypeToken.get(VipListResponse.CREATOR.TYPE)
            ) as VipListResponse?
        } catch (e: Exception) {
            Toast.makeText(activity, "解析异常", Toast.LENGTH_SHORT).show()
            return
        }

        if (response == null) {
            Toast.makeText(activity, "请求数据为空", Toast.LENGTH_SHORT).show()
        } else {
            if (response.code == 200) {
                postSuccess(response)
            } else {
                val message = response.message
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun postSuccess(response: VipListResponse) {
        val data: List<PriceContent>? = response.data
        // The list is cleared and refilled in place rather than replaced, so every holder of this
        // list object sees the new prices.
        activity.prices.clear()
        activity.prices.addAll(data!!)
        activity.adapter.notifyDataSetChanged()
    }
}
