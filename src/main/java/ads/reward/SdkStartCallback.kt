/*
 * Receives the outcome of the asynchronous SDK start and records it in AdManagerHolder.sdkReady,
 * which gates loading and preloading.
 */
package ads.reward

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdSdk

class SdkStartCallback : TTAdSdk.Callback {
    override fun fail(code: Int, msg: String) {
        AdManagerHolder.sdkReady = false
        Log.e("TTAdManagerHolder", "SDK start fail code=$code msg=$msg")
    }

    override fun success() {
        AdManagerHolder.sdkReady = true
        Log.i("TTAdManagerHolder", "SDK start success, isSdkReady=${TTAdSdk.isSdkReady()}")
    }
}
